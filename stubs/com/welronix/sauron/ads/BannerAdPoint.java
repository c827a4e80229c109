/*
 * Stand-in for Sauron's BannerAdPoint: an ad point for banners of at most a given size. Its engine
 * view is a plain placeholder (a blank grey slot where the network's Android view would be drawn),
 * visible while an ad is loaded and the point is on screen, placed at its alignment on the screen.
 * While on screen, the loaded banner is refreshed every "refreshInterval" seconds (config; 30).
 */
package com.welronix.sauron.ads;

import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.util.AnchorAlignment;
import com.welronix.util.Size;

public class BannerAdPoint extends AdPoint {
	private final Size maxBannerSize;
	private final View view;
	private boolean onScreen, refreshPending;

	public BannerAdPoint(String inName, int inWidth, int inHeight) {
		super(inName, false);
		maxBannerSize = new Size(inWidth, inHeight);
		view = new View(0, 0, inWidth, inHeight);
		view.setBackgroundColor(0.85f, 0.85f, 0.85f, 1);
		view.setVisible(false);
		loadAd();
	}

	public Size getMaxBannerSize() {
		return maxBannerSize;
	}

	public View getView() {
		return view;
	}

	public void setAdAlignment(AnchorAlignment inAlignment) {
		view.setPosition(AnchorAlignment.align(inAlignment, view.getSize(), Director.screenSize));
	}

	public void setViewOnScreen(boolean inOnScreen) {
		onScreen = inOnScreen;
		view.setVisible(onScreen && loaded);
		if (onScreen && !loaded && !loading)
			loadAd();
		scheduleRefresh();
	}

	@Override
	void adLoaded() {
		view.setVisible(onScreen);
		scheduleRefresh();
	}

	@Override
	void adapterFailed(AdAdapter inAdapter, int inIndex) {
		((BannerAdAdapter) inAdapter).unloadAd();
		view.setVisible(false);
		super.adapterFailed(inAdapter, inIndex);
	}

	private void scheduleRefresh() {
		if (!onScreen || !loaded || refreshPending)
			return;
		refreshPending = true;
		later(pointConfig.getFloat("refreshInterval", 30), new Runnable() {
			public void run() {
				refreshPending = false;
				if (onScreen && loaded)
					((BannerAdAdapter) getLoadedAdapter()).loadFreshBannerAd();
			}
		});
	}
}
