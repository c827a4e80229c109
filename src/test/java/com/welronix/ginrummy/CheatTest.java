/*
 * Robolectric tests of the cheat screen. Nine taps on the About logo followed by Back open
 * CheatScene. Each row's button turns on its static flag and turns the others off, and the next
 * GinRummyGame deal and EasyPlayer's draw choice read those flags. allOff resets every static
 * boolean on CheatScene by reflection after each test, so flags do not carry into later tests.
 */
package com.welronix.ginrummy;

import com.welronix.ginrummy.game.Card;
import com.welronix.ginrummy.game.GinRummyGame;
import com.welronix.ginrummy.game.Hand;
import com.welronix.ginrummy.game.Player;
import com.welronix.ginrummy.game.players.EasyPlayer;
import com.welronix.ginrummy.game.players.HumanPlayer;
import com.welronix.ginrummy.scene.CheatScene;
import com.welronix.ginrummy.scene.GameScene;
import com.welronix.ginrummy.scene.MainScene;
import com.welronix.ui.View;
import com.welronix.ui.control.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Cheats: nine logo taps and Back open them; one flag at a time, read by the deal and the easy computer. */
@RunWith(RobolectricTestRunner.class)
public class CheatTest {
	@After
	public void allOff() throws Exception {
		for (Field f : CheatScene.class.getDeclaredFields())
			if (f.getType() == boolean.class && Modifier.isStatic(f.getModifiers())) {
				f.setAccessible(true);
				f.setBoolean(null, false);
			}
	}

	@Test
	public void nineLogoTapsAndBackOpenTheCheatsWhoseFlagDealsTheNextGame() throws Exception {
		Screen s = Screen.launch(false);
		View logo = s.aboutLogo();
		for (int i = 0; i < 9; i++)
			s.tap(logo);
		s.back();
		s.frames(60);
		assertTrue(s.scene() instanceof CheatScene);
		SettingsTest.shot("cheats");
		// Lose Hands is tapped, then Win Hands; afterwards only Win Hands is on.
		s.tap(row(s, "Lose Hands"));
		s.tap(row(s, "Win Hands"));
		assertTrue(CheatScene.isWinHandsOn());
		assertFalse(CheatScene.isLoseHandsOn());
		s.back();
		s.frames(60);
		s.back();
		s.frames(60);
		assertTrue(s.scene() instanceof MainScene);
		s.tap("Play");
		s.tap("No");
		s.frames(120);
		assertTrue(s.scene() instanceof GameScene);
		// With Win Hands on, the human is dealt ids 0 to 9.
		assertEquals("0 1 2 3 4 5 6 7 8 9", ids(s.app.getCurrentGame().getPlayer(0).getHand()));
	}

	/** For each row (Reset last): the flags then on, and the deal: human hand / computer hand ("*": random) / draw pile. */
	@Test
	public void eachRowTurnsOnlyItsFlagOnAndTheDealFollowsIt() throws Exception {
		Screen.launch(false);
		// Tags 1 to 11 match the flags in the order of the on array below; 20 is Reset, which
		// leaves every flag off.
		int[] tags = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 20 };
		String[] expected = {
			"10000000000 0 1 2 3 4 5 6 7 8 9/0 10 11 12 14 26 27 28 40 41/32",
			"01000000000 0 10 11 12 14 26 27 28 40 41/0 1 2 3 4 5 6 7 8 9/32",
			"00100000000 0 1 2 13 14 15 26 27 28 39/8 9 11 12 21 22 24 25 36 49/31",
			"00010000000 8 9 11 12 21 22 24 25 36 49/0 1 2 13 14 15 26 27 28 39/31",
			"00001000000 */*/3",
			"00000100000 0 1 2 3 4 5 6 7 8 9/10 12 14 20 21 26 27 28 40 41/31",
			"00000010000 0 1 2 3 4 5 6 7 8 9/10 11 12 13 14 15 16 17 18 19/31",
			"00000001000 0 2 9 10 11 12 22 35 38 51/*/31",
			"00000000100 0 1 4 10 12 13 25 26 36 38/*/31",
			"00000000010 */*/31",
			"00000000001 */0 1 2 5 14 15 16 31 32 33/*",
			"00000000000 */*/31",
		};
		for (int i = 0; i < tags.length; i++) {
			final int tag = tags[i];
			// A fresh game is dealt for each tag through the private deal method, on the engine
			// thread.
			String dealt = Screen.onEngine(() -> {
				Button b = new Button();
				b.tag = tag;
				new CheatScene().buttonClicked(b);
				boolean[] on = { CheatScene.isWinHandsOn(), CheatScene.isLoseHandsOn(), CheatScene.isWinGameOn(), CheatScene.isLoseGameOn(),
						CheatScene.isVoidHandOn(), CheatScene.isGinLayoffOn(), CheatScene.isGinUndercutOn(), CheatScene.isCheckMeldsOn(),
						CheatScene.isThrashingMeldsOn(), CheatScene.isRulesPopupAlwaysOn(), CheatScene.isComputerDrawDiscardOn() };
				StringBuilder r = new StringBuilder();
				for (boolean o : on)
					r.append(o ? 1 : 0);
				GinRummyGame game = new GinRummyGame(new ArrayList<Player>(Arrays.asList(new HumanPlayer(), new EasyPlayer())), 100, 25, true, true);
				Method deal = GinRummyGame.class.getDeclaredMethod("deal");
				deal.setAccessible(true);
				deal.invoke(game);
				return r + " " + ids(game.getPlayer(0).getHand()) + "/" + ids(game.getPlayer(1).getHand()) + "/" + game.getDrawPile().getCards().size();
			});
			// Each "*" becomes [0-9 ]+, so random hands or counts match any digits.
			assertTrue(dealt + " is not " + expected[i], dealt.matches(expected[i].replace("*", "[0-9 ]+")));
		}
		// Tag 11 turns on the last flag, the computer drawing from the discard. With it on, 20
		// fresh EasyPlayers must each choose the discard pile.
		Method drawsFromDiscard = EasyPlayer.class.getDeclaredMethod("shouldDrawFromDiscard");
		drawsFromDiscard.setAccessible(true);
		Screen.onEngine(() -> {
			Button crash = new Button();
			crash.tag = 11;
			new CheatScene().buttonClicked(crash);
			return null;
		});
		for (int i = 0; i < 20; i++)
			assertTrue((Boolean) drawsFromDiscard.invoke(new EasyPlayer()));
	}

	/** The hand's cards by index (suit * 13 + face - 1), in order. */
	private static String ids(Hand hand) {
		// A TreeSet sorts the ids, so the order of the cards in the hand does not matter. For
		// example, suit 1 face 1 gives 13.
		TreeSet<Integer> ids = new TreeSet<Integer>();
		for (Card c : hand.getCards())
			ids.add(c.suit * 13 + c.face - 1);
		StringBuilder b = new StringBuilder();
		for (int id : ids)
			b.append(b.length() > 0 ? " " : "").append(id);
		return b.toString();
	}

	/** The "Set" button on the row of this caption. */
	private static View row(Screen s, String caption) {
		View label = s.find(caption);
		return Screen.onEngine(() -> {
			for (View v : label.getSuperview().getSubviews())
				if (v instanceof Button && v.getY() == label.getY())
					return v;
			return null;
		});
	}
}
