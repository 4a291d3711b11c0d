/*
 * Registers a user by posting user name, email, password and device ID as a form to
 * "user/register" on a background thread. The reply is read as a plain APIResult, whose error code
 * a caller can turn into a message with APIResult.getErrorMessageResourceId, e.g. 1011 maps to the
 * user-name-in-use string. Set params and listener, then call doAPI. The listener runs on the main
 * thread.
 */
package com.gardalia.android.app.pluggyapi;

import android.os.AsyncTask;
import android.util.Log;

import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class RegisterAPI extends BaseAPI {
	private final static String TAG = "RegisterAPI";
	private static final String function = "user/register";

	private final static String KEY_USERNAME = "userName";
	private final static String KEY_PASSWORD = "password";
	private final static String KEY_EMAIL = "email";
	private final static String KEY_DEVICE_ID = "deviceId";
	
	/* The parameters to send to api as a map of strings */
	MultiValueMap<String, String> params;
	/* This interface is to notify the port or activity which calls thie API is done */
	private APIListener eventListener;

	public RegisterAPI() {
		super.setFunction(function);
		params = new LinkedMultiValueMap<String, String>();
		eventListener = null;
	}

	public void setParams(String userName, String email,
			String password, String deviceID) {
		// Clearing first keeps each of the four keys to one value when the instance is reused,
		// since retries and repeat calls resend this same map.
		params.clear();
		params.add(KEY_USERNAME, userName);
		params.add(KEY_EMAIL, email);
		params.add(KEY_PASSWORD, password);
		params.add(KEY_DEVICE_ID, deviceID);
	}

	public void setEventListener(APIListener listener) {
		eventListener = listener;
	}

	public interface APIListener {
		public void onResult(APIResult result);
	}

	private class APIExecutor extends AsyncTask<Void, Void, APIResult> {

		protected APIResult doInBackground(Void... pars) {
			try {
				final String url = RegisterAPI.this.getURL();
				RestTemplate restTemplate = new RestTemplate();
				restTemplate.getMessageConverters().add(
						new FormHttpMessageConverter());
				restTemplate.getMessageConverters().add(
						new MappingJackson2HttpMessageConverter());
				final APIResult result = restTemplate.postForObject(url,
						params, APIResult.class);
				return result;
			} catch (Exception e) {
				Log.e("LoginAPI", e.getMessage(), e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(APIResult result) {
			super.onPostExecute(result);
			Log.d(TAG, "We got register Result!");
			// Only a null result, caused by an exception such as a network failure or an
			// unreadable reply, is retried. A reply with a nonzero error code goes straight to the
			// listener.
			if (result == null && checkAndRetry())
				return;
			if (eventListener != null)
				eventListener.onResult(result);
		}
	}

	@Override
	public void doAPI() {
		Log.d("RegisterAPI", "DoAPI ...");
		new APIExecutor().execute();
	}

}
