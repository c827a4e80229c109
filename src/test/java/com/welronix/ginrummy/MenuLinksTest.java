/*
 * Drives the main menu through the Screen helper and checks the app's state after each tap. The
 * sound switch toggles Sound's master audio and the menu music, which stops in a game and starts
 * again back on the menu. Each link button must start one ACTION_VIEW intent, and Remove Ads
 * changes nothing unless a paid flag is already in the "billing" preferences. With that flag the
 * button hides in the pause menu, on the main menu and the game's banner ad.
 */
package com.welronix.ginrummy;

import android.content.Context;
import android.content.Intent;

import com.welronix.ginrummy.scene.GameScene;
import com.welronix.ginrummy.scene.MainScene;
import com.welronix.ginrummy.scene.ScoresView;
import com.welronix.sauron.ads.BannerAdPoint;
import com.welronix.system.sound.Sound;
import com.welronix.ui.Director;
import com.welronix.ui.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main menu's sound switch and music, links and the Remove Ads purchase. */
@RunWith(RobolectricTestRunner.class)
public class MenuLinksTest {
	/** A scorecard left showing by an earlier test in this JVM would keep the pause menu from opening. */
	@Before
	public void noScorecardLeftShowing() throws Exception {
		// The field is static, so null is the target; setAccessible lets reflection write it
		// whatever its declared access.
		Field showing = ScoresView.class.getDeclaredField("isShowing");
		showing.setAccessible(true);
		showing.setBoolean(null, false);
	}

	@Test
	public void soundSwitchesSetMasterAudioAndMusicPlaysOnlyInMenus() throws Exception {
		Screen s = Screen.launch(false);
		// Right after launch the menu is already playing music.ogg.
		assertEquals("music.ogg", Sound.getPlayingMusic());
		s.tap("Sound");
		assertFalse(Sound.getMasterAudioEnabled());
		assertNull(Sound.getPlayingMusic());
		s.tap("Sound");
		assertTrue(Sound.getMasterAudioEnabled());
		assertEquals("music.ogg", Sound.getPlayingMusic());

		// startGame taps Play and answers No to the tutorial prompt, so the game scene is current
		// before the music is checked.
		startGame(s);
		assertNull(Sound.getPlayingMusic());
		pause(s); // its Sound switch: PauseTest
		SettingsTest.shot("pause");
		s.tap("Menu");
		s.frames(120);
		assertTrue(s.scene() instanceof MainScene);
		assertEquals("music.ogg", Sound.getPlayingMusic());
	}

	@Test
	public void linksOpenTheirPagesAndRemoveAdsAnswersUnpaid() {
		Screen s = Screen.launch(false);
		assertTrue(s.app.hasMCG());
		// Each pair is a button label and a fragment the started intent's data string must
		// contain.
		String[][] links = { { "Facebook", "facebook" }, { "Twitter", "twitter" }, { "More Games", "moregames" } };
		for (String[] link : links) {
			s.tap(link[0]);
			// getNextStartedActivity takes the next intent the app started, so each tap is checked
			// against the intent it started.
			Intent intent = shadowOf(s.app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertTrue(intent.getDataString(), intent.getDataString().contains(link[1]));
		}
		s.tap("Remove Ads");
		// With no paid flag stored the purchase answers unpaid: ads stay on and the button stays
		// on screen.
		assertTrue(s.app.shouldShowAds());
		assertNotNull(s.find("Remove Ads"));
	}

	@Test
	public void aPaidPurchaseHidesTheRemoveAdsButtonsAndTheAds() throws Exception {
		Screen s = Screen.launch(false);
		startGame(s);
		assertTrue(banner(s));
		pause(s); // the pause menu offers Remove Ads too
		// SettingsTest.field with a null object reads the static savedScoresView, the scorecard
		// that holds the pause menu's buttons.
		Object scores = SettingsTest.field(ScoresView.class, null, "savedScoresView");
		View removeAds = SettingsTest.field(scores, "removeAds");
		assertTrue(removeAds.isVisible());
		// commit writes synchronously, so the flag is in place before the tap reads it.
		s.app.getSharedPreferences("billing", Context.MODE_PRIVATE).edit().putBoolean("remove_ads", true).commit();
		s.tap(removeAds);
		assertFalse(removeAds.isVisible());
		assertFalse(s.app.shouldShowAds());
		s.tap("Menu");
		s.frames(120);
		assertTrue(s.scene() instanceof MainScene);
		assertNull(s.find("Remove Ads"));
		SettingsTest.shot("menu-paid");
		s.tap("New Game");
		s.tap("Yes"); // forfeit the game in progress
		s.frames(120);
		assertTrue(s.scene() instanceof GameScene);
		assertFalse(banner(s));
	}

	private static void startGame(Screen s) {
		s.tap("Play");
		s.tap("No"); // the tutorial prompt
		s.frames(120);
		assertTrue(s.scene() instanceof GameScene);
	}

	/** Back in a game: the pause menu, once the game's queued moves let it show. */
	private static void pause(Screen s) {
		s.back();
		// Up to 100 rounds of 10 frames for Resume to appear; the assertion below fails if it
		// never does.
		for (int i = 0; i < 100 && s.find("Resume") == null; i++)
			s.frames(10);
		assertNotNull(s.find("Resume"));
		s.frames(60); // slid down
	}

	/** Whether the game scene shows the banner ad point. */
	private static boolean banner(Screen s) throws Exception {
		BannerAdPoint banner = SettingsTest.field(GameScene.class, null, "bannerAdPoint");
		// Both checks run on the engine thread; the banner counts as shown only when its view
		// hangs directly on the current scene and is visible.
		return banner != null && Screen.onEngine(() -> banner.getView().getSuperview() == Director.getCurrentScene() && banner.getView().isVisible());
	}
}
