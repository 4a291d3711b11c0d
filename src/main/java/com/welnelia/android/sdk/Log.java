package com.welnelia.android.sdk;

/**
 * Logging of the SDK, handed on to android.util.Log. A null message is logged as "null"
 * instead of throwing.
 */
public class Log {
	public static void v(String tag, String msg) {
		android.util.Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
