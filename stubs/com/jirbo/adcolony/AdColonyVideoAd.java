/*
 * Stand-in for the AdColony SDK's AdColonyVideoAd: a blank video, ready when its zone was configured.
 * show reports started, then the finished attempt, on the UI thread (only the finished attempt, not
 * shown, when not ready).
 */
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

public class AdColonyVideoAd extends AdColonyAd {
	private final String zoneId;
	private AdColonyAdListener listener;

	public AdColonyVideoAd(String zoneId) {
		this.zoneId = zoneId;
	}

	public AdColonyVideoAd withListener(AdColonyAdListener listener) {
		this.listener = listener;
		return this;
	}

	public boolean isReady() {
		return !shown && AdColony.zones.contains(zoneId);
	}

	public void show() {
		final boolean ready = isReady();
		Handler handler = new Handler(Looper.getMainLooper());
		if (ready) {
			handler.post(new Runnable() {
				public void run() {
					if (listener != null)
						listener.onAdColonyAdStarted(AdColonyVideoAd.this);
				}
			});
		}
		handler.post(new Runnable() {
			public void run() {
				shown = ready;
				notShown = !ready;
				if (listener != null)
					listener.onAdColonyAdAttemptFinished(AdColonyVideoAd.this);
			}
		});
	}
}
