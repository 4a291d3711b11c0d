package com.crittercism.app;

import android.content.Context;

/**
 * Stand-in for the Crittercism crash-reporting library, which no package registry serves here.
 * It reports nothing.
 */
public class Crittercism {
	public static void initialize(Context context, String appId) {
	}
}
