/* Stand-in for Sauron's BannerAdAdapter: an adapter whose ad is an Android view, refreshed while the banner ad point is on screen. */
package com.welronix.sauron.ads;

import android.view.View;

import com.welronix.util.Dictionary;

public abstract class BannerAdAdapter extends AdAdapter {
	protected BannerAdAdapter(Dictionary inConfig, AdPoint inAdPoint) {
		super(inConfig, inAdPoint);
	}

	/** Requests a new ad for the loaded banner; reports loadedAd or failedToLoadAd again. */
	protected abstract void loadFreshBannerAd();

	/** Drops the banner, so that the next loadAd builds a new one. */
	protected abstract void unloadAd();

	protected abstract View getView();
}
