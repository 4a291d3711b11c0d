package com.gardalia.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.PurchaseActivity;
import com.gardalia.android.app.pluggyapi.GetSubcriptionStatusAPI;
import com.gardalia.android.app.pluggyapi.SubscriptionStatusResult;
import com.gardalia.android.app.pluggyapi.VerifyPaymentAPI;
import com.gardalia.android.app.pluggyapi.VerifyPaymentResult;
import com.gardalia.android.app.util.CommonUtility;
import com.gardalia.android.app.util.IabResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the subscription status of the logged in user, and buys the monthly subscription in
 * the store, verifying each purchase with the server.
 */
public class SubscriptionHelper {
	// Request code of the store's purchase flow
	private static final int PURCHASE_REQUEST_CODE = 10001;

	public interface StatusListener {
		public void onStatus(SubscriptionStatusResult status);
	}

	private Context mContext;
	private String mAuthToken;
	private SubscriptionStatusResult mStatus = null;
	private StatusListener mStatusListener = null;

	public SubscriptionHelper(Context context, String authToken) {
		mContext = context;
		mAuthToken = authToken;
	}

	public void setAuthToken(String authToken) {
		mAuthToken = authToken;
	}

	/**
	 * The last fetched status, null before the first reply.
	 */
	public SubscriptionStatusResult getSubscriptionStatus() {
		return mStatus;
	}

	public void setStatusListener(StatusListener listener) {
		mStatusListener = listener;
	}

	/**
	 * Fetches the status for the auth token, keeps it and hands it to the status listener.
	 */
	public void getStatus() {
		GetSubcriptionStatusAPI api = new GetSubcriptionStatusAPI();
		api.setParams(mAuthToken);
		api.setEventListener(new GetSubcriptionStatusAPI.APIListener() {
			@Override
			public void onResult(SubscriptionStatusResult result) {
				mStatus = result;
				if (mStatusListener != null) {
					mStatusListener.onStatus(result);
				}
			}
		});
		api.doAPI();
	}

	/**
	 * Starts the store's purchase flow; its answer comes back to the activity's onActivityResult.
	 */
	public void subscribe(Activity activity) {
		Intent intent = new Intent(activity, PurchaseActivity.class);
		intent.putExtra(PurchaseActivity.EXTRA_SKU, Constants.CONFIG_SUBS_SKU);
		activity.startActivityForResult(intent, PURCHASE_REQUEST_CODE);
	}

	/**
	 * @return whether the result was the purchase flow's
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != PURCHASE_REQUEST_CODE) {
			return false;
		}
		int response = data == null ? PurchaseActivity.RESULT_USER_CANCELED
				: data.getIntExtra(PurchaseActivity.RESPONSE_CODE, PurchaseActivity.RESULT_USER_CANCELED);
		if (resultCode != Activity.RESULT_OK || response != 0) {
			IabResult result = new IabResult(response, "Nothing was bought (response " + response + ")");
			CommonUtility.showToast(mContext, result.getMessage());
			return true;
		}
		try {
			JSONObject purchase = new JSONObject(data.getStringExtra(PurchaseActivity.INAPP_PURCHASE_DATA));
			verifyPurchase(purchase.getString("purchaseToken"));
		} catch (JSONException e) {
			CommonUtility.showToast(mContext, "The store's answer could not be read");
		}
		return true;
	}

	private void verifyPurchase(String purchaseToken) {
		VerifyPaymentAPI api = new VerifyPaymentAPI();
		api.setParams(mAuthToken, purchaseToken, Constants.CONFIG_SUBS_SKU, VerifyPaymentAPI.TYPE_SUBS);
		api.setEventListener(new VerifyPaymentAPI.APIListener() {
			@Override
			public void onResult(VerifyPaymentResult result) {
				if (result == null) {
					CommonUtility.showToast(mContext, mContext.getString(R.string.err_unknow_error));
					return;
				}
				CommonUtility.showToast(mContext, result.getMessage());
				if (result.getErrorCode() == 0) {
					getStatus();
				}
			}
		});
		api.doAPI();
	}
}
