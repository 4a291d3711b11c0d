/*
 * Reads the token, user name and subscription strings from the starting intent and shows them,
 * then registers on the app-wide SubscriptionHelper so every status it fetches redraws the
 * subscription section. That section comes from the helper's last status through
 * subscriptionLayout. doLogin logs in again with the stored credentials, updates the text line and
 * the helper's token, and asks for a new status.
 */
package com.gardalia.android.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.gardalia.android.app.dialog.AskCouponDialog;
import com.gardalia.android.app.pluggyapi.APIResult;
import com.gardalia.android.app.pluggyapi.AuthAPI;
import com.gardalia.android.app.pluggyapi.AuthResult;
import com.gardalia.android.app.pluggyapi.SubscriptionStatusResult;
import com.gardalia.android.app.util.CommonUtility;

import java.text.DateFormat;
import java.util.Date;

/**
 * Shows the logged in user and the state of the subscription, and leads to subscribing or to
 * entering a coupon.
 */
public class UserInfoActivity extends Activity {
	/**
	 * One day in ms (86,400,000); being long, it keeps products with the trial length in long
	 * arithmetic.
	 */
	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	private String authToken = null;
	private SubscriptionHelper subscriptionHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_layout);

		Intent intent = getIntent();
		authToken = intent.getStringExtra(Constants.LOGIN_TOKEN);
		((TextView) findViewById(R.id.username)).setText(intent.getStringExtra(Constants.LOGIN_USERNAME));
		showSubscriptionState(intent.getStringExtra(Constants.SUBSCRIPTION_STATUS),
				intent.getStringExtra(Constants.SUBSCRIBED_EXPIRATION));

		subscriptionHelper = PluggyApplication.getInstance().getSubscriptionHelper();
		subscriptionHelper.setStatusListener(new SubscriptionHelper.StatusListener() {
			@Override
			public void onStatus(SubscriptionStatusResult status) {
				placeSubsInfo();
			}
		});
		// Draws the section at once from whatever status the helper already holds; with none yet
		// it shows subscription_new until the listener fires.
		placeSubsInfo();
	}

	@Override
	protected void onDestroy() {
		// The helper belongs to the application and outlives this activity, so without this it
		// would keep calling into a destroyed screen.
		subscriptionHelper.setStatusListener(null);
		super.onDestroy();
	}

	public void showMessage(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Logs in again with the saved credentials and shows the new state of the subscription.
	 */
	public void doLogin() {
		UserInfo user = new SettingsSQLHelper(this).loadLoginInfo();
		AuthAPI authAPI = new AuthAPI();
		authAPI.setParams(user.getUserName(), user.getUserPassword(), CommonUtility.getDeviceId(this));
		authAPI.setEventListener(new AuthAPI.APIListener() {
			@Override
			public void onResult(AuthResult result) {
				if (result == null || result.getErrorCode() != 0) {
					// A null reply and an error code with no known message both fall back to
					// err_unknow_error.
					int msgId = result == null ? 0 : APIResult.getErrorMessageResourceId(result.getErrorCode());
					showMessage(getString(msgId == 0 ? R.string.err_unknow_error : msgId));
					return;
				}
				authToken = result.getAuthToken();
				showSubscriptionState(result.getSubscribed(), result.getSubscribed_expiration());
				// The token must be set before getStatus, which reads it when building its
				// request.
				subscriptionHelper.setAuthToken(authToken);
				subscriptionHelper.getStatus();
			}
		});
		authAPI.doAPI();
	}

	public void onCouponClicked(View view) {
		new AskCouponDialog(this, authToken).show();
	}

	public void onSubscribeClicked(View view) {
		startActivity(new Intent(this, IAPActivity.class));
	}

	private void showSubscriptionState(String status, String expiration) {
		String state;
		if (Constants.PAYMENT_SUBSCRIBED.equals(status)) {
			state = getString(R.string.subscribe_will_expired_in, expiration);
		} else if (expiration != null && !expiration.isEmpty()) {
			state = getString(R.string.subscribe_expired, expiration);
		} else {
			state = getString(R.string.subscribe_no_subscribe);
		}
		((TextView) findViewById(R.id.info)).setText(state);
	}

	/**
	 * Shows the subscription section that matches the last fetched status.
	 */
	private void placeSubsInfo() {
		SubscriptionStatusResult status = subscriptionHelper.getSubscriptionStatus();
		// With no status yet both times are -1, which subscriptionLayout maps to subscription_new.
		long startTime = status == null ? -1 : status.getStartTime();
		long endTime = status == null ? -1 : status.getEndTime();
		int layout = subscriptionLayout(startTime, endTime, System.currentTimeMillis());

		ViewGroup place = (ViewGroup) findViewById(R.id.placeSubsInfo);
		// Clearing first lets each status reply replace the section instead of stacking another
		// one.
		place.removeAllViews();
		// Inflating with a root attaches the layout and returns that root, so the lookups below
		// search the whole container.
		View section = getLayoutInflater().inflate(layout, place);
		DateFormat format = DateFormat.getDateTimeInstance();
		if (layout == R.layout.subscription_trial) {
			((TextView) section.findViewById(R.id.txtEndTime)).setText(
					format.format(new Date(startTime + Constants.CONFIG_SUBS_TRIAL_PERIOD * DAY_MS)));
		} else if (layout == R.layout.subscription_subscriber) {
			((TextView) section.findViewById(R.id.txtStartTime)).setText(format.format(new Date(startTime)));
			((TextView) section.findViewById(R.id.txtEndTime)).setText(format.format(new Date(endTime)));
		}
	}

	/**
	 * subscription_new without a running subscription, subscription_trial in its first
	 * Constants.CONFIG_SUBS_TRIAL_PERIOD days, subscription_subscriber after them.
	 */
	static int subscriptionLayout(long startTime, long endTime, long now) {
		if (startTime <= 0 || endTime <= now) {
			return R.layout.subscription_new;
		}
		// Start 6 days ago and end tomorrow gives trial if the trial period is more than 6 days;
		// once now reaches start plus the trial period, subscriber.
		if (now < startTime + Constants.CONFIG_SUBS_TRIAL_PERIOD * DAY_MS) {
			return R.layout.subscription_trial;
		}
		return R.layout.subscription_subscriber;
	}
}
