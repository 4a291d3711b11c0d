package com.gardalia.android.app;

import android.app.Application;

import com.crittercism.app.Crittercism;

/**
 * For initializing crash reporting and subscription helper.
 */
public class PluggyApplication extends Application {
	/**
	 * Null until onCreate runs, which Android does before starting any activity of the app.
	 */
	private static PluggyApplication sInstance;

    private SubscriptionHelper subscriptionHelper;
    
    @Override
    public void onCreate() {
    	
        super.onCreate();
        // Set before initialize so that anything it creates can already reach getInstance.
        sInstance = this;
        /*
		 * Initialize the Crittercism library with your application context and your application credentials.
		 */
        Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");
        initialize();
    }

    public static PluggyApplication getInstance() {
        return sInstance;
    }

    public SubscriptionHelper getSubscriptionHelper() {
        return subscriptionHelper;
    }

    private void initialize() {
        // This is for subscriptions.
        subscriptionHelper = new SubscriptionHelper(this, null);
    }
}
