package com.gardalia.android.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.gardalia.android.app.pluggyapi.APIResult;
import com.gardalia.android.app.pluggyapi.AuthAPI;
import com.gardalia.android.app.pluggyapi.AuthResult;
import com.gardalia.android.app.pluggyapi.RegisterAPI;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What the app's tests share: waiting for the app's background work, starting the channel list
 * as Android does, and accounts on the backend stand-in (a new user name for each).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static int users = 0;

	/** Runs the main looper until the condition holds, for 15 seconds at most. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	static ContentListActivity launchList() throws InterruptedException {
		final ContentListActivity activity = Robolectric.buildActivity(ContentListActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		await(() -> listOf(activity).getCount() > 0);
		return activity;
	}

	static ListView listOf(ContentListActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		return list.getAdapter() == null ? new ListView(activity) : list;
	}

	static View row(ContentListActivity activity, int position) {
		ListView list = listOf(activity);
		return list.getAdapter().getView(position, null, list);
	}

	static String newUserName() {
		return "user" + System.nanoTime() % 1000000 + (++users);
	}

	/** Registers the user with the password "secret1" and logs in through the app's APIs. */
	static AuthResult registerAndLogin(String userName) throws InterruptedException {
		final AtomicReference<APIResult> registered = new AtomicReference<APIResult>();
		RegisterAPI register = new RegisterAPI();
		register.setParams(userName, userName + "@mail.example", "secret1", "device");
		register.setEventListener(registered::set);
		register.doAPI();
		await(() -> registered.get() != null);

		final AtomicReference<AuthResult> login = new AtomicReference<AuthResult>();
		AuthAPI auth = new AuthAPI();
		auth.setParams(userName, "secret1", "device");
		auth.setEventListener(login::set);
		auth.doAPI();
		await(() -> login.get() != null);
		return login.get();
	}

	/** Hands the list a login result, as LoginActivity does. */
	static void deliverLogin(ContentListActivity activity, String userName, AuthResult auth) {
		shadowOf(activity).clickMenuItem(R.id.user);
		Intent data = new Intent();
		data.putExtra("userName", userName);
		data.putExtra("password", "secret1");
		data.putExtra("authToken", auth.getAuthToken());
		data.putExtra("subscriptionStatus", auth.getSubscribed());
		data.putExtra("subscribed_expiration", auth.getSubscribed_expiration());
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), android.app.Activity.RESULT_OK, data);
	}
}
