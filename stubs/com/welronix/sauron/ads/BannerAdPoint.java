/*
 * Stand-in for Sauron's BannerAdPoint: an ad point for banners of at most a given size. Its engine
 * view is a slot (blank grey) placed at its alignment on the screen, visible while an ad is loaded and
 * the point is on screen; the loaded adapter's Android view is then shown over it (through a
 * NativeViewWrapper). While on screen, the loaded banner is refreshed every "refreshInterval" seconds
 * (config; 30).
 */
package com.welronix.sauron.ads;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welronix.system.ConcreteApplication;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.view.NativeViewWrapper;
import com.welronix.util.AnchorAlignment;
import com.welronix.util.Size;

public class BannerAdPoint extends AdPoint {
	private final Size maxBannerSize;
	private final View view;
	private final NativeViewWrapper adViewSlot;
	private boolean onScreen, refreshPending;

	public BannerAdPoint(String inName, int inWidth, int inHeight) {
		super(inName, false);
		maxBannerSize = new Size(inWidth, inHeight);
		view = new View(0, 0, inWidth, inHeight);
		view.setBackgroundColor(0.85f, 0.85f, 0.85f, 1);
		view.setVisible(false);
		adViewSlot = new NativeViewWrapper(new NativeViewWrapper.NativeViewCreator() {
			public android.view.View createView() {
				return new FrameLayout(ConcreteApplication.getConcreteApplication());
			}
		});
		adViewSlot.setSize(inWidth, inHeight);
		view.addSubview(adViewSlot);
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
		showAd();
		if (onScreen && !loaded && !loading)
			loadAd();
		scheduleRefresh();
	}

	@Override
	void adLoaded() {
		showAd();
		scheduleRefresh();
	}

	@Override
	void adapterFailed(AdAdapter inAdapter, int inIndex) {
		((BannerAdAdapter) inAdapter).unloadAd();
		super.adapterFailed(inAdapter, inIndex);
		showAd();
	}

	/** Shows the loaded adapter's Android view in the slot while on screen; else none. */
	private void showAd() {
		view.setVisible(onScreen && loaded);
		final FrameLayout slot = (FrameLayout) adViewSlot.getNativeView();
		final android.view.View ad = onScreen && loaded ? ((BannerAdAdapter) getLoadedAdapter()).getView() : null;
		ConcreteApplication.getConcreteApplication().runOnUiThread(new Runnable() {
			public void run() {
				if (ad != null && ad.getParent() == slot)
					return;
				slot.removeAllViews();
				if (ad == null)
					return;
				if (ad.getParent() != null)
					((ViewGroup) ad.getParent()).removeView(ad);
				slot.addView(ad, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			}
		});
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
