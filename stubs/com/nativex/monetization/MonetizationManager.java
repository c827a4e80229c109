/*
 * Stand-in for the NativeX SDK's MonetizationManager: sessions and blank interstitials. A fetch
 * answers on the UI thread, downloaded in a session (initialized with an app ID other than 0); showing one
 * reports ACTION_COMPLETE (closed) to the SDK result listener. No network.
 */
package com.nativex.monetization;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.listeners.OnInterstitialDownloadComplete;
import com.nativex.monetization.listeners.OnSDKResult;
import com.nativex.monetization.listeners.SessionListener;

public class MonetizationManager {
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static ApplicationInputs inputs;
	private static boolean session;
	private static OnSDKResult resultListener;

	/** Without an app ID, not initialized. */
	public static void initialize(Context context, ApplicationInputs applicationInputs) {
		inputs = applicationInputs.appId != 0 ? applicationInputs : null;
	}

	public static boolean isInitialized() {
		return inputs != null;
	}

	public static void createSession() {
		session = inputs != null && inputs.appId != 0;
	}

	public static void createSession(final SessionListener listener) {
		createSession();
		handler.post(new Runnable() {
			public void run() {
				listener.createSessionCompleted(session, true, null);
			}
		});
	}

	public static void endSession() {
		session = false;
	}

	public static void release() {
		inputs = null;
		session = false;
	}

	public static void setSDKResultListener(OnSDKResult listener) {
		resultListener = listener;
	}

	public static void fetchInterstitial(Activity activity, final String placement, final OnInterstitialDownloadComplete listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.downloadComplete(session && placement != null);
			}
		});
	}

	public static void showInterstitial(Activity activity, String placement) {
		handler.post(new Runnable() {
			public void run() {
				if (resultListener != null)
					resultListener.onResult(SDKResult.ACTION_COMPLETE, null);
			}
		});
	}
}
