/*
 * Asks the "channel/url" endpoint for a channel's URL by posting the auth token and channel ID as
 * a form, and hands the parsed ChannelURLResult to a listener. Set params and listener before
 * doAPI, since the background task reads the shared params map and listener only when it runs.
 */
package com.gardalia.android.app.pluggyapi;

import android.os.AsyncTask;
import android.util.Log;

import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class GetChannelURLAPI extends BaseAPI{
	private final static String TAG= "GetChannelURLAPI";
	private static final String function = "channel/url";
	
	private final static String KEY_AUTH_TOKEN="authToken";
	/**
	 * The channel ID is sent under the key "channelToken".
	 */
	private final static String KEY_CHANNEL_ID = "channelToken";
	
	MultiValueMap<String, String> params=null;
	private APIListener eventListener = null;
	
	public GetChannelURLAPI() {
		super.setFunction(function);
		params = new LinkedMultiValueMap<String, String>();
		eventListener = null;
	}
	
	/**
	 * Replaces the values of an earlier call, so reusing one instance sends each key once.
	 */
	public void setParams( String authToken, String channelID){
		params.set(KEY_AUTH_TOKEN, authToken);
		params.set(KEY_CHANNEL_ID, channelID);
	}
	
	public void setEventListener(APIListener listener){
		eventListener = listener;
	}
	
	public interface APIListener{
		public void onResult(ChannelURLResult result);
	}
	
	private class APIExecutor extends AsyncTask<Void, Void, ChannelURLResult>{

		@Override
		protected ChannelURLResult doInBackground(Void... params) {
			try{
				final String url = GetChannelURLAPI.this.getURL();
				RestTemplate restTemplate = new RestTemplate();
				restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
				restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
				// FormHttpMessageConverter writes the map as form data, and
				// MappingJackson2HttpMessageConverter reads the JSON reply.
				final ChannelURLResult result = restTemplate.postForObject(url, GetChannelURLAPI.this.params, ChannelURLResult.class);
				return result;
			} catch (Exception e){
				Log.e("LoginAPI", e.getMessage(), e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(ChannelURLResult result) {
			super.onPostExecute(result);
			Log.d(TAG, "We got channel URL Result!");
			// On a null result from any exception, the request is sent again with the same params
			// until the retry limit is reached; after that the listener gets null.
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
