/*
 * Stand-in for the Amazon Mobile Ads SDK's banner AdLayout: a blank Android view. A request answers
 * on the UI thread, loaded when AdRegistration has an app key, failed otherwise. No network.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdLayout extends View {
	private AdListener listener;

	public AdLayout(Context context, AdSize adSize) {
		super(context);
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public boolean loadAd(AdTargetingOptions options) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null)
					return;
				if (AdRegistration.appKey == null || AdRegistration.appKey.length() == 0)
					listener.onAdFailedToLoad(AdLayout.this, new AdError("No app key registered"));
				else
					listener.onAdLoaded(AdLayout.this, new AdProperties());
			}
		});
		return true;
	}
}
