/*
 * Stand-in for the AppFlood SDK: "connected" once initialized with an app key and a secret key;
 * showFullScreen shows a blank full-screen ad that closes at once, reported to the event delegate on
 * the UI thread. No network.
 */
package com.appflood;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class AppFlood {
	public interface AFEventDelegate {
		void onClick(JSONObject json);

		void onClose(JSONObject json);

		void onFinish(boolean success, int bytesLoaded);
	}

	private static boolean connected;
	private static AFEventDelegate eventDelegate;

	public static void initialize(Context context, String appKey, String secretKey, int adType) {
		connected = appKey != null && secretKey != null;
	}

	public static boolean isConnected() {
		return connected;
	}

	public static void setEventDelegate(AFEventDelegate delegate) {
		eventDelegate = delegate;
	}

	public static AFEventDelegate getEventDelegate() {
		return eventDelegate;
	}

	public static void showFullScreen(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (eventDelegate != null)
					eventDelegate.onClose(new JSONObject());
			}
		});
	}
}
