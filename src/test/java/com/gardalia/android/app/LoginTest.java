/*
 * Exercises sign-in from the channel list. The user menu item opens LoginActivity, and its result
 * is handed back to the list by hand; the list must then show every channel and the account name.
 * Other tests cover the field and credential checks, the limit on devices per account, and
 * registration through RegisterActivity with its result returned to the login screen. One test
 * delivers a login result to a list that was recreated while the login screen was open. DialogHost
 * gives LoginDialog a FragmentActivity to report to, so the dialog's callbacks can be checked
 * apart from the rest of the app.
 */
package com.gardalia.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gardalia.android.app.pluggyapi.AuthResult;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	/**
	 * Clicks the user menu item and checks that the started intent targets LoginActivity. It then
	 * builds that activity from the same intent, so any extras the list sets reach it.
	 */
	private static LoginActivity openLogin(ContentListActivity list) {
		shadowOf(list).clickMenuItem(R.id.user);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String error(LoginActivity login) {
		return text(login, R.id.txtLoginErrMsg);
	}

	@Test
	public void loginShowsEveryChannelAndIsRememberedForTheNextLogin() throws Exception {
		String userName = newUserName();
		registerAndLogin(userName);
		final ContentListActivity list = launchList();
		final LoginActivity login = openLogin(list);
		// The name field opens empty here even though registerAndLogin has run. The last
		// assertions show that it is filled only after a login made through this screen.
		assertEquals("", text(login, R.id.entryRegisterUserName));

		type(login, R.id.entryRegisterUserName, userName);
		type(login, R.id.entryRegisterPassword, "secret1");
		// A successful login finishes the activity with RESULT_OK. Robolectric does not route that
		// result back to the list, so receiveResult hands the result intent over by hand.
		login.findViewById(R.id.btnLogin).performClick();
		await(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		shadowOf(list).receiveResult(new Intent(list, LoginActivity.class), Activity.RESULT_OK, shadowOf(login).getResultIntent());

		// Five rows after login, against six before. That matches the five channel names without
		// the ad row.
		assertEquals(5, listOf(list).getCount());
		// The user item in the action bar shows the user name
		ArrayList<View> shown = new ArrayList<View>();
		// The main looper is idled first, so the action bar has redrawn the user item with the
		// name before the views are searched for it.
		shadowOf(Looper.getMainLooper()).idle();
		list.getWindow().getDecorView().findViewsWithText(shown, userName, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, shown.size());
		// The subscription status arrives after the list does, so the test waits for it and then
		// expects error code 0.
		await(() -> PluggyApplication.getInstance().getSubscriptionHelper().getSubscriptionStatus() != null);
		assertEquals(0, PluggyApplication.getInstance().getSubscriptionHelper().getSubscriptionStatus().getErrorCode());

		// A new list and login screen open with the name and password of the last successful login
		// already filled in.
		LoginActivity next = openLogin(launchList());
		assertEquals(userName, text(next, R.id.entryRegisterUserName));
		assertEquals("secret1", text(next, R.id.entryRegisterPassword));
	}

	@Test
	public void loginReturningToARecreatedListShowsEveryChannel() throws Exception {
		String userName = newUserName();
		AuthResult auth = registerAndLogin(userName);
		// The user menu item is clicked on the first instance, and then the activity is recreated.
		// The result below therefore reaches an instance that never started the login itself.
		ActivityController<ContentListActivity> controller = Robolectric.buildActivity(ContentListActivity.class).setup();
		shadowOf(controller.get()).clickMenuItem(R.id.user);
		final ContentListActivity list = controller.recreate().get();
		// The recreated list fetches again. Waiting for rows keeps the later count from racing
		// that fetch.
		await(() -> listOf(list).getCount() > 0);

		// The result is built here with userName, password and authToken extras; the token comes
		// from registerAndLogin.
		Intent data = new Intent().putExtra("userName", userName).putExtra("password", "secret1").putExtra("authToken", auth.getAuthToken());
		shadowOf(list).receiveResult(new Intent(list, LoginActivity.class), Activity.RESULT_OK, data);
		assertEquals(5, listOf(list).getCount());
	}

	@Test
	public void loginChecksFieldsAndCredentials() throws Exception {
		String userName = newUserName();
		registerAndLogin(userName);
		final LoginActivity login = openLogin(launchList());

		// Each assertion follows its click with no wait, so an empty name, and then an empty
		// password, are reported without any server reply. The name is checked before the
		// password.
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals(login.getString(R.string.login_activity_err_empty_username), error(login));
		type(login, R.id.entryRegisterUserName, userName);
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals(login.getString(R.string.login_activity_err_empty_password), error(login));

		type(login, R.id.entryRegisterPassword, "wrong1");
		login.findViewById(R.id.btnLogin).performClick();
		// A wrong password needs the server's answer. The test waits for any message and only then
		// compares it with the invalid-parameters string.
		await(() -> !error(login).isEmpty());
		assertEquals(login.getString(R.string.err_auth_invalid_params), error(login));
	}

	@Test
	public void aDeviceOverTheAccountsLimitIsTurnedAway() throws Exception {
		String userName = newUserName();
		registerAndLogin(userName);
		// ANDROID_ID is changed before each further login so that the account is seen from another
		// device. Login from "second" is let in; login from "third" is refused.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "second");
		final LoginActivity login = openLogin(launchList());
		type(login, R.id.entryRegisterUserName, userName);
		type(login, R.id.entryRegisterPassword, "secret1");
		login.findViewById(R.id.btnLogin).performClick();
		await(login::isFinishing);

		final LoginActivity third = openLogin(launchList());
		// The id changes after this screen has opened but before the click. The expected refusal
		// therefore relies on the id being read at login time, not when the screen opened.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "third");
		type(third, R.id.entryRegisterUserName, userName);
		type(third, R.id.entryRegisterPassword, "secret1");
		third.findViewById(R.id.btnLogin).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		// The refusal shows as a toast and leaves the login screen open.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You have reached maximum devices"));
		assertTrue(!third.isFinishing());
	}

	@Test
	public void registerChecksFieldsThenReturnsTheNewAccountToLogin() throws Exception {
		LoginActivity login = openLogin(launchList());
		// Register starts RegisterActivity. The same intent is used again below, both as the
		// request passed to receiveResult and to build a second register screen.
		login.findViewById(R.id.btnRegister).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();

		String userName = newUserName();
		// Each step fills all four fields, clicks register and expects one message. The steps are:
		// a three-character name, an empty e-mail, an e-mail without @, a five-character password,
		// and then passwords that differ.
		String[][] steps = {
				{ "abc", "", "", "", register.getString(R.string.register_activity_err_username_length_invalid) },
				{ userName, "", "", "", register.getString(R.string.register_activity_err_empty_email) },
				{ userName, "mail.example", "", "", register.getString(R.string.register_activity_err_invalid_email) },
				{ userName, "a@mail.example", "12345", "", register.getString(R.string.register_activity_err_passwd_length_invalid) },
				{ userName, "a@mail.example", "123456", "123457", register.getString(R.string.register_activity_err_passwd_does_not_match) } };
		for (String[] step : steps) {
			type(register, R.id.entryRegisterUserName, step[0]);
			type(register, R.id.entryRegisterEmail, step[1]);
			type(register, R.id.entryRegisterPassword, step[2]);
			type(register, R.id.entryRegisterRepeatPassword, step[3]);
			register.findViewById(R.id.btnRegisterRegister).performClick();
			assertEquals(step[4], text(register, R.id.txtRegisterErrMsg));
		}

		// Only the e-mail and the repeated password change; the name and the six-character
		// password stay from the last step, so the form is now valid. The e-mail is built from the
		// fresh user name, so it differs on each run.
		type(register, R.id.entryRegisterEmail, userName + "@mail.example");
		type(register, R.id.entryRegisterRepeatPassword, "123456");
		register.findViewById(R.id.btnRegisterRegister).performClick();
		await(register::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		// Handing the register result to the login screen fills its name and password fields,
		// which the login click at the end then uses.
		shadowOf(login).receiveResult(intent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
		assertEquals(userName, text(login, R.id.entryRegisterUserName));
		assertEquals("123456", text(login, R.id.entryRegisterPassword));

		// The name is taken now
		final RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		type(again, R.id.entryRegisterUserName, userName);
		type(again, R.id.entryRegisterEmail, "other@mail.example");
		type(again, R.id.entryRegisterPassword, "123456");
		type(again, R.id.entryRegisterRepeatPassword, "123456");
		// The toast record is cleared so that the wait below sees only the reply to this attempt.
		ShadowToast.reset();
		again.findViewById(R.id.btnRegisterRegister).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("The user name " + userName + " is already in use", ShadowToast.getTextOfLatestToast());
		assertTrue(!again.isFinishing());

		// The fields filled in from registration are enough to log in.
		login.findViewById(R.id.btnLogin).performClick();
		await(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	/** A host of the login dialog. */
	public static class DialogHost extends FragmentActivity implements LoginDialog.LoginDialogListener {
		/**
		 * The last report from the dialog: "name/password" for a login, "cancel" for a cancel, and
		 * null until either happens.
		 */
		String reported = null;

		@Override
		public void onLoginDialogLogin(DialogFragment dialog, String userMail, String userPassword) {
			reported = userMail + "/" + userPassword;
		}

		@Override
		public void onLoginDialogCancel(DialogFragment dialog) {
			reported = "cancel";
		}
	}

	@Test
	public void loginDialogReportsWhatWasTypedToItsHost() throws Exception {
		DialogHost host = Robolectric.buildActivity(DialogHost.class).setup().get();
		LoginDialog dialog = new LoginDialog();
		// executePendingTransactions makes the show take effect now, so that getDialog returns the
		// built AlertDialog.
		dialog.show(host.getSupportFragmentManager(), "login");
		host.getSupportFragmentManager().executePendingTransactions();
		AlertDialog shown = (AlertDialog) dialog.getDialog();
		((EditText) shown.findViewById(R.id.username)).setText("me");
		((EditText) shown.findViewById(R.id.password)).setText("pw");
		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs anything the click posted, so the host's report is in place
		// before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("me/pw", host.reported);
	}
}
