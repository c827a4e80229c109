/*
 * Tests of the pause scorecard, plus helpers that SaveResumeTest also imports. begin seeds the
 * shared random and starts a game; now reads the key window and the game on the engine thread and
 * names the player's next action; play loops on that word, tapping as it says, until the asked
 * number of discards is made and the word is one of stop. state turns the whole game into one
 * string, so a pause or a save is checked by comparing snapshots taken before and after.
 */
package com.welronix.ginrummy;

import com.welronix.ginrummy.game.Card;
import com.welronix.ginrummy.game.GinRummyGame;
import com.welronix.ginrummy.node.KnockBoxButton;
import com.welronix.ginrummy.scene.GameScene;
import com.welronix.ginrummy.scene.InstructionsScene;
import com.welronix.ginrummy.scene.LayoutView;
import com.welronix.ginrummy.scene.MainScene;
import com.welronix.ginrummy.scene.ScoresView;
import com.welronix.sauron.Sauron;
import com.welronix.system.sound.Sound;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.control.AbstractButton;
import com.welronix.util.Point;
import com.welronix.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The pause scorecard, opened with the pause button and with Back; its Resume, Sound, Help, New and Menu. */
@RunWith(RobolectricTestRunner.class)
public class PauseTest {
	@Test
	public void resumeSoundHelpAndNewFromThePauseScorecard() throws Exception {
		Screen s = Screen.launch(false);
		final GinRummyGame game = begin(s, 11);
		// One discard, then stop at "wait": the computer is on its turn when Pause is tapped.
		play(s, game, 1, "wait");
		// Paused while the computer plays: nothing moves until Resume
		s.tap("Pause");
		assertTrue(ScoresView.isShowing());
		assertNotNull(s.find("Resume"));
		String frozen = state(game);
		s.frames(30);
		Director.writeScreenshot(new File("target/pause-scorecard.png"));
		s.frames(300);
		// A snapshot unchanged after 300 frames shows the computer made no move while paused.
		assertEquals(frozen, state(game));
		boolean audio = Sound.getMasterAudioEnabled();
		s.tap("Sound");
		assertEquals(!audio, Sound.getMasterAudioEnabled());
		s.tap("Sound");
		assertEquals(audio, Sound.getMasterAudioEnabled());
		s.tap("Resume");
		s.frames(40);
		assertFalse(ScoresView.isShowing());
		play(s, game, 0, "draw");
		// Play stops at the next draw, which needs the computer's turn to have run, so the
		// snapshot must now differ.
		assertFalse(frozen.equals(state(game)));

		// Help, and the scorecard is back afterwards
		s.back();
		s.frames(40);
		assertTrue(ScoresView.isShowing());
		s.tap("Help");
		s.frames(60);
		assertTrue(s.scene() instanceof InstructionsScene);
		assertFalse(ScoresView.isShowing());
		s.back();
		s.frames(60);
		// Back from the instructions returns to this game's own scene, with the scorecard open
		// again.
		assertTrue(s.scene() == game.getGameScene());
		assertTrue(ScoresView.isShowing());
		assertNotNull(s.find("Resume"));

		// New: No keeps the game, Yes starts another one
		s.tap("New");
		assertNotNull(s.find(Strings.getString("FORFEIT_PROMPT")));
		s.tap("No");
		s.frames(40);
		assertTrue(s.app.getCurrentGame() == game && ScoresView.isShowing());
		s.tap("New");
		s.tap("Yes");
		// The new game's scene is a different GameScene instance from the old one's, which tells a
		// fresh game from the old scene still showing.
		s.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Director.getCurrentScene() instanceof GameScene && Director.getCurrentScene() != game.getGameScene();
			}
		}, 600);
		GinRummyGame fresh = s.app.getCurrentGame();
		assertTrue(fresh != game && fresh.getGameScene() == s.scene());
		assertFalse(ScoresView.isShowing());
	}

	@Test
	public void menuLeavesForTheMainMenuAsksForTheRatePromptAndResumeComesBack() {
		// Verbose logging lets the "CS ratePrompt: showing" line reach ShadowLog.
		Sauron.setLogLevel(Sauron.LogLevel.VERBOSE);
		Screen s = Screen.launch(false);
		final GinRummyGame game = begin(s, 5);
		play(s, game, 1, "wait");
		s.back();
		s.frames(40);
		assertTrue(ScoresView.isShowing());
		// Back on the scorecard resumes
		s.back();
		s.frames(40);
		assertFalse(ScoresView.isShowing());
		s.back();
		s.frames(40);
		// Counts the Sauron lines already logged, so only lines logged after the Menu tap are
		// searched below.
		int logged = ShadowLog.getLogsForTag("Sauron").size();
		s.tap("Menu");
		s.frames(90);
		assertTrue(s.scene() instanceof MainScene);
		assertFalse(ScoresView.isShowing());
		boolean asked = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Sauron").subList(logged, ShadowLog.getLogsForTag("Sauron").size()))
			asked |= item.msg.startsWith("CS ratePrompt: showing");
		assertTrue("ratePrompt interstitial asked", asked);
		assertTrue(s.app.getCurrentGame() == game);
		// Resume from the menu: the same game goes on (leaving ran the queued moves forward)
		String left = state(game);
		s.tap(Strings.getString("RESUME_STR"));
		s.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Director.getCurrentScene() == game.getGameScene();
			}
		}, 300);
		// The snapshot taken on the menu equals the one after Resume: nothing moved while the game
		// was away.
		assertEquals(left, state(game));
		play(s, game, 1, "wait");
		// After one more discard and the computer's turn, the human holds 10 cards again.
		assertEquals(10, game.getPlayerHand(0).size());
	}

	@Test
	public void thePauseSoundSwitchShowsSoundTurnedOffOnTheMainMenu() {
		Screen s = Screen.launch(false);
		final GinRummyGame game = begin(s, 5);
		play(s, game, 0, "pass draw");
		s.back();
		s.frames(40);
		// Keeps the scorecard's Sound button itself, so its selected state can be read again after
		// the scorecard reopens.
		final AbstractButton sound = (AbstractButton) ((LayoutView) Screen.find(Director.getKeyWindow(), ScoresView.class)).getView("Sound");
		assertTrue(Sound.getMasterAudioEnabled() && sound.getSelected());
		s.tap("Menu");
		s.frames(90);
		s.tap("Sound");
		assertFalse(Sound.getMasterAudioEnabled());
		s.tap(Strings.getString("RESUME_STR"));
		s.frames(60);
		s.back();
		s.frames(40);
		assertTrue(ScoresView.isShowing());
		assertFalse("the switch shows sound off", sound.getSelected());
	}

	/** Play (the tutorial prompt already seen): the game scene with the new game. */
	static GinRummyGame begin(Screen s, long seed) {
		Random.sharedRandom.setSeed(seed);
		// Marking the tutorial prompt as seen means Play leads straight to the game scene with no
		// question to answer.
		Screen.setPreference("DidShowTutorialPrompt", "true");
		s.tap("Play");
		s.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Director.getCurrentScene() instanceof GameScene;
			}
		}, 600);
		return ((GameScene) s.scene()).getGame();
	}

	/**
	 * Plays through taps (passing, drawing, discarding the highest deadwood; knocking only to reach the scorecard)
	 * until the discards are made and now(game) is stop (or one of the words in stop); gives that.
	 */
	static String play(Screen s, final GinRummyGame game, int discards, String stop) {
		for (int step = 0;; step++) {
			String now = now(game);
			// Padding both with spaces matches whole words: stop "pass draw" becomes " pass draw
			// ", which contains " draw " when now is "draw".
			if (discards <= 0 && (" " + stop + " ").contains(" " + now + " "))
				return now;
			// After 1000 rounds without reaching stop the test fails with a dump of the screen
			// instead of looping forever.
			assertTrue("no progress (" + now + "):\n" + Director.describeScreen(), step < 1000);
			View knock = Screen.find(game.getGameScene(), KnockBoxButton.class);
			if (now.equals("OK")) {
				s.frames(30);
				s.tap("OK");
			} else if (now.equals("draw")) {
				s.tap(game.getDrawPile().handNode());
			} else if (now.equals("pass") || now.equals("discard") && stop.equals("scores") && knock.isInteractionEnabled()) {
				s.tap(knock);
			} else if (now.equals("discard")) {
				s.discard(Screen.onEngine(new Callable<Card>() {
					public Card call() {
						return game.getPlayerHand(0).getCards().getHighestDeadwood();
					}
				}));
				// Only discards count down discards; draws, passes and OK answers do not.
				discards--;
			} else {
				// "wait", or "scores" when it is not the stop, just lets 10 frames run.
				s.frames(10);
			}
		}
	}

	/** What the player can do now: answer OK, the scorecard, wait, pass, draw or discard (or knock). */
	static String now(final GinRummyGame game) {
		return Screen.onEngine(new Callable<String>() {
			public String call() {
				GameScene scene = game.getGameScene();
				// Order matters: an OK dialog wins over everything, then a scorecard, so a dialog
				// shown over the scorecard reads "OK".
				if (find(Director.getKeyWindow(), "OK"))
					return "OK";
				if (Screen.find(Director.getKeyWindow(), ScoresView.class) != null)
					return "scores";
				// While canSkip is set the scene is running something a tap could skip, so the
				// player is treated as waiting.
				if (game.currentPlayer() != 0 || scene.canSkip)
					return "wait";
				if (game.isPassPhase() && Screen.find(scene, KnockBoxButton.class).isInteractionEnabled())
					return "pass";
				// 10 cards with the draw pile taking taps means a draw is due; 11 cards with the
				// hand taking taps means a discard.
				if (game.getPlayerHand(0).size() == 10 && game.getDrawPile().handNode().isInteractionEnabled())
					return "draw";
				if (game.getPlayerHand(0).size() == 11 && ((View) game.getPlayerHand(0).handNode()).isInteractionEnabled())
					return "discard";
				return "wait";
			}
		});
	}

	private static boolean find(View v, String text) {
		// A view whose dump text matches answers with its own visibility; otherwise only visible
		// children are searched, so a hidden dialog never counts.
		if (text.equals(v.getTextForDump()))
			return v.isVisible();
		for (View c : v.getSubviews())
			if (c.isVisible() && find(c, text))
				return true;
		return false;
	}

	/** Hands, piles, scores and whose turn it is. */
	static String state(final GinRummyGame g) {
		return Screen.onEngine(new Callable<String>() {
			public String call() {
				// Two snapshots are equal only when both hands, both piles, both scores, the hand
				// count, the current player and the pass phase all match.
				return g.getPlayerHand(0).getCards() + "|" + g.getPlayerHand(1).getCards() + "|" + g.getDrawPile().getCards() + "|"
						+ g.getDiscardPile().getCards() + "|" + g.getScore(0) + "," + g.getScore(1) + "|" + g.getHandCount() + "|"
						+ g.currentPlayer() + "|" + g.isPassPhase();
			}
		});
	}
}
