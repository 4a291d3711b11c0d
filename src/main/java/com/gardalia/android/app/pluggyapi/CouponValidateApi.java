/*
 * Posts the auth token and coupon as a form to the "payment/verify" endpoint on a background
 * thread and reads the JSON reply into a CouponResult. Callers set params and a listener, then
 * call doAPI. The listener runs on the main thread once a result arrives or the retries run out.
 */
package com.gardalia.android.app.pluggyapi;

import android.os.AsyncTask;
import android.util.Log;

import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class CouponValidateApi extends BaseAPI {

	private final static String TAG = "CouponApi";
	private static final String function = "payment/verify";

	private final static String KEY_AUTH_TOKEN = "authToken";
	private final static String KEY_COUPON = "coupon";

	MultiValueMap<String, String> params;
	private APIListener eventListener;

	public CouponValidateApi() {
		super.setFunction(function);
		params = new LinkedMultiValueMap<String, String>();
		eventListener = null;
	}

	/**
	 * Uses add, so a second call appends a second value to each key rather than replacing the
	 * first.
	 */
	public void setParams(String authToken, String coupon) {
		params.add(KEY_AUTH_TOKEN, authToken);
		params.add(KEY_COUPON, coupon);
	}

	public void setEventListener(APIListener listener) {
		eventListener = listener;
	}

	public interface APIListener {
		public void onResult(CouponResult result);
	}

	private class APIExecutor extends AsyncTask<Void, Void, CouponResult> {

		protected CouponResult doInBackground(Void... voids) {
			try {
				final String url = CouponValidateApi.this.getURL();
				RestTemplate restTemplate = new RestTemplate();
				restTemplate.getMessageConverters().add(
						new FormHttpMessageConverter());
				restTemplate.getMessageConverters().add(
						new MappingJackson2HttpMessageConverter());
				final CouponResult result = restTemplate.postForObject(url,
						params, CouponResult.class);
				Log.i("coupon", url);
				return result;
			} catch (Exception e) {
				Log.e("Coupon Api", e.getMessage(), e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(CouponResult result) {
			super.onPostExecute(result);
			Log.d(TAG, "We got authResult!");
			// A null result comes from any exception in doInBackground. It starts a new request
			// through checkAndRetry, and only after the retry limit does the listener receive
			// null.
			if (result == null && checkAndRetry())
				return;
			// Notify the caller about the result
			if (eventListener != null)
				eventListener.onResult(result);
		}

	}

	@Override
	public void doAPI() {
		new APIExecutor().execute();
	}

}
