/*
 * Robolectric tests of the account screen: each test registers a fresh user on the backend, logs
 * it into the channel list and opens UserInfoActivity from its menu, then drives coupons or the
 * purchase flow and checks toasts and the subscription section. subscriptionLayout is also checked
 * directly with times around now. Waiting on the shared helper's status tells a test that the
 * screen has its data.
 */
package com.gardalia.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.PurchaseActivity;
import com.gardalia.android.app.pluggyapi.SubscriptionStatusResult;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {
	private static final long DAY = 24L * 60 * 60 * 1000;

	@After
	public void unpaid() {
		// Clears PurchaseActivity's static purchase token so that a later test's store again
		// answers with no purchase.
		PurchaseActivity.setPurchaseToken(null);
	}

	/** Logs a new user in on the list, then opens the account screen from the menu. */
	private static UserInfoActivity openAccount(String userName) throws InterruptedException {
		ContentListActivity list = launchList();
		deliverLogin(list, userName, registerAndLogin(userName));
		shadowOf(list).clickMenuItem(R.id.user);
		Intent intent = shadowOf(list).getNextStartedActivity();
		final UserInfoActivity account = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
		// Waits until the app-wide helper holds a status reply, which placeSubsInfo needs to draw
		// anything but subscription_new.
		await(() -> PluggyApplication.getInstance().getSubscriptionHelper().getSubscriptionStatus() != null);
		return account;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static Dialog openCouponDialog(Activity account, int choice) {
		ArrayList<View> buttons = new ArrayList<View>();
		account.getWindow().getDecorView().findViewsWithText(buttons, "Coupon", View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();
		// The choice may open a further dialog, so the latest one is fetched again after the
		// click.
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static void enterCoupon(Activity account, String code) throws InterruptedException {
		Dialog enter = openCouponDialog(account, R.id.enterCouponCodeText);
		((EditText) enter.findViewById(R.id.enterCouponEditText)).setText(code);
		// Resetting first makes the wait below stop only on the toast this click produces.
		ShadowToast.reset();
		enter.findViewById(R.id.okTextView).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void accountShowsTheStateAndACouponExtendsIt() throws Exception {
		String userName = newUserName();
		final UserInfoActivity account = openAccount(userName);
		assertEquals(userName, text(account.getWindow().getDecorView(), R.id.username));
		assertEquals(account.getString(R.string.subscribe_no_subscribe), text(account.getWindow().getDecorView(), R.id.info));
		assertNotNull(account.findViewById(R.id.btnSubscribe));

		openCouponDialog(account, R.id.getCouponCodeText);
		Intent browser = shadowOf(account).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://coupons.example", browser.getDataString());

		// A code of only a space is expected to be rejected as missing.
		enterCoupon(account, " ");
		assertEquals("Please enter Code", ShadowToast.getTextOfLatestToast());

		enterCoupon(account, "WEEK7");
		assertEquals("Coupon accepted: 7 days added to your subscription", ShadowToast.getTextOfLatestToast());
		// Both the trial and subscriber sections have txtEndTime, so this waits for the redraw
		// after the coupon's status reply; no txtStartTime then means the trial section.
		await(() -> account.findViewById(R.id.txtEndTime) != null);
		assertTrue(text(account.getWindow().getDecorView(), R.id.info).startsWith("Subscribed until "));
		assertNull(account.findViewById(R.id.txtStartTime));

		enterCoupon(account, "WEEK7");
		// Reusing the same coupon for the same user is expected to be refused.
		assertEquals("The coupon WEEK7 has already been used", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void subscriptionSectionFollowsTheSubscriptionTimes() {
		long now = System.currentTimeMillis();
		// -1 has no start and the next case ended a day ago; the last two pass only if the trial
		// period is more than 6 and at most 8 days, since trial needs now < start + trial days.
		assertEquals(R.layout.subscription_new, UserInfoActivity.subscriptionLayout(-1, -1, now));
		assertEquals(R.layout.subscription_new, UserInfoActivity.subscriptionLayout(now - 40 * DAY, now - DAY, now));
		assertEquals(R.layout.subscription_trial, UserInfoActivity.subscriptionLayout(now - 6 * DAY, now + DAY, now));
		assertEquals(R.layout.subscription_subscriber, UserInfoActivity.subscriptionLayout(now - 8 * DAY, now + DAY, now));
	}

	/** Subscribes from the account screen, and hands the store's answer back to IAPActivity. */
	private static void subscribe(UserInfoActivity account) {
		account.findViewById(R.id.btnSubscribe).performClick();
		Intent iapIntent = shadowOf(account).getNextStartedActivity();
		IAPActivity iap = Robolectric.buildActivity(IAPActivity.class, iapIntent).setup().get();
		iap.findViewById(R.id.buySubs01).performClick();
		Intent storeIntent = shadowOf(iap).getNextStartedActivity();
		PurchaseActivity store = Robolectric.buildActivity(PurchaseActivity.class, storeIntent).setup().get();
		// The store activity finishes during setup, leaving only its result code and intent to
		// hand back.
		assertTrue(store.isFinishing());
		ShadowToast.reset();
		// The result returns to IAPActivity as if the store had finished, matched by the intent it
		// was started with.
		shadowOf(iap).receiveResult(storeIntent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
	}

	@Test
	public void theStoreSellsNothingByDefault() throws Exception {
		subscribe(openAccount(newUserName()));
		// With no purchase token the store answers response 1, and the text matches the non-zero
		// branch of SubscriptionHelper.handleActivityResult.
		assertEquals("Nothing was bought (response 1)", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPurchaseIsVerifiedAndTheSubscriptionRuns() throws Exception {
		final UserInfoActivity account = openAccount(newUserName());
		PurchaseActivity.setPurchaseToken("purchase-1");
		subscribe(account);
		// The toast is the verification reply's message; a zero error code then starts a new
		// status fetch and the redraw awaited next.
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Thank you, your subscription runs for another month", ShadowToast.getTextOfLatestToast());
		await(() -> account.findViewById(R.id.txtEndTime) != null);
		SubscriptionStatusResult status = PluggyApplication.getInstance().getSubscriptionHelper().getSubscriptionStatus();
		// A first purchase is expected to run exactly 30 days from its start.
		assertTrue(status.getEndTime() - status.getStartTime() == 30 * DAY);
	}
}
