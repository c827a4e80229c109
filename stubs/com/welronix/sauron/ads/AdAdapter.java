/*
 * Stand-in for Sauron's ad adapter base: one ad network's config within an ad point. Adapters report
 * to their ad point (on the engine thread, through Director.runOnMainThread) and poll on Android's UI
 * thread.
 */
package com.welronix.sauron.ads;

import android.os.Handler;
import android.os.Looper;

import com.welronix.sauron.Sauron;
import com.welronix.ui.Director;
import com.welronix.util.Dictionary;

public abstract class AdAdapter {
	static final int LOADED = 0, FAILED = 1, WILL_SHOW = 2, DID_SHOW = 3, WILL_HIDE = 4, DID_HIDE = 5, CLICKED = 6, EXPIRED = 7;
	static final Handler handler = new Handler(Looper.getMainLooper());

	private final AdPoint adPoint;
	/** Failed for good (not configured): the ad point skips it. */
	boolean disabled;
	/** The last load failed (the network may still come up with the ad later). */
	boolean failed;

	protected AdAdapter(Dictionary inConfig, AdPoint inAdPoint) {
		adPoint = inAdPoint;
	}

	protected abstract void loadAd();

	public abstract String getType();

	protected void loadedAd() {
		failed = false;
		tell(LOADED);
	}

	/** inError: an exception, message, network error object or null; inPermanent: this adapter can never load. */
	protected void failedToLoadAd(Object inError, boolean inPermanent) {
		Sauron.logV("CS " + getType() + ": failed to load ad: " + inError);
		failed = true;
		disabled |= inPermanent;
		tell(FAILED);
	}

	protected void failedToLoadAd(int inErrorCode, boolean inPermanent) {
		failedToLoadAd("error code " + inErrorCode, inPermanent);
	}

	protected void adExpired() {
		tell(EXPIRED);
	}

	protected void adClicked() {
		tell(CLICKED);
	}

	protected void willShowModalView() {
		tell(WILL_SHOW);
	}

	protected void didShowModalView() {
		tell(DID_SHOW);
	}

	protected void willHideModalView() {
		tell(WILL_HIDE);
	}

	protected void didHideModalView() {
		tell(DID_HIDE);
	}

	/** Polls inListener every inInterval ms until it reports the load or says to stop. */
	protected void listenForLoad(final LoadAdListener inListener, final int inInterval) {
		handler.postDelayed(new Runnable() {
			public void run() {
				if (inListener.isAdLoaded()) {
					if (inListener.shouldNotifyAdLoaded())
						loadedAd();
				} else if (inListener.shouldContinueChecking()) {
					handler.postDelayed(this, inInterval);
				}
			}
		}, inInterval);
	}

	private void tell(final int inEvent) {
		Director.runOnMainThread(new Runnable() {
			public void run() {
				adPoint.adapterEvent(AdAdapter.this, inEvent);
			}
		});
	}
}
