/*
 * Stand-in for Sauron's ad point: a named place for ads. Its adapters come from Sauron.getConfig():
 * adPoints.<name>.configs is a list of dictionaries of adapter configs, each with a "type" (the
 * adapter's getType()) and the network's keys. The ad point loads them in that order and passes to
 * the next when one fails. Runs on the engine thread.
 */
package com.welronix.sauron.ads;

import com.welronix.sauron.Sauron;
import com.welronix.ui.Director;
import com.welronix.util.Dictionary;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdPoint {
	/** Adapter type (getType()) -> class in com.welronix.sauron.ads.adapters. */
	private static final Map<String, String> ADAPTERS = new HashMap<String, String>();
	static {
		String[] types = { "AdMob", "AdMobAdapter", "AdMobInterstitial", "AdMobInterstitialAdapter",
				"Amazon", "AmazonBannerAdapter", "AppFloodBanner", "AppFloodBannerAdapter",
				"AppFloodInterstitial", "AppFloodIntersitialAdapter", "adcolony", "AdColonyAdapter",
				"NativeXInterstitial", "NativeXInterstitialAdapter", "PlayHaven", "PlayHavenAdapter",
				"TapForTapInterstitial", "TapForTapInterstitialAdapter", "Vungle", "VungleAdapter" };
		for (int i = 0; i < types.length; i += 2)
			ADAPTERS.put(types[i], "com.welronix.sauron.ads.adapters." + types[i + 1]);
	}

	private final String name;
	final Dictionary pointConfig;
	private AdPointDelegate delegate;
	private List<AdAdapter> adapters;
	/** Index of the adapter loading or loaded. */
	private int current;
	boolean loading, loaded;
	private InterstitialAdAdapter showing;
	private Runnable showDone;

	/** An interstitial ad point; it starts loading at once. */
	public AdPoint(String inName) {
		this(inName, true);
	}

	AdPoint(String inName, boolean inLoad) {
		name = inName;
		Dictionary config = Sauron.getConfig();
		Dictionary point = config == null ? null : config.getDictionary("adPoints", true).getDictionary(name, false);
		pointConfig = point == null ? new Dictionary() : point;
		if (inLoad)
			loadAd();
	}

	public String getName() {
		return name;
	}

	public void setDelegate(AdPointDelegate inDelegate) {
		delegate = inDelegate;
	}

	/** The adapter whose ad is loaded, or null. */
	public AdAdapter getLoadedAdapter() {
		return loaded ? adapters.get(current) : null;
	}

	/** Loads from the first adapter on. */
	public void loadAd() {
		if (adapters == null)
			adapters = buildAdapters();
		loadAdapter(0);
	}

	private List<AdAdapter> buildAdapters() {
		List<AdAdapter> list = new ArrayList<AdAdapter>();
		List<Object> configs = pointConfig.getList("configs");
		if (configs == null)
			return list;
		for (Object group : configs) {
			if (!(group instanceof Dictionary))
				continue;
			for (Object c : ((Dictionary) group).values()) {
				if (!(c instanceof Dictionary))
					continue;
				String type = ((Dictionary) c).getString("type", "");
				try {
					Constructor<?> constructor = Class.forName(ADAPTERS.get(type)).getDeclaredConstructor(Dictionary.class, AdPoint.class);
					constructor.setAccessible(true);
					list.add((AdAdapter) constructor.newInstance(c, this));
				} catch (Exception e) {
					Sauron.logV("CS " + name + ": no adapter for type " + type + ": " + e);
				}
			}
		}
		return list;
	}

	private void loadAdapter(int inIndex) {
		while (inIndex < adapters.size() && adapters.get(inIndex).disabled)
			inIndex++;
		current = inIndex;
		loaded = false;
		loading = inIndex < adapters.size();
		if (loading) {
			Sauron.logV("CS " + name + ": loading " + adapters.get(inIndex).getType());
			adapters.get(inIndex).loadAd();
		} else {
			// Asked on the next frame: adapters may fail at once, even before the owner sets the delegate.
			Director.runOnMainThread(new Runnable() {
				public void run() {
					allFailed();
				}
			});
		}
	}

	private void allFailed() {
		float[] delay = { pointConfig.getFloat("retryDelay", 30) };
		if (delegate != null && delegate.adShouldKeepTryingToGetAdAfterDelay(this, delay))
			later(delay[0], new Runnable() {
				public void run() {
					if (!loading && !loaded)
						loadAd();
				}
			});
	}

	/** Runs inRunnable on the engine thread after inSeconds. */
	void later(float inSeconds, final Runnable inRunnable) {
		AdAdapter.handler.postDelayed(new Runnable() {
			public void run() {
				Director.runOnMainThread(inRunnable);
			}
		}, (long) (inSeconds * 1000));
	}

	/**
	 * Shows the loaded interstitial (or one of a higher-ranked adapter that overrides it) and runs
	 * inDone once it has closed; with none ready, runs inDone at once and loads again.
	 */
	public void showInterstitial(Runnable inDone) {
		InterstitialAdAdapter ad = null;
		int end = loaded ? current : (adapters == null ? 0 : adapters.size());
		for (int i = 0; i < end && ad == null; i++) {
			AdAdapter a = adapters.get(i);
			if (a instanceof InterstitialAdAdapter && ((InterstitialAdAdapter) a).shouldOverrideCurrentAdIfAvailable()
					&& ((InterstitialAdAdapter) a).isAvailableForOverride(a.failed))
				ad = (InterstitialAdAdapter) a;
		}
		if (ad == null && loaded && adapters.get(current) instanceof InterstitialAdAdapter)
			ad = (InterstitialAdAdapter) adapters.get(current);
		if (ad == null) {
			if (!loading)
				loadAd();
			if (inDone != null)
				inDone.run();
			return;
		}
		Sauron.logV("CS " + name + ": showing " + ad.getType());
		showing = ad;
		showDone = inDone;
		loaded = false;
		ad.showInterstitial();
	}

	void adapterEvent(AdAdapter inAdapter, int inEvent) {
		boolean isCurrent = adapters != null && current < adapters.size() && adapters.get(current) == inAdapter;
		switch (inEvent) {
		case AdAdapter.LOADED:
			if (isCurrent && (loading || loaded)) {
				loading = false;
				loaded = true;
				adLoaded();
				if (delegate != null)
					delegate.adDidReceiveAd(this);
			}
			break;
		case AdAdapter.FAILED:
			if (isCurrent && (loading || loaded))
				adapterFailed(inAdapter, current);
			break;
		case AdAdapter.EXPIRED:
			if (isCurrent && loaded)
				loadAd();
			break;
		case AdAdapter.CLICKED:
			if (delegate != null)
				delegate.adClicked(this);
			break;
		case AdAdapter.WILL_SHOW:
			if (delegate != null)
				delegate.adWillShowModalView(this);
			break;
		case AdAdapter.DID_SHOW:
			if (delegate != null)
				delegate.adDidShowModalView(this);
			break;
		case AdAdapter.WILL_HIDE:
			if (delegate != null)
				delegate.adWillHideModalView(this);
			break;
		case AdAdapter.DID_HIDE:
			if (delegate != null)
				delegate.adDidHideModalView(this);
			if (showing == inAdapter) {
				showing = null;
				Runnable done = showDone;
				showDone = null;
				if (!loading)
					loadAd();
				if (done != null)
					done.run();
			}
			break;
		}
	}

	/** The current adapter's ad is loaded. */
	void adLoaded() {
	}

	/** The adapter at inIndex failed: passes to the next one. */
	void adapterFailed(AdAdapter inAdapter, int inIndex) {
		loadAdapter(inIndex + 1);
	}
}
