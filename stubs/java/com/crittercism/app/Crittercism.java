package com.crittercism.app;

import android.content.Context;

/**
 * Stand-in for the Crittercism crash-reporting service, which can't be had here: Maven Central
 * serves its agent (com.crittercism:crittercism-android-agent), but that agent throws on the
 * placeholder app id that PluggyApplication passes, so the app would not start. It reports nothing.
 */
public class Crittercism {
	public static void initialize(Context context, String appId) {
	}
}
