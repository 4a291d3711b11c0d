package com.gardalia.android.app;

public class Constants {

	// Product id of the monthly subscription package
	public final static String CONFIG_SUBS_SKU = "nl1month";

	// Trial period of the subscription, in days
	public final static int CONFIG_SUBS_TRIAL_PERIOD = 7;

	// base url of the backend server
	public final static String CONFIG_SERVER_BASE_URL = "https://media-service.example/api/";

	// for login activity
	public final static String LOGIN_USERNAME = "userName";
	public final static String LOGIN_PASSWORD = "password";
	public final static String LOGIN_TOKEN = "authToken";

	// for user info activity
	public final static String SUBSCRIPTION_STATUS = "subscriptionStatus";
	public final static String SUBSCRIBED_EXPIRATION = "subscribed_expiration";
	public final static String DEVICE_PERMITTED = "devicePermitted";

	// for payment information
	public final static String PAYMENT_SUBSCRIBED = "subscribed";
}
