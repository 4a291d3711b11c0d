/*
 * Subscription purchase screen. onBuySubs01Clicked passes this activity to the application-wide
 * SubscriptionHelper, and the result that comes back in onActivityResult is given to that helper
 * first.
 */
package com.gardalia.android.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

/**
 * This activity handles the subscription.
 */
public class IAPActivity extends Activity {
	private static final String TAG = "XXX";
    private SubscriptionHelper subscriptionHelper = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iap_layout);

        // This is the single helper that PluggyApplication creates in its onCreate.
        subscriptionHelper = PluggyApplication.getInstance().getSubscriptionHelper();
    }



    public void onBuySubs01Clicked(View view) {
        subscriptionHelper.subscribe(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    	Log.d(TAG, "OnActivityResult");
        // The superclass handler runs only when the helper reports that it handled this result.
        if(subscriptionHelper.handleActivityResult(requestCode, resultCode, data)) {
        	Log.d(TAG, "handleActivityResult ok");
            super.onActivityResult(requestCode, resultCode, data);
        }
        	Log.d(TAG, "onActivityResult done!");
    }

    private void showMessage(String msg) {
    }

}
