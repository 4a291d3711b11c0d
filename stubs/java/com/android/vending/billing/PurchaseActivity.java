package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Google Play store's purchase screen, a billing service that can't be had
 * here. It sells nothing: it answers at once that the user cancelled, unless a test has set a
 * purchase with setPurchaseToken, which only a test may call.
 */
public class PurchaseActivity extends Activity {
	public static final String EXTRA_SKU = "SKU";
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final int RESULT_USER_CANCELED = 1;

	private static String sPurchaseToken = null;

	public static void setPurchaseToken(String purchaseToken) {
		sPurchaseToken = purchaseToken;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		if (sPurchaseToken == null) {
			data.putExtra(RESPONSE_CODE, RESULT_USER_CANCELED);
			setResult(RESULT_CANCELED, data);
		} else {
			try {
				JSONObject purchase = new JSONObject();
				purchase.put("productId", getIntent().getStringExtra(EXTRA_SKU));
				purchase.put("purchaseToken", sPurchaseToken);
				data.putExtra(RESPONSE_CODE, 0);
				data.putExtra(INAPP_PURCHASE_DATA, purchase.toString());
				setResult(RESULT_OK, data);
			} catch (JSONException e) {
				setResult(RESULT_CANCELED, data);
			}
		}
		finish();
	}
}
