/*
 * Stand-in for the Vungle SDK's VunglePub: a blank video is available once initialized with an app
 * ID; displayAdvert reports the ad's start, then its end, on the UI thread. No network.
 */
package com.vungle.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VunglePub {
	public interface EventListener {
		void onVungleAdStart();

		void onVungleView(double watchedSeconds, double lengthSeconds);

		void onVungleAdEnd();
	}

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static String appId;
	private static EventListener listener;

	public static void init(Context context, String inAppId) {
		appId = inAppId;
	}

	public static void onPause() {
	}

	public static void onResume() {
	}

	public static void setEventListener(EventListener inListener) {
		listener = inListener;
	}

	public static boolean isVideoAvailable() {
		return appId != null && appId.length() > 0;
	}

	public static void setSoundEnabled(boolean enabled) {
	}

	public static void displayAdvert() {
		if (!isVideoAvailable())
			return;
		handler.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onVungleAdStart();
			}
		});
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onVungleView(0, 0);
					listener.onVungleAdEnd();
				}
			}
		});
	}
}
