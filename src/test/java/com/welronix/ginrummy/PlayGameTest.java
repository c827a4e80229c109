/*
 * Plays hands and whole games against the computer through taps, drags and raw touch events, then
 * checks the scorecard, statistics, saved data and analytics events. begin seeds the shared
 * random, launches, optionally answers the tutorial prompt, waits for the deal that can be skipped
 * and taps it away, storing the screen, scene and game in the fields. whatNow reads the key window
 * and the game on the engine thread and names the next action; next calls it through
 * Screen.onEngine, and waitUntil polls it. Each test loops on or waits for these words and taps
 * what they ask for.
 */
package com.welronix.ginrummy;

import android.view.MotionEvent;

import com.welronix.ginrummy.game.Card;
import com.welronix.ginrummy.game.GinRummyGame;
import com.welronix.ginrummy.node.KnockBoxButton;
import com.welronix.ginrummy.scene.CheatScene;
import com.welronix.ginrummy.scene.GameScene;
import com.welronix.ginrummy.scene.LayoutView;
import com.welronix.ginrummy.scene.MainScene;
import com.welronix.ginrummy.scene.ScoresView;
import com.welronix.system.Preferences;
import com.welronix.system.analytics.Analytics;
import com.welronix.system.saving.Store;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.view.Label;
import com.welronix.util.Point;
import com.welronix.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Games played with taps and drags on the screen against the computer; their analytics events. */
@RunWith(RobolectricTestRunner.class)
public class PlayGameTest {
	/**
	 * Set by begin and read by whatNow, knockButton and the tests, so each test calls begin before
	 * anything else.
	 */
	private Screen screen;
	private GameScene scene;
	private GinRummyGame game;

	/** A scorecard left showing by an earlier test in this JVM would keep the scorecards from opening. */
	@Before
	public void noScorecardLeftShowing() throws Exception {
		Field showing = ScoresView.class.getDeclaredField("isShowing");
		showing.setAccessible(true);
		showing.setBoolean(null, false);
	}

		/** Play (answering the tutorial prompt No), then a tap that skips the deal. */
	private void begin(long seed, boolean answerTutorial) {
		// The seed is set before launch, ahead of the deal the test then plays.
		Random.sharedRandom.setSeed(seed);
		screen = Screen.launch(false);
		screen.tap("Play");
		if (answerTutorial)
			screen.tap("No");
		screen.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Director.getCurrentScene() instanceof GameScene && ((GameScene) Director.getCurrentScene()).canSkip;
			}
		}, 600);
		scene = (GameScene) screen.scene();
		game = scene.getGame();
		assertTrue(game == screen.app.getCurrentGame());
		// A tap while canSkip is set ends the deal's animation at once.
		screen.tapAt(320, 120);
		assertFalse("a tap skips the deal", scene.canSkip);
	}

	@Test
	public void aGameIsPlayedToItsEndWithTapsAndDrags() throws Exception {
		// A target of 50 points keeps the game to few hands.
		Screen.setPreference("win_score", "50");
		// Counters taken now, so the checks below look only at what this game added.
		int gamesBefore = Statistics.gamesCompleted, handsBefore = Statistics.handsCompleted;
		int eventsBefore = Analytics.getEvents().size();
		begin(7, true);
		int continues = 0;
		String next;
		for (int step = 0; !(next = next()).equals("end"); step++) {
			// More than 1000 steps without "end" fails the test.
			assertTrue("game did not end", step < 1000);
			if (next.equals("draw")) {
				screen.tap(game.getDrawPile().handNode());
			} else if (next.equals("button")) {
				screen.tap(knockButton());
			} else if (next.equals("discard")) {
				screen.frames(30);
				// Only one screenshot, during the first hand.
				if (continues == 0)
					Director.writeScreenshot(new File("target/play-midhand.png"));
				screen.discard(Screen.onEngine(new Callable<Card>() {
					public Card call() {
						return game.getPlayerHand(0).getCards().getHighestDeadwood();
					}
				}));
			} else if (next.equals("skip")) {
				screen.tapAt(320, 40);
				assertFalse("a tap skips the hand's end", scene.canSkip);
			} else if (next.equals("OK") || next.equals("Continue")) {
				// Each Continue starts one more hand, so hands played must come out as continues +
				// 1.
				continues += next.equals("Continue") ? 1 : 0;
				screen.frames(40);
				screen.tap(next);
				final String answered = next;
				// Waits until the word changes, so the same dialog is not answered twice.
				screen.waitFor(new Callable<Boolean>() {
					public Boolean call() {
						return !whatNow().equals(answered);
					}
				}, 300);
			} else {
				screen.frames(10);
			}
		}
		// The EndGame scorecard: its hands and totals (with the game, line and shutout bonuses) are the game's
		final LayoutView scores = (LayoutView) Screen.find(Director.getKeyWindow(), ScoresView.class);
		// Polls until both footer totals read as the game's total scores, up to 1500 checks.
		screen.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				LayoutView footer = scores.getLayoutView("Footer");
				return text(footer.getView("Player0Total")).equals("" + game.getTotalScore(0))
						&& text(footer.getView("Player1Total")).equals("" + game.getTotalScore(1));
			}
		}, 1500);
		Director.writeScreenshot(new File("target/play-endgame.png"));
		int hands = game.getPlayer(0).getHandsPlayed();
		assertEquals(continues + 1, hands);
		ArrayList<String> texts = new ArrayList<String>();
		collectTexts(scores, texts);
		// Only the game's winner gets a game bonus, so the player with a non-zero bonus is the
		// winner.
		int winner = game.getGameBonus(0) != 0 ? 0 : 1, loser = 1 - winner;
		assertTrue(game.getScore(winner) >= 50 && game.getScore(loser) < 50);
		assertEquals(100, game.getGameBonus(winner));
		assertEquals(0, game.getGameBonus(loser));
		int total = 0, handsWon = 0;
		for (int i = 0; i < hands; i++) {
			// Each hand's score for both players must show somewhere on the scorecard.
			int mine = game.getPlayer(winner).getScoreForHand(i), other = game.getPlayer(loser).getScoreForHand(i);
			total += mine;
			handsWon += mine > other ? 1 : 0;
			assertTrue(texts.contains("" + game.getPlayer(0).getScoreForHand(i)));
			assertTrue(texts.contains("" + game.getPlayer(1).getScoreForHand(i)));
		}
		assertEquals(total, game.getScore(winner));
		boolean shutout = handsWon == hands;
		// The line bonus is 20 points per hand won.
		assertEquals(handsWon * 20, game.getLineBonus(winner));
		// A shutout doubles the hand points: 60 points over 3 hands, all won, gives 60*2+100+60 =
		// 280; winning 2 of them gives 60+100+40 = 200.
		assertEquals(shutout ? total * 2 + 100 + handsWon * 20 : total + 100 + handsWon * 20, game.getTotalScore(winner));
		assertTrue(texts.contains(Strings.getString("GAME_TO_STR") + 50));
		screen.tap("Menu");
		screen.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Director.getCurrentScene() instanceof MainScene && !ScoresView.isShowing();
			}
		}, 600);
		screen.frames(60);
		assertTrue(screen.find("Play") != null);

		// Recorded and saved: the game is over, so nothing is left to resume
		assertNull(screen.app.getCurrentGame());
		// An empty "savedGame" record means Resume has nothing to load.
		assertEquals(0, Store.readData("savedGame").length);
		assertEquals(gamesBefore + 1, Statistics.gamesCompleted);
		assertEquals(handsBefore + hands, Statistics.handsCompleted);
		int highTotal = Statistics.highTotalScore;
		// Reset then load reads the statistics back from storage, showing the new counts were
		// saved.
		Statistics.reset();
		Statistics.load();
		assertEquals(gamesBefore + 1, Statistics.gamesCompleted);
		assertEquals(highTotal, Statistics.highTotalScore);
		assertTrue(highTotal >= game.getTotalScore(0));

		// the analytics events
		ArrayList<String> events = new ArrayList<String>();
		// Only events logged since the test began are counted.
		for (Analytics.Event e : Analytics.getEvents().subList(eventsBefore, Analytics.getEvents().size()))
			events.add(e.name);
		assertEquals(1, count(events, "Game Started"));
		assertEquals(hands, count(events, "Hand Started"));
		assertEquals(hands, count(events, "Hand Completed"));
		assertEquals(1, count(events, "Game Completed"));
	}

	@Test
	public void theCardTakenFromTheDiscardPileStaysAndAMeldCardGoesOnlyWhenConfirmed() {
		Screen.setPreference("DidShowTutorialPrompt", "true");
		begin(3, false);
		screen.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return game.currentPlayer() == 0 && game.getDiscardPile().handNode().isInteractionEnabled();
			}
		}, 1200);
		// The discard pile's top card, the one the tap below takes.
		final Card taken = game.getDiscardPile().getCards().lastElement();
		screen.tap(game.getDiscardPile().handNode());
		screen.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// After taking the card the player either discards or is offered the knock button.
				return whatNow().equals("discard") || whatNow().equals("button");
			}
		}, 300);
		final Card melded = Screen.onEngine(new Callable<Card>() {
			public Card call() {
				// Finds a card in a meld other than the one just taken; null if the hand has none,
				// which the assertion below rejects.
				for (Card c : game.getPlayerHand(0).getCards())
					if (c != taken && c.meld != Card.NO_MELD)
						return c;
				return null;
			}
		});
		assertTrue(melded != null);
		// Once: the rule dialog; the card stays
		screen.discard(taken);
		screen.tap("OK");
		boolean knockOffered = knockButton().isInteractionEnabled();
		screen.discard(taken);
		assertNull(screen.find("OK"));
		assertTrue(game.getPlayerHand(0).getCards().contains(taken));
		assertEquals("the knock button is back as it was", knockOffered, knockButton().isInteractionEnabled());
		// A card in a meld asks first
		screen.discard(melded);
		assertTrue(screen.find(Strings.getString("DISCARD_CARD_IN_MELD")) != null);
		screen.tap("No");
		screen.frames(30);
		assertEquals(11, game.getPlayerHand(0).size());
		assertEquals(knockOffered, knockButton().isInteractionEnabled());
		screen.discard(melded);
		screen.tap("Yes");
		screen.frames(30);
		assertEquals(10, game.getPlayerHand(0).size());
		assertTrue(game.getDiscardPile().getCards().lastElement() == melded);
		// Showing the rule once stores RuleDiscardFromDiscard, so it is not shown again.
		assertTrue(Preferences.getSharedPreferences().getBoolean("RuleDiscardFromDiscard"));
	}

	@Test
	public void theNonDealerIsAskedFirstAndAHandIsVoidedWhenTheDrawPileRunsLow() throws Exception {
		// The static voidHand switch is reset in finally so other tests deal normally.
		Field voidHand = CheatScene.class.getDeclaredField("voidHand"); // a draw pile of 4 cards
		voidHand.setAccessible(true);
		voidHand.setBoolean(null, true);
		try {
			Screen.setPreference("DidShowTutorialPrompt", "true");
			begin(5, false);
			waitUntil("button");
			assertTrue(game.isPassPhase() && game.currentPlayer() == 0);
			screen.tap(knockButton()); // PASS; the dealer passes too, and the non-dealer draws first, from the draw pile only
			waitUntil("draw");
			assertFalse(game.isPassPhase() || game.getDiscardPile().handNode().isInteractionEnabled());
			screen.tap(game.getDrawPile().handNode());
			waitUntil("discard");
			screen.discard(Screen.onEngine(new Callable<Card>() {
				public Card call() {
					return game.getPlayerHand(0).getCards().getHighestDeadwood();
				}
			}));
			waitUntil("OK");
			assertTrue(screen.find(Strings.getString("HAND_VOID_STR")) != null);
			screen.tap("OK");
			// the next hand: no score, and the other player deals, so the human is asked second
			waitUntil("button");
			assertTrue(game.isPassPhase() && !ScoresView.isShowing());
			// A sum of 0 shows that no player scored and no hand was counted as played.
			assertEquals(0, game.getScore(0) + game.getScore(1) + game.getPlayer(0).getHandsPlayed());
			screen.tap(knockButton());
			screen.frames(30);
			// After the pass the other player, now the non-dealer side, moves first.
			assertTrue(!game.isPassPhase() && game.currentPlayer() == 1);
		} finally {
			voidHand.setBoolean(null, false);
		}
	}

	@Test
	public void aCardLiftedAndLoweredLeavesTheHiddenKnockButtonInert() {
		Screen.setPreference("DidShowTutorialPrompt", "true");
		begin(5, false);
		waitUntil("button");
		screen.tap(knockButton()); // PASS
		waitUntil("draw");
		screen.tap(game.getDrawPile().handNode());
		waitUntil("discard");
		assertTrue(game.getPlayerHand(0).getDeadwoodValue() > 10);
		// The visible point of the card at index 3, where the drag starts.
		Point p = Screen.visiblePoint(game.getPlayerHand(0).cardAt(3));
		touch(MotionEvent.ACTION_DOWN, p.x, p.y);
		for (int i = -10; i <= 10; i++)
			touch(MotionEvent.ACTION_MOVE, p.x, p.y - (10 - Math.abs(i)) * 17); // up past half the card's height, and back
		touch(MotionEvent.ACTION_UP, p.x, p.y);
		screen.frames(30);
		screen.tap(knockButton());
		screen.frames(60);
		// The tap on the hidden knock button changed nothing: the player still has to discard.
		assertEquals("discard", next());
		assertEquals(0, game.getScore(0) + game.getScore(1) + game.getPlayer(0).getHandsPlayed());
		screen.discard(Screen.onEngine(new Callable<Card>() {
			public Card call() {
				return game.getPlayerHand(0).getCards().getHighestDeadwood();
			}
		}));
		// The discard brings the hand back to 10 cards and passes the turn to the computer.
		assertEquals(10, game.getPlayerHand(0).size());
		assertEquals(1, game.currentPlayer());
	}

	@Test
	public void withoutAutoSortACardLiftedAndSlidSidewaysMovesInTheHand() {
		Screen.setPreference("DidShowTutorialPrompt", "true");
		Screen.setPreference("auto_sort", "false");
		begin(5, false);
		waitUntil("button");
		final Card moved = game.getPlayerHand(0).cardAt(1);
		Point p = Screen.visiblePoint(moved);
		touch(MotionEvent.ACTION_DOWN, p.x, p.y);
		for (int i = 1; i <= 10; i++)
			touch(MotionEvent.ACTION_MOVE, p.x + (i > 4 ? (i - 4) * 25 : 0), p.y - Math.min(i, 4) * 10);
		touch(MotionEvent.ACTION_UP, p.x + 150, p.y - 40);
		screen.frames(30);
		assertEquals(10, game.getPlayerHand(0).size());
		// Starting at index 1, the card ends beyond index 3, so the sideways slide moved it within
		// the hand.
		assertTrue(game.getPlayerHand(0).indexOfCard(moved) > 3);
	}

	private void touch(int action, float x, float y) {
		// downTime and eventTime 0 and metaState 0; recycle hands the event back to MotionEvent's
		// pool after dispatch.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		screen.app.dispatchTouchEvent(e);
		e.recycle();
		// Two frames let the engine take in the touch before the next one.
		screen.frames(2);
	}

	private void waitUntil(final String what) {
		screen.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return whatNow().equals(what);
			}
		}, 1200);
	}

	private static int count(ArrayList<String> list, String s) {
		int n = 0;
		for (String e : list)
			n += e.equals(s) ? 1 : 0;
		return n;
	}

	private String next() {
		return Screen.onEngine(new Callable<String>() {
			public String call() {
				return whatNow();
			}
		});
	}

	/** What the player can do now, as the screen shows it (engine thread). */
	private String whatNow() {
		View window = Director.getKeyWindow();
		if (findText(window, "OK"))
			return "OK";
		// With the scorecard showing, Continue means more hands follow; without it the game is
		// over.
		if (ScoresView.isShowing())
			return findText(window, "Continue") ? "Continue" : "end";
		// currentPlayer -1 with canSkip set is the end of a hand that a tap can cut short.
		if (game.currentPlayer() == -1 && scene.canSkip)
			return "skip";
		if (game.currentPlayer() != 0)
			return "wait";
		// An enabled knock button (pass or knock) is checked before the draw pile.
		if (knockButton().isInteractionEnabled())
			return "button";
		if (game.getDrawPile().handNode().isInteractionEnabled())
			return "draw";
		if (game.getPlayerHand(0).size() == 11 && ((View) game.getPlayerHand(0).handNode()).isInteractionEnabled())
			return "discard";
		return "wait";
	}

	private static String text(View label) {
		return ((Label) label).getText().toString();
	}

	private static void collectTexts(View v, ArrayList<String> out) {
		// Hidden views and everything under them are left out.
		if (!v.isVisible())
			return;
		if (v.getTextForDump() != null)
			out.add(v.getTextForDump());
		for (View c : v.getSubviews())
			collectTexts(c, out);
	}

	private static boolean findText(View v, String text) {
		ArrayList<String> texts = new ArrayList<String>();
		collectTexts(v, texts);
		return texts.contains(text);
	}

	private KnockBoxButton knockButton() {
		// The scene's first KnockBoxButton, found afresh on each call.
		return (KnockBoxButton) Screen.find(scene, KnockBoxButton.class);
	}
}
