package com.gardalia.android.app.pluggyapi;

import android.os.AsyncTask;
import android.util.Log;

import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/* This is the authentication API.
 * Use this API to login using Account Name and Account Password
 */
public class AuthAPI extends BaseAPI {
	private final static String TAG = "AuthAPI";
	private static final String function="user/login";

	private final static String KEY_USERNAME = "userName";
	private final static String KEY_PASSWORD = "password";
	private final static String KEY_DEVICE_ID = "deviceId";	
	
	/* The parameters to send to api as a map of strings */
	MultiValueMap<String, String> params;
	/* This interface is to notify the port or activity which calls thie API is done */
	private APIListener eventListener;
	
	public AuthAPI(){
		super.setFunction(function);
		params = new LinkedMultiValueMap<String, String>();
		eventListener = null;
	}
	
	/**
	 * Values are added, not replaced. Calling this twice on one instance sends each key twice.
	 */
	public void setParams(String userName, String password, String deviceId)
	{
		params.add(KEY_USERNAME, userName);
		params.add(KEY_PASSWORD, password);
		params.add(KEY_DEVICE_ID, deviceId);
	}
	
	public void setEventListener(APIListener listener){
		eventListener = listener;
	}
	
	public interface APIListener
	{
		public void onResult(AuthResult result);
	}
		
	private class APIExecutor extends AsyncTask<Void, Void,AuthResult> {
		
		/**
		 * Any network or parsing failure is logged and turned into null, which onPostExecute
		 * treats as a failed try.
		 */
		protected AuthResult doInBackground(Void... voids) {
			try {
				final String url = AuthAPI.this.getURL();
				RestTemplate restTemplate = new RestTemplate();
				// The form converter writes params as a form body. The Jackson converter reads the
				// JSON reply into AuthResult.
				restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
			    restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
				final AuthResult result = restTemplate.postForObject(url, params, AuthResult.class);
				Log.i("login",url);
				return result;
			}catch (Exception e) {
				Log.e("LoginAPI", e.getMessage(), e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(AuthResult result) {
			super.onPostExecute(result);
			Log.d(TAG, "We got authResult!");
			// On null, checkAndRetry starts a new request and the listener is not called yet. The
			// listener gets null only after the last retry fails.
			if (result == null && checkAndRetry())
				return;
			//Notify the caller about the result
			if (eventListener != null)
				eventListener.onResult(result);
		}

	}

	@Override
	public void doAPI() {
		new APIExecutor().execute();
	}

}
