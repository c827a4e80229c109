/*
 * Stand-in for the TapForTap SDK's Interstitial: one blank interstitial at a time, for the API key it
 * was prepared with. prepare answers on the UI thread (received with an API key, failed without);
 * show reports shown, then dismissed. No network.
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
	/** The API key the prepared interstitial was received with (null: none prepared). */
	private static String prepared;
	private static InterstitialListener listener;

	public static boolean isPrepared() {
		return prepared != null && prepared.equals(TapForTap.apiKey);
	}

	public static void prepare(Context context, InterstitialListener inListener) {
		listener = inListener;
		handler.post(new Runnable() {
			public void run() {
				prepared = TapForTap.apiKey != null && TapForTap.apiKey.length() > 0 ? TapForTap.apiKey : null;
				if (prepared != null)
					listener.onReceiveAd();
				else
					listener.onFail("TapForTap is not initialized with an API key");
			}
		});
	}

	public static void show(Context context) {
		if (!isPrepared())
			return;
		prepared = null;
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
