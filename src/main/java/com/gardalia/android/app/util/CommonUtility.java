package com.gardalia.android.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.Toast;

public class CommonUtility {

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * True when the active network is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The whole number that text holds, or fallback when it holds none, such as an empty setting.
	 */
	public static int parseInt(String text, int fallback) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/**
	 * The id of this device, which stays the same across runs of the app.
	 */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
