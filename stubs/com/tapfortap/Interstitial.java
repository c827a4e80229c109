/*
 * Stand-in for the TapForTap SDK's Interstitial: one blank interstitial at a time. prepare answers on
 * the UI thread (received with an API key, failed without); show reports shown, then dismissed. No network.
 */
package com.tapfortap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Interstitial {
	public interface InterstitialListener {
		void onReceiveAd();

		void onFail(String reason);

		void onShow();

		void onDismiss();
	}

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static boolean prepared;
	private static InterstitialListener listener;

	public static boolean isPrepared() {
		return prepared;
	}

	public static void prepare(Context context, InterstitialListener inListener) {
		listener = inListener;
		handler.post(new Runnable() {
			public void run() {
				prepared = TapForTap.apiKey != null && TapForTap.apiKey.length() > 0;
				if (prepared)
					listener.onReceiveAd();
				else
					listener.onFail("TapForTap is not initialized with an API key");
			}
		});
	}

	public static void show(Context context) {
		if (!prepared)
			return;
		prepared = false;
		handler.post(new Runnable() {
			public void run() {
				listener.onShow();
			}
		});
		handler.post(new Runnable() {
			public void run() {
				listener.onDismiss();
			}
		});
	}
}
