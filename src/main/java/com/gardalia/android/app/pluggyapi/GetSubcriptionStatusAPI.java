/*
 * Fetches subscription status by posting the auth token as a form to "payment/get", and passes the
 * parsed SubscriptionStatusResult to a listener on the main thread. As in the other API classes,
 * params and listener are set first, then doAPI starts a background task. A null result is retried
 * through BaseAPI before it is handed on.
 */
package com.gardalia.android.app.pluggyapi;

import android.os.AsyncTask;
import android.util.Log;

import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class GetSubcriptionStatusAPI extends BaseAPI {
	private final static String TAG= "GetSubscriptionStatusAPI";
	private static final String function = "payment/get";
	
	private final static String KEY_AUTH_TOKEN="authToken";
	
	MultiValueMap<String, String> params;
	private APIListener eventListener = null;
		
	public GetSubcriptionStatusAPI(){
		super.setFunction(function);
		params = new LinkedMultiValueMap<String, String>();
		eventListener = null;
	}
	
	public void setParams( String authToken){
		// Clearing first means reuse sends only the newest token, e.g. calling with "a" then "b"
		// sends authToken=b alone.
		params.clear();
		params.add(KEY_AUTH_TOKEN, authToken);		
	}
	
	public void setEventListener(APIListener listener){
		eventListener = listener;
	}
	
	public interface APIListener{
		public void onResult(SubscriptionStatusResult result);
	}
	
	private class APIExecutor extends AsyncTask<Void, Void,SubscriptionStatusResult>
	{

		@Override
		protected SubscriptionStatusResult doInBackground(Void... pars) {
			try{
				final String url = GetSubcriptionStatusAPI.this.getURL();
				RestTemplate restTemplate = new RestTemplate();
				restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
				restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
				final SubscriptionStatusResult result = restTemplate.postForObject(url, params, SubscriptionStatusResult.class);
				return result;
			} catch (Exception e){
				Log.e("LoginAPI", e.getMessage(), e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(SubscriptionStatusResult result) {
			super.onPostExecute(result);
			Log.d(TAG, "We got channel URL Result!");
			// Once retries are used up the listener can still receive null, so callers must handle
			// it.
			if (result == null && checkAndRetry())
				return;
			if (eventListener != null)
				eventListener.onResult(result);
		}
	}

	@Override
	public void doAPI() {
		new APIExecutor().execute();
	}
}
