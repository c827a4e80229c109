/*
 * Loads and shows an ad through every adapter type named in Sauron's config, with this test as the
 * delegate recording each callback as a string. point() adds a one-adapter ad point to the config
 * under a new name, creates it on the engine's main thread and advances time 21 seconds so its
 * load ends. Only callbacks from `current`, the newest point, are recorded, because earlier points
 * go on reloading. After each test reloadConfig clears Sauron's static config so the points added
 * here do not carry into the next test.
 */
package com.welronix.sauron.ads.adapters;

import android.os.Looper;

import com.welronix.sauron.Sauron;
import com.welronix.sauron.ads.AdPoint;
import com.welronix.sauron.ads.AdPointDelegate;
import com.welronix.sauron.ads.BannerAdPoint;
import com.welronix.system.ConcreteApplication;
import com.welronix.ui.Director;
import com.welronix.util.Dictionary;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each of the ten adapters, with its network's config from the shipped sauron.config, loads and shows; without it, fails. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest implements AdPointDelegate {
	/**
	 * Types created in point() as 640x72 BannerAdPoints; every other type gets a plain AdPoint
	 * shown as an interstitial.
	 */
	private static final List<String> BANNERS = Arrays.asList("AdMob", "Amazon", "AppFloodBanner");
	/**
	 * Filled from delegate callbacks that run on the engine's thread and read on the test thread,
	 * hence the synchronized list.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	/** The ad point whose events are recorded (earlier ones go on reloading). */
	private volatile AdPoint current;

	@After
	public void reloadConfig() throws Exception {
		// Nulled by reflection because the field is private and static.
		Field config = Sauron.class.getDeclaredField("config");
		config.setAccessible(true);
		config.set(null, null);
	}

	@Test
	public void eachAdapterLoadsAndShowsItsNetworksAdOrFailsWithoutItsKeys() {
		Director.setFastFrames(true);
		Robolectric.buildActivity(ConcreteApplication.class).setup();
		// Every adapter is reachable from the shipped config
		Map<String, Dictionary> configs = new LinkedHashMap<String, Dictionary>();
		// Walks adPoints → each point's "configs" list → each group's adapter configs, keyed by
		// "type"; a type seen twice keeps its last config, and the map keeps first-seen order.
		Dictionary points = Sauron.getConfig().getDictionary("adPoints");
		for (String point : points.keySet())
			for (Object group : points.getDictionary(point).getList("configs"))
				for (Object c : ((Dictionary) group).values())
					configs.put(((Dictionary) c).getString("type"), (Dictionary) c);
		// Ten distinct adapter types must be reachable.
		assertEquals(10, configs.size());
		for (String type : configs.keySet()) {
			// Loaded, then shown: a banner's view while on screen, an interstitial until it closes
			final AdPoint ad = point(type, configs.get(type));
			// point() cleared the events before creating the ad point, so the first event must be
			// this one's load.
			assertEquals(type, "loaded " + type, events.get(0));
			assertEquals(type, ad.getLoadedAdapter().getType());
			// The completion callback copies the event list as it stands when the interstitial
			// closes.
			final AtomicReference<String> done = new AtomicReference<String>("");
			onEngine(() -> {
				if (ad instanceof BannerAdPoint)
					((BannerAdPoint) ad).setViewOnScreen(true);
				else
					ad.showInterstitial(() -> done.set(events.toString()));
			});
			settle(2);
			if (ad instanceof BannerAdPoint) {
				assertTrue(type, ((BannerAdPoint) ad).getView().isVisible());
				// Taken off screen again before the next type's point is made.
				onEngine(() -> ((BannerAdPoint) ad).setViewOnScreen(false));
			} else
				assertEquals(type, "[loaded " + type + ", willShow, didShow, willHide, didHide]", done.get());
			// Not configured
			Dictionary bare = new Dictionary();
			bare.put("type", type);
			assertNull(type, point(type, bare).getLoadedAdapter());
			assertEquals(type, Arrays.asList("failed"), events);
		}
	}

	@Test
	public void aPlayHavenPlacementThatFailsIsReportedFailedOnce() {
		Director.setFastFrames(true);
		Robolectric.buildActivity(ConcreteApplication.class).setup();
		// Verbose logging puts the failure message into ShadowLog, where the loop counts it;
		// silent is restored before counting.
		Sauron.setLogLevel(Sauron.LogLevel.VERBOSE);
		final Dictionary config = new Dictionary();
		config.put("token", "token");
		config.put("secret", "secret"); // and no placement
		onEngine(() -> new PlayHavenAdapter(config, new AdPoint("none")).loadAd());
		settle(21); // past the poller's 20 checks
		Sauron.setLogLevel(Sauron.LogLevel.SILENT);
		int failures = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			failures += item.msg.startsWith("CS PlayHaven: failed to load ad") ? 1 : 0;
		// The failure is logged once, not once per poll.
		assertEquals(1, failures);
	}

	/** A new ad point with this one adapter config, once it has loaded or failed. */
	private AdPoint point(final String type, Dictionary config) {
		Dictionary group = new Dictionary(), point = new Dictionary();
		group.put(type, config);
		point.put("configs", new ArrayList<Object>(Arrays.asList(group)));
		// The count of ad points gives each call a new name: with 3 points in the config the first
		// call uses "test3", and the put makes the next one "test4".
		final String name = "test" + Sauron.getConfig().getDictionary("adPoints").size();
		Sauron.getConfig().getDictionary("adPoints").put(name, point);
		// Cleared before the point exists so no earlier point's callback lands in this point's
		// list.
		events.clear();
		final AtomicReference<AdPoint> ad = new AtomicReference<AdPoint>();
		onEngine(() -> {
			ad.set(BANNERS.contains(type) ? new BannerAdPoint(name, 640, 72) : new AdPoint(name));
			// The delegate and `current` are set together on the engine's thread, so add() drops
			// callbacks from earlier points.
			ad.get().setDelegate(this);
			current = ad.get();
		});
		settle(21); // pollers give up after 20 s
		return ad.get();
	}

	/**
	 * Each simulated second idles the main looper one second of Robolectric's clock, running
	 * posted callbacks, then waits three engine frames so the engine acts on them.
	 */
	private static void settle(int seconds) {
		for (int i = 0; i < seconds; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Director.waitForFrames(3);
		}
	}

	private static void onEngine(Runnable r) {
		Director.runOnMainThreadAndWait(r);
	}

	private void add(AdPoint adPoint, String event) {
		if (adPoint == current)
			events.add(event);
	}

	public void adDidReceiveAd(AdPoint adPoint) {
		add(adPoint, "loaded " + adPoint.getLoadedAdapter().getType());
	}

	/**
	 * Returning false stops retries, so a failing point reports "failed" once.
	 */
	public boolean adShouldKeepTryingToGetAdAfterDelay(AdPoint adPoint, float[] delay) {
		add(adPoint, "failed");
		return false;
	}

	public void adWillShowModalView(AdPoint adPoint) {
		add(adPoint, "willShow");
	}

	public void adDidShowModalView(AdPoint adPoint) {
		add(adPoint, "didShow");
	}

	public void adWillHideModalView(AdPoint adPoint) {
		add(adPoint, "willHide");
	}

	public void adDidHideModalView(AdPoint adPoint) {
		add(adPoint, "didHide");
	}

	public void adClicked(AdPoint adPoint) {
		add(adPoint, "clicked");
	}
}
