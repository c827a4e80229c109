/*
 * Robolectric tests of the ad points as play goes on: the game scene's banner and its fallback to
 * the next adapter, the between-hands interstitial ahead of the scorecard, the timing gate in
 * MainApplication.showInterstitial, and no ads once Remove Ads is marked bought. Private statics
 * and MainApplication's interstitial map are reached by reflection through field(). Time is moved
 * on by idling Robolectric's main looper. The hand-playing loop dispatches touches and waits
 * engine frames without idling that looper, so an ad request stays unanswered until the test lets
 * it through.
 */
package com.welronix.ginrummy;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.welronix.ginrummy.game.Card;
import com.welronix.ginrummy.game.GinRummyGame;
import com.welronix.ginrummy.node.KnockBoxButton;
import com.welronix.ginrummy.scene.CheatScene;
import com.welronix.ginrummy.scene.GameScene;
import com.welronix.ginrummy.scene.ScoresView;
import com.welronix.sauron.Sauron;
import com.welronix.sauron.ads.AdPoint;
import com.welronix.sauron.ads.BannerAdPoint;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.util.Dictionary;
import com.welronix.util.Point;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's banner and interstitial ad points as a user plays, their timing, and no ads once Remove Ads is paid. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	private Screen screen;

	/** The banner ad point, scorecard and cheat are statics that outlive a test. */
	@Before
	@After
	public void reset() throws Exception {
		// Runs both before and after each test, so no test depends on the order the tests run in.
		// Setting the tutorial-prompt preference lets Play go straight into a game.
		field(GameScene.class, "bannerAdPoint").set(null, null);
		field(ScoresView.class, "isShowing").set(null, false);
		field(CheatScene.class, "winHands").set(null, false);
		field(Sauron.class, "config").set(null, null);
		Screen.setPreference("DidShowTutorialPrompt", "true");
	}

	@Test
	public void enteringAGameShowsTheBannerFromItsFirstAdapter() throws Exception {
		assertEquals("AdMob", banner().getLoadedAdapter().getType());
		assertEquals("AdView", adOnScreen());
	}

	@Test
	public void aFailingBannerAdapterPassesToTheNext() throws Exception {
		screen = Screen.launch(false);
		// AdMob without its ad unit ID answers the request with an error
		((Dictionary) Sauron.getConfig().getChildDictionary("adPoints.gameScene_banner", false).getList("configs").get(0))
				.getDictionary("admob").remove("key");
		assertEquals("Amazon", banner().getLoadedAdapter().getType());
		assertEquals("AdLayout", adOnScreen());
	}

	/** The Android view shown over the game's (in the banner ad point's slot). */
	private static String adOnScreen() {
		// The main looper is idled so pending Android view changes land first. The method returns
		// the class name of the first child of the first non-empty ViewGroup beside the engine's
		// view.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = (ViewGroup) Director.getView().getParent();
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof ViewGroup && ((ViewGroup) content.getChildAt(i)).getChildCount() > 0)
				return ((ViewGroup) content.getChildAt(i)).getChildAt(0).getClass().getSimpleName();
		return null;
	}

	private BannerAdPoint banner() throws Exception {
		if (screen == null)
			screen = Screen.launch(false);
		// Launches on first use, taps Play and checks that the banner view is a visible subview of
		// the game scene.
		screen.tap("Play");
		screen.frames(120);
		final GameScene scene = (GameScene) screen.scene();
		final BannerAdPoint banner = (BannerAdPoint) field(GameScene.class, "bannerAdPoint").get(null);
		assertTrue(Screen.onEngine(() -> banner.getView().getSuperview() == scene && banner.getView().isVisible()));
		return banner;
	}

	@Test
	public void finishingAHandShowsTheBetweenHandsInterstitialAndTheScorecardComesOnceItCloses() throws Exception {
		field(CheatScene.class, "winHands").set(null, true); // dealt a gin hand
		Screen.setPreference("win_score", "500");
		screen = Screen.launch(false);
		AdPoint ad = interstitial("betweenHands_interstitial");
		assertEquals("AdMobInterstitial", ad.getLoadedAdapter().getType());
		advance(130); // past the "game" group's first interval
		screen.tap("Play");
		screen.frames(60);
		GameScene scene = (GameScene) screen.scene();
		GinRummyGame game = scene.getGame();
		// Played without letting the ad network answer (Android's main looper held)
		for (int i = 0; !ScoresView.isShowing(); i++) {
			// At most 300 rounds, so a hand that never ends fails the test instead of hanging it.
			assertTrue("hand did not end", i < 300);
			Director.waitForFrames(5);
			// "skip" when no player is current and the scene can skip. "" on the computer's turn.
			// Otherwise "button", "draw" or "discard", depending on which control is enabled;
			// "discard" requires the human to hold 11 cards.
			String next = Screen.onEngine(() -> game.currentPlayer() == -1 && scene.canSkip ? "skip"
					: game.currentPlayer() != 0 ? "" : knockButton(scene).isInteractionEnabled() ? "button"
					: game.getDrawPile().handNode().isInteractionEnabled() ? "draw"
					: game.getPlayerHand(0).size() == 11 && ((View) game.getPlayerHand(0).handNode()).isInteractionEnabled() ? "discard" : "");
			// Any OK dialog is tapped first. A discard is the highest deadwood card dragged 170
			// points up.
			View ok = screen.find("OK");
			if (ok != null)
				drag(Screen.center(ok), 0, 0);
			else if (next.equals("skip"))
				drag(320, 40, 0, 0);
			else if (next.equals("button"))
				drag(Screen.center(knockButton(scene)), 0, 0);
			else if (next.equals("draw"))
				drag(Screen.center(game.getDrawPile().handNode()), 0, 0);
			else if (next.equals("discard"))
				drag(Screen.visiblePoint(game.getPlayerHand(0).getCards().getHighestDeadwood()), 0, -170);
		}
		Director.waitForFrames(60);
		// A null adapter means the ad is open; with the network held, Continue must not show yet.
		assertNull("the interstitial is open", ad.getLoadedAdapter());
		assertNull(screen.find("Continue"));
		for (int i = 0; i < 20 && screen.find("Continue") == null; i++)
			screen.frames(10); // the ad opens and closes
		assertTrue(screen.find("Continue") != null);
		assertEquals("loaded again", "AdMobInterstitial", ad.getLoadedAdapter().getType());
	}

	@Test
	public void theTimingHoldsBackAnInterstitialAskedTooEarlyAndLetsALaterOneThrough() throws Exception {
		screen = Screen.launch(false);
		// Asked at launch, the group is still inside its first interval; 130 s later it shows. 60
		// s after that, endOfGame_interstitial is held because betweenHands_interstitial, shown 60
		// s earlier, has the same timing. ratePrompt passes on its own timing, and disregardTiming
		// forces a show.
		assertFalse("too early", shows("betweenHands_interstitial", false));
		advance(130);
		assertTrue("past the first interval", shows("betweenHands_interstitial", false));
		advance(60);
		assertFalse("too soon after the last of its group", shows("endOfGame_interstitial", false));
		assertTrue("its own timing", shows("ratePrompt", false));
		assertTrue("timing disregarded", shows("betweenHands_interstitial", true));
		advance(185);
		// 185 s after that forced show, which also stamped the display time, the interval has
		// passed.
		assertTrue(shows("endOfGame_interstitial", false));
	}

	@Test
	public void withRemoveAdsPaidNoAdPointShows() throws Exception {
		// The "billing" preferences are seeded so the app sees Remove Ads as bought before launch.
		RuntimeEnvironment.getApplication().getSharedPreferences("billing", Context.MODE_PRIVATE).edit().putBoolean("remove_ads", true).commit();
		screen = Screen.launch(false);
		advance(400);
		assertFalse(shows("betweenHands_interstitial", true));
		// loadInterstitials never ran, so the map is empty and showInterstitial just runs done.
		assertTrue(((Map<?, ?>) field(MainApplication.class, "interstitials").get(screen.app)).isEmpty());
		screen.tap("Play");
		screen.frames(120);
		assertTrue(screen.scene() instanceof GameScene);
		assertNull(field(GameScene.class, "bannerAdPoint").get(null));
	}

	/** Asks for the interstitial; true if one showed, i.e. done ran only once it had closed. */
	private boolean shows(final String name, final boolean disregardTiming) {
		final AtomicBoolean done = new AtomicBoolean();
		// Returns true when done had not run straight away, meaning an ad was showing. The frames
		// below let it close, and done must have run either way.
		boolean waited = Screen.onEngine(() -> {
			screen.app.showInterstitial(name, () -> done.set(true), disregardTiming);
			return !done.get();
		});
		screen.frames(30);
		screen.frames(10);
		assertTrue(done.get());
		return waited;
	}

	private AdPoint interstitial(String name) throws Exception {
		return (AdPoint) ((Map<?, ?>) field(MainApplication.class, "interstitials").get(screen.app)).get(name);
	}

	private void advance(int seconds) {
		// Idling the main looper for that long moves SystemClock.elapsedRealtime forward, which is
		// what isInterstitialDue measures.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		screen.frames(10);
	}

	static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static KnockBoxButton knockButton(View v) {
		if (v instanceof KnockBoxButton)
			return (KnockBoxButton) v;
		for (View c : v.getSubviews())
			if (knockButton(c) != null)
				return knockButton(c);
		return null;
	}

	/** A touch moved by (dx, dy) in steps, running frames but not Android's main looper. */
	private void drag(Point p, float dx, float dy) {
		drag(p.x, p.y, dx, dy);
	}

	private void drag(float x, float y, float dx, float dy) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Ten interpolated moves, none for a plain tap; a dy of -170 moves in steps of -17.
		for (int i = 1; i <= 10 && (dx != 0 || dy != 0); i++)
			touch(MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
		touch(MotionEvent.ACTION_UP, x + dx, y + dy);
		Director.waitForFrames(20);
	}

	private void touch(int action, float x, float y) {
		// The event is built with zero times and recycled once dispatched.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		screen.app.dispatchTouchEvent(e);
		e.recycle();
		Director.waitForFrames(2);
	}
}
