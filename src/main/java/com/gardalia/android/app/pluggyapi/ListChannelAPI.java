/*
 * Fetches all channels with a plain GET on "channel/all" and passes them to a listener as an
 * array. Unlike the POST-based API classes, it never retries: any failure yields an empty array
 * instead of null.
 */
package com.gardalia.android.app.pluggyapi;

import android.os.AsyncTask;
import android.util.Log;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class ListChannelAPI extends BaseAPI{
	private static final String function = "channel/all";
	APIListener eventListener;
	
	public ListChannelAPI(){
		super.setFunction(function);
		eventListener = null;
	}
	
	public void setEventListener(APIListener listener){
		eventListener = listener;
	}
	
	public interface APIListener{
		public void onResult(Channel[] channels);
	}
	
	private class APIExcutor extends AsyncTask<Void, Void, Channel[]>
	{

		@Override
		protected Channel[] doInBackground(Void... pars) {
			try{
				RestTemplate restTemplate = new RestTemplate();
				restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
				// If the reply has no body the array can be null. Reading its length then throws,
				// and the catch turns that into an empty array.
				final Channel[] result = restTemplate.getForObject(ListChannelAPI.this.getURL(), Channel[].class);
				Log.d("Ok", "Number of channels: " + Integer.toString(result.length));
				return result;
			} catch (Exception e){
				Log.e("ListChannelAPI", e.getMessage(), e);
			}
			return new Channel[0];
		}
		
		@Override
		protected void onPostExecute(Channel[] result){
			super.onPostExecute(result);
			// The result is never null here, because doInBackground returns an empty array on any
			// failure.
			Log.d("ListChannelApI", "number of channels: " + Integer.toString(result.length));
			if (eventListener != null)
				eventListener.onResult(result);
		}

	}
	
	@Override
	public void doAPI() {
		new APIExcutor().execute();
	}

}
