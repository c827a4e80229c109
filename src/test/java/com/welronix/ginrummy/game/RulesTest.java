package com.welronix.ginrummy.game;

import com.welronix.ginrummy.game.players.MediumPlayer;
import com.welronix.system.ConcreteApplication;
import com.welronix.ui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the game rests on: melds and deadwood, hand scores, end-of-game bonuses, knocking. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/** The engine and its images, as the cards and hands need them. */
	public static void startEngine() {
		Robolectric.buildActivity(ConcreteApplication.class).setup();
		Image.initStatics();
	}

	/** Cards named rank (A 2..9 T J Q K) and suit (H D S C), e.g. "AS TD KC". */
	public static CardVector cards(String names) {
		CardVector v = new CardVector();
		for (String n : names.split(" "))
			v.add(new Card("HDSC".indexOf(n.charAt(1)) * 13 + "A23456789TJQK".indexOf(n.charAt(0))));
		return v;
	}

	public static Card card(Player p, String name) {
		return p.getHand().getCards().get(p.getHand().getCards().indexOf(cards(name).get(0)));
	}

	/** A new game between two computer players with these cards; player 0 is the current player (the knocker). */
	public static GinRummyGame game(boolean knocking, Player a, String aCards, Player b, String bCards) {
		GinRummyGame game = new GinRummyGame(new ArrayList<Player>(Arrays.asList(a, b)), 100, 25, knocking, true);
		a.gameStart(game);
		b.gameStart(game);
		a.addAllCards(cards(aCards));
		b.addAllCards(cards(bCards));
		return game;
	}

	@Before
	public void setUp() {
		startEngine();
	}

	private static Hand hand(String names) {
		Hand h = new Hand();
		h.addAllCards(cards(names));
		return h;
	}

	@Test
	public void meldSearchKeepsTheCombinationWithTheLeastDeadwood() {
		// 7H is in the set of sevens and in the run 7H 8H 9H: the run and the three other sevens leave only KC
		Hand h = hand("AS 2S 3S 7H 7D 7S 7C 8H 9H KC");
		assertEquals(3, h.melds().size());
		assertEquals(10, h.getDeadwoodValue());
		assertEquals(1, h.getDeadwoodCount());
		assertFalse(h.isMelded(cards("KC").get(0)));
		// 8H is in the run 5H..8H and the set of eights: run 5H 6H 7H and the eights leave only 2C
		h = hand("5H 6H 7H 8H 8D 8S 2C");
		assertEquals(2, h.getDeadwoodValue());
		assertEquals(1, h.getDeadwoodCount());
		// no meld: every card counts, face cards 10
		h = hand("KH QD 9S AC");
		assertEquals(30, h.getDeadwoodValue());
		assertEquals(4, h.getDeadwoodCount());
	}

	/** The knocker's (player 0's, holding 11 cards) and the defender's hand scores. */
	private static int[] scores(String knocker, String defender) {
		MediumPlayer k = new MediumPlayer(), d = new MediumPlayer();
		game(true, k, knocker, d, defender);
		return new int[] { k.countHandScore(d), d.countHandScore(k) };
	}

	@Test
	public void handScoresForKnockGinBigGinUndercutAndLayoffs() throws Exception {
		String defender = "5D 5S 5H 7D 8D 9D 4S QC KH 6C"; // deadwood 30; 4S and QC lay off on the knocker's runs
		// knock: deadwood 2H + KD, the highest (KD) is discarded: 2 against 30 - 14 laid off
		assertArrayEquals(new int[] { 14, 0 }, scores("AS 2S 3S 4H 4D 4C 9C TC JC 2H KD", defender));
		MediumPlayer k = new MediumPlayer(), d = new MediumPlayer();
		game(true, k, "AS 2S 3S 4H 4D 4C 9C TC JC 2H KD", d, defender);
		d.countHandScore(k);
		assertEquals(new HashSet<Card>(Arrays.asList(card(d, "4S"), card(d, "QC"))), d.getLayoffs().keySet());
		// a game without layoffs: the defender's 30 stands whole for both players, 30 - 2
		k = new MediumPlayer();
		d = new MediumPlayer();
		field(GinRummyGame.class, "layoffs").setBoolean(game(true, k, "AS 2S 3S 4H 4D 4C 9C TC JC 2H KD", d, defender), false);
		assertArrayEquals(new int[] { 28, 0 }, new int[] { k.countHandScore(d), d.countHandScore(k) });
		// gin (the one deadwood card is discarded): 25 + 30, no layoffs on gin
		assertArrayEquals(new int[] { 55, 0 }, scores("AS 2S 3S 4H 4D 4C 9C TC JC QC 8H", defender));
		// big gin (all 11 melded): 31 + 30
		assertArrayEquals(new int[] { 61, 0 }, scores("AS 2S 3S 4H 4D 4C 9C TC JC QC KC", defender));
		// undercut: knocker 8H (KD discarded) against the defender's 3: 25 + 5; a tie is an undercut too
		assertArrayEquals(new int[] { 0, 30 }, scores("AS 2S 3S 4H 4D 4C 7C 8C 9C 8H KD", "5D 5S 5H 7D 8D 9D JH QH KH 3C"));
		assertArrayEquals(new int[] { 0, 25 }, scores("AS 2S 3S 4H 4D 4C 7C 8C 9C 8H KD", "5D 5S 5H 7D 8D 9D JH QH KH 8S"));
	}

	@Test
	public void knockingNeedsTenOrLessAfterTheDiscardOrGinWhenKnockingIsOff() {
		String melds = "4H 4D 4C 7C 8C 9C ";
		assertTrue(knocker(true, melds + "AD AH 3S 5D KD").canKnock()); // 20 - 10
		assertFalse(knocker(true, melds + "AD 2H 3S 5D KD").canKnock()); // 21 - 10
		assertFalse(knocker(false, "AS 2S 3S " + melds + "9H 2D").canKnock());
		assertTrue(knocker(false, "AS 2S 3S " + melds + "TC 2D").canKnock());
	}

	private static Player knocker(boolean knocking, String cards) {
		MediumPlayer k = new MediumPlayer();
		game(knocking, k, cards, new MediumPlayer(), "KH");
		return k;
	}

	/** Ends a game to 100 whose hands scored these points (player 0, player 1 for each hand); gives the winner and shutout. */
	private static GinRummyGame endGame(boolean[] result, int... points) throws Exception {
		GinRummyGame game = game(true, new MediumPlayer(), "KH", new MediumPlayer(), "KD");
		game.setGameOverListener(new GinRummyGame.GameOverListener() {
			public void gameOver(boolean isPlayerTheWinner, boolean isShutout) {
				result[0] = isPlayerTheWinner;
				result[1] = isShutout;
			}
		});
		int[] scores = (int[]) field(GinRummyGame.class, "scores").get(game);
		for (int i = 0; i < points.length; i++) {
			field(Player.class, "score").setInt(game.getPlayer(i % 2), points[i]);
			scores[i % 2] += points[i];
			if (i < points.length - 2)
				game.getPlayer(i % 2).roundEnd();
		}
		field(GinRummyGame.class, "handCount").setInt(game, points.length / 2 - 1);
		Method end = GinRummyGame.class.getDeclaredMethod("endGame");
		end.setAccessible(true);
		end.invoke(game);
		return game;
	}

	public static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	@Test
	public void gameEndAddsGameLineAndShutoutBonusesForTheWinner() throws Exception {
		boolean[] result = new boolean[2];
		// player 0 won every hand: shutout doubles 110, then 100 game and 3 x 20 line bonus
		GinRummyGame g = endGame(result, 20, 0, 30, 0, 60, 0);
		assertEquals(380, g.getTotalScore(0));
		assertEquals(110, g.getShutoutBonus(0));
		assertEquals(100, g.getGameBonus(0));
		assertEquals(60, g.getLineBonus(0));
		assertEquals(0, g.getTotalScore(1));
		assertEquals("[true, true]", Arrays.toString(result));
		// the computer wins two hands of three: each player gets 20 a hand won, only the winner 100
		g = endGame(result, 0, 40, 25, 0, 0, 70);
		assertEquals(250, g.getTotalScore(1));
		assertEquals(45, g.getTotalScore(0));
		assertEquals(0, g.getGameBonus(0) + g.getShutoutBonus(0) + g.getShutoutBonus(1));
		assertEquals("[false, false]", Arrays.toString(result));
		// a tied hand counts for nobody, so winning the other is no shutout
		g = endGame(result, 0, 0, 0, 110);
		assertEquals(230, g.getTotalScore(1));
		assertEquals(Arrays.asList(-1, 1), g.getLineBonus());
		assertEquals("[false, false]", Arrays.toString(result));
	}
}
