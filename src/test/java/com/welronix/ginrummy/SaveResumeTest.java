package com.welronix.ginrummy;

import com.welronix.ginrummy.game.Card;
import com.welronix.ginrummy.game.GinRummyGame;
import com.welronix.ginrummy.scene.GameScene;
import com.welronix.ginrummy.scene.MainScene;
import com.welronix.ui.Director;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

import static com.welronix.ginrummy.PauseTest.play;
import static com.welronix.ginrummy.PauseTest.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A game in progress survives leaving and restarting the app, and goes on where it was. */
@RunWith(RobolectricTestRunner.class)
public class SaveResumeTest {
	private Screen s;

	@Test
	public void aGameLeftInThePassOrDiscardPhaseGoesOnAfterARestart() throws Exception {
		s = Screen.launch(false);
		GinRummyGame game = PauseTest.begin(s, 21);
		// Left at the human's first move: a pass, unless the computer took the up-card
		game = restartAndResume(game, play(s, game, 0, "pass draw"));
		play(s, game, 2, "draw");
		s.tap(game.getDrawPile().handNode());
		play(s, game, 0, "discard");
		final GinRummyGame loaded = restartAndResume(game, "discard");
		s.frames(30);
		Director.writeScreenshot(new File("target/resumed-game.png"));
		// Plays on: the discarded card is the discard pile's top, and the computer takes its turn
		final Card c = loaded.getPlayerHand(0).getCards().getHighestDeadwood();
		s.discard(c);
		assertTrue(loaded.getDiscardPile().getCards().lastElement() == c);
		assertEquals(10, loaded.getPlayerHand(0).size());
		play(s, loaded, 0, "draw");
		assertEquals(10, loaded.getPlayerHand(1).size());
	}

	/** Leaves the app (it saves), starts it anew and taps Resume: the loaded game is the one left, at now. */
	private GinRummyGame restartAndResume(GinRummyGame game, String now) {
		s.frames(30);
		String before = state(game);
		s = s.restart();
		// The menu offers Resume and New Game, not Play
		assertTrue(s.scene() instanceof MainScene);
		assertNotNull(s.find(Strings.getString("NEW_GAME_STR")));
		assertNull(s.find(Strings.getString("PLAY_STR")));
		final GinRummyGame loaded = s.app.getCurrentGame();
		assertTrue(loaded != game);
		s.tap(Strings.getString("RESUME_STR"));
		s.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Director.getCurrentScene() == loaded.getGameScene();
			}
		}, 300);
		play(s, loaded, 0, now);
		assertEquals(before, state(loaded));
		return loaded;
	}

	@Test
	public void aGameLeftBetweenHandsResumesIntoTheNextHand() {
		Screen.setPreference("win_score", "500");
		s = Screen.launch(false);
		GinRummyGame game = PauseTest.begin(s, 4);
		play(s, game, 0, "scores");
		assertNotNull(s.find("Continue"));
		int hands = game.getPlayer(0).getHandsPlayed(), score0 = game.getScore(0), score1 = game.getScore(1);
		s = s.restart();
		// New Game asks first; No keeps the saved game
		s.tap(Strings.getString("NEW_GAME_STR"));
		assertNotNull(s.find(Strings.getString("FORFEIT_PROMPT")));
		s.tap("No");
		s.frames(30);
		final GinRummyGame loaded = s.app.getCurrentGame();
		assertNotNull(loaded);
		s.tap(Strings.getString("RESUME_STR"));
		s.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Director.getCurrentScene() instanceof GameScene && loaded.currentPlayer() != -1;
			}
		}, 600);
		assertEquals(hands, loaded.getPlayer(0).getHandsPlayed());
		assertEquals(hands, loaded.getHandCount());
		assertEquals(score0, loaded.getScore(0));
		assertEquals(score1, loaded.getScore(1));
		assertEquals(10, loaded.getPlayerHand(0).size());
		assertEquals(10, loaded.getPlayerHand(1).size());
		assertEquals(31, loaded.getDrawPile().size());
		assertEquals(1, loaded.getDiscardPile().size());
		// The next hand is played as usual, and the pause scorecard opens in it
		play(s, loaded, 1, "wait");
		s.tap("Pause");
		s.frames(40);
		assertNotNull(s.find("Resume"));
	}
}
