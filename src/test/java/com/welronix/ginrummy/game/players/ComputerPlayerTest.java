/*
 * Checks the computer player's knock, draw and discard choices at the easy, medium and hard
 * levels. deal() builds a game with the player as player 0 holding a chosen hand, a fixed 20-card
 * draw pile, chosen discard cards and a forced turn count. The tests then call the decision
 * methods directly; piles() must come after a deal(), since it reads that deal's game. setUp seeds
 * the shared random before every test so the 400-trial rates fall in the same ranges on each run.
 */
package com.welronix.ginrummy.game.players;

import com.welronix.ginrummy.Statistics;
import com.welronix.ginrummy.game.Card;
import com.welronix.ginrummy.game.GinRummyGame;
import com.welronix.ginrummy.game.Pile;
import com.welronix.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static com.welronix.ginrummy.game.RulesTest.card;
import static com.welronix.ginrummy.game.RulesTest.cards;
import static com.welronix.ginrummy.game.RulesTest.field;
import static com.welronix.ginrummy.game.RulesTest.game;
import static com.welronix.ginrummy.game.RulesTest.startEngine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The computer's knock, draw and discard decisions by level. */
@RunWith(RobolectricTestRunner.class)
public class ComputerPlayerTest {
	/**
	 * Eight cards in two four-card runs (clubs A-4, diamonds 6-9); tests append two or three more
	 * to make a hand, which is why it ends with a space.
	 */
	private static final String MELDS = "AC 2C 3C 4C 6D 7D 8D 9D "; // two runs
	private GinRummyGame game;

	@Before
	public void setUp() {
		startEngine();
		Random.sharedRandom.setSeed(11);
	}

	/** p (player 0) holds these cards at this turn; top is the discard pile's top card over a 20-card draw pile. */
	private <T extends ComputerPlayer> T deal(T p, String hand, String top, int turn) throws Exception {
		p.setup();
		// deal() is called more than once on the same player, so leftovers from setup() or an
		// earlier deal are cleared first.
		p.getHand().removeAllCards();
		game = game(true, p, hand, new MediumPlayer(), "KS");
		// None of these cards is in any hand the tests deal, so a draw-pile card never melds with
		// a hand by accident.
		game.getDrawPile().addAllCards(cards("2H 3H 5H 6H 8H 9H TH 2D 3D TD JD QD KD 3S 4S 6S 8S TS JS QS"));
		game.getDiscardPile().addAllCards(cards(top));
		// Set by reflection because the knock and discard rules under test change with the turn
		// number.
		field(GinRummyGame.class, "turnCount").setInt(game, turn);
		return p;
	}

	private ArrayList<Pile> piles() {
		return new ArrayList<Pile>(Arrays.asList(game.getDrawPile(), game.getDiscardPile()));
	}

	/**
	 * Fraction of 400 doKnock calls that return true; each call makes a fresh random choice.
	 */
	private static float knockRate(ComputerPlayer p) {
		int n = 0;
		for (int i = 0; i < 400; i++)
			n += p.doKnock() ? 1 : 0;
		return n / 400f;
	}

	@Test
	public void eachLevelReportsItsOwnDifficulty() {
		assertEquals(Statistics.DIFF_EASY, new EasyPlayer().getDifficulty());
		assertEquals(Statistics.DIFF_MEDIUM, new MediumPlayer().getDifficulty());
		assertEquals(Statistics.DIFF_HARD, new HardPlayer().getDifficulty());
	}

	@Test
	public void mediumAndEasyKnockRarelyBeforeTurnFiveThenHalfTheTimeAndAlwaysWithGin() throws Exception {
		for (ComputerPlayer p : new ComputerPlayer[] { new MediumPlayer(), new EasyPlayer() }) {
			// With 2S and 7H the deadwood is 2 + 7 = 9.
			assertTrue(knockRate(deal(p, MELDS + "2S 7H", "QH", 2)) < 0.12f);
			float late = knockRate(deal(p, MELDS + "2S 7H", "QH", 5));
			assertTrue(late > 0.4f && late < 0.6f);
			// 5C extends the clubs run to A-5 and 5D the diamonds run to 5-9, so the deadwood is
			// 0.
			assertEquals(1f, knockRate(deal(p, MELDS + "5D 5C", "QH", 2)), 0); // all melded
		}
	}

	@Test
	public void hardKnocksEarlyThenOnlyWithLowDeadwoodThenOnlyWithGin() throws Exception {
		// Deadwood 9 knocks at turn 3 but not at 7; deadwood 2 + 1 = 3 (2S, AH) knocks at 7 but
		// not at 10; gin still knocks at 12.
		assertTrue(deal(new HardPlayer(), MELDS + "2S 7H", "QH", 3).doKnock());
		assertFalse(deal(new HardPlayer(), MELDS + "2S 7H", "QH", 7).doKnock());
		assertTrue(deal(new HardPlayer(), MELDS + "2S AH", "QH", 7).doKnock());
		assertFalse(deal(new HardPlayer(), MELDS + "2S AH", "QH", 10).doKnock());
		assertTrue(deal(new HardPlayer(), MELDS + "5D 5C", "QH", 12).doKnock());
	}

	@Test
	public void mediumAndHardTakeADiscardThatMeldsElseTheDrawPile() throws Exception {
		for (ComputerPlayer p : new ComputerPlayer[] { new MediumPlayer(), new HardPlayer() }) {
			// JH joins QH and KH into a run, so the discard is taken; in the second deal 5S melds
			// with nothing and the draw pile's top is taken.
			deal(p, MELDS + "QH KH", "JH", 3);
			Card top = game.getDiscardPile().getCards().lastElement();
			assertSame(top, p.drawCard(piles()));
			assertSame(top, p.getLastDrawnCardFromDiscard());
			deal(p, MELDS + "QH KH", "5S", 3);
			// The last element of a pile's card list is its top card.
			assertSame(game.getDrawPile().getCards().lastElement(), p.drawCard(piles()));
			assertNull(p.getLastDrawnCardFromDiscard());
		}
	}

	@Test
	public void mediumThrowsItsHighestCardHardKeepsCardsNearAMeldUntilLate() throws Exception {
		// Deadwood is QH, KH, 9S: medium drops the highest rank, KH; hard keeps the QH-KH pair
		// toward a run and drops 9S, until turn 8, when it drops KH.
		String hand = MELDS + "QH KH 9S";
		MediumPlayer p = deal(new MediumPlayer(), hand, "2H", 0);
		assertSame(card(p, "KH"), p.discard(p.getHand().getCards().getDeadwood()));
		p = deal(new HardPlayer(), hand, "2H", 0);
		assertSame(card(p, "9S"), p.discard(p.getHand().getCards().getDeadwood()));
		p = deal(new HardPlayer(), hand, "2H", 8);
		assertSame(card(p, "KH"), p.discard(p.getHand().getCards().getDeadwood()));
		// defensive: the card beside the discard pile's top card (7S, over 4D) in another suit goes, not one beside the bottom card
		p = deal(new HardPlayer(), MELDS + "5S 7H KH", "7S 4D", 3);
		// Set after deal() so the defensive rule, not the default style, picks the discard.
		p.playStyle = ComputerPlayer.PlayStyle.DEFENSIVE;
		assertSame(card(p, "7H"), p.discard(p.getHand().getCards().getDeadwood()));
	}

	@Test
	public void easyPlaysLikeMediumWithAThirdOfItsChoicesAtRandom() throws Exception {
		EasyPlayer p = deal(new EasyPlayer(), MELDS + "QH KH 9S", "JH", 3);
		int highest = 0, nine = 0, takes = 0, uselessTakes = 0;
		// 400 decisions on the same deal: medium would always throw KH and always take JH.
		for (int i = 0; i < 400; i++) {
			Card c = p.discard(p.getHand().getCards().getDeadwood());
			highest += c == card(p, "KH") ? 1 : 0;
			nine += c == card(p, "9S") ? 1 : 0;
			takes += p.shouldDrawFromDiscard() ? 1 : 0;
		}
		// KH in 261 to 349 of 400 and 9S more than 15 times, so random picks show up without
		// replacing the medium choice.
		assertTrue(highest > 260 && highest < 350 && nine > 15);
		assertTrue(takes > 290 && takes < 370);
		deal(p, MELDS + "QH KH 9S", "5S", 3);
		for (int i = 0; i < 400; i++)
			uselessTakes += p.shouldDrawFromDiscard() ? 1 : 0;
		// 5S melds with nothing, so medium would never take it; between 31 and 109 of 400 takes
		// come from the random share.
		assertTrue(uselessTakes > 30 && uselessTakes < 110);
	}
}
