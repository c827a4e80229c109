/*
 * Stand-in for the Google Mobile Ads SDK's banner AdView: a blank Android view. A request answers on
 * the UI thread, loaded when an ad unit ID is set and ERROR_CODE_INVALID_REQUEST otherwise. No network.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
	private AdSize adSize;
	private String adUnitId;
	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null)
					return;
				if (adUnitId == null || adUnitId.length() == 0)
					listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
				else
					listener.onAdLoaded();
			}
		});
	}
}
