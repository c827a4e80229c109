/* Stand-in for the Welronix engine's Log: printf-style logging to Android's log under the tag "CSLog", each line prefixed "Tag: " (the developer console colours such lines). */
package com.welronix.util;

public class Log {
	private static final String TAG = "CSLog";

	private static String format(String tag, String format, Object... args) {
		String msg = args.length == 0 ? format : String.format(format, args);
		return tag == null ? msg : tag + ": " + msg;
	}

	public static void w(String format, Object... args) {
		android.util.Log.w(TAG, format(null, format, args));
	}

	public static void tagD(String tag, String format, Object... args) {
		android.util.Log.d(TAG, format(tag, format, args));
	}

	public static void tagW(String tag, String format, Object... args) {
		android.util.Log.w(TAG, format(tag, format, args));
	}

	public static void tagE(String tag, String format, Throwable t, Object... args) {
		android.util.Log.e(TAG, format(tag, format, args), t);
	}
}
