/*
 * Sends a payment verification form to the "payment/verify" function on a background AsyncTask and
 * delivers the parsed VerifyPaymentResult to a listener. Callers fill the form with setParams,
 * optionally register a listener, then call doAPI. The params map is shared with the background
 * task, so it should not change while a request runs. If a request yields no result, the inherited
 * checkAndRetry decides whether the listener is skipped.
 */
package com.gardalia.android.app.pluggyapi;

import android.os.AsyncTask;
import android.util.Log;

import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class VerifyPaymentAPI extends BaseAPI{

    private static final String function = "payment/verify";

    public static final int TYPE_IAP = 0;
    public static final int TYPE_SUBS = 1;


    private final static String TAG = "VerifyPaymentAPI";

    private final static String KEY_AUTH_TOKEN = "authToken";
    private final static String KEY_PURCHASE_TOKEN = "token";
    private final static String KEY_SKU = "SKU";
    private final static String KEY_TYPE = "type";


    MultiValueMap <String, String> params;
    private APIListener eventListener;

    public VerifyPaymentAPI(){
        setFunction(function);
        params = new LinkedMultiValueMap<String, String>();
        eventListener = null;
    }

    /**
     * Clears earlier values so each call replaces all four form fields; type is sent as its
     * decimal string, e.g. TYPE_SUBS becomes "1".
     */
    public void setParams(String authToken, String purchaseToken, String Sku, int type){
        params.clear();
        params.add(KEY_AUTH_TOKEN, authToken);
        params.add(KEY_PURCHASE_TOKEN, purchaseToken);
        params.add(KEY_SKU, Sku);
        params.add(KEY_TYPE, type + "");
    }

    public void setEventListener(APIListener eventListener){
        this.eventListener = eventListener;
    }

    @Override
    public void doAPI(){
        new APIExecutor().execute();
    }

    /**
     * Runs the POST off the main thread; any exception is logged and turned into a null result.
     */
    private class APIExecutor extends AsyncTask<Void,Void,VerifyPaymentResult> {

        @Override
        protected VerifyPaymentResult doInBackground(Void... params) {
            try{
                String url = getURL();
                RestTemplate restTemplate = new RestTemplate();

                // The form converter encodes the MultiValueMap body, and the Jackson converter
                // parses the JSON reply into VerifyPaymentResult.
                restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                VerifyPaymentResult result = restTemplate.postForObject(url,
                                VerifyPaymentAPI.this.params,
                                VerifyPaymentResult.class);

                return result;



            }catch (Exception e) {
                Log.e("LoginAPI", e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(VerifyPaymentResult result){
            super.onPostExecute(result);

            Log.d(TAG, "We got register Result!");


            // When checkAndRetry returns true, the listener is not called for this attempt;
            // otherwise it receives the null.
            if(result == null && checkAndRetry()){
                return;
            }

            if(eventListener != null){
                eventListener.onResult(result);
            }
        }
    }

    /**
     * Result may be null when the request failed and no retry was taken.
     */
    public interface APIListener{
        public void onResult(VerifyPaymentResult result);
    }

}
