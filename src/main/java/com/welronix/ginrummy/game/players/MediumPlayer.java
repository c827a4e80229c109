/*
 * Baseline computer opponent: it takes the top discard only when that card makes a run or a set
 * with the hand, and it passes in exactly the opposite case. It knocks with gin, or otherwise by
 * chance, and discards from the allowed cards by rank as set by discardStyle. EasyPlayer and
 * HardPlayer override parts of this.
 */
package com.welronix.ginrummy.game.players;

import com.welronix.ginrummy.game.Card;
import com.welronix.ginrummy.game.CardSorter;
import com.welronix.ginrummy.game.CardVector;
import com.welronix.ginrummy.game.Pile;
import com.welronix.util.Random;

import java.util.ArrayList;

public class MediumPlayer extends ComputerPlayer {
	private final static float KNOCK_LESS_BEFORE_AMOUNT = 0.05f;
	private final static int KNOCK_LESS_BEFORE_LIMIT = 5;
	
	@Override
	protected boolean doPass() {
		return !shouldDrawFromDiscard();
	}
	
	@Override
	protected boolean doKnock() {
		boolean knock = true;
		
		if (hasGin())
			knock = true;
		else if (game.getTurnCount() < KNOCK_LESS_BEFORE_LIMIT)
			knock = Random.sharedRandom.nextFloat() < KNOCK_LESS_BEFORE_AMOUNT;
		else
			knock = Random.sharedRandom.nextBoolean();
		
		return knock;
	}
	
	@Override
	protected Card drawCard(ArrayList<Pile> piles) {
		Card card;
		if (piles.size() > 1) {
			if (shouldDrawFromDiscard()) {
				card = game.getDiscardPile().getCards().lastElement();
				lastDrawnCardFromDiscard = card;
			} else {
				lastDrawnCardFromDiscard = null;
				card = game.getDrawPile().getCards().lastElement();
			}
		} else {
			if (piles.get(0) == game.getDiscardPile())
				lastDrawnCardFromDiscard = piles.get(0).getCards().lastElement();
			else
				lastDrawnCardFromDiscard = null;
			card = piles.get(0).getCards().lastElement();
		}

		return card;
	}
	
	@Override
	protected Card discard(CardVector canDiscard) {		
		// canDiscard is sorted in place, so the caller's vector is reordered; with HIGH, which
		// setup sets, the highest rank goes.
		canDiscard.sortBy(CardSorter.byRank());
		if (discardStyle == DiscardStyle.HIGH) {
			return canDiscard.lastElement();
		} else {
			return canDiscard.firstElement();
		}
	}
	
	@Override
	public void setup() {
		super.setup();
		drawStyle = DrawStyle.RUNS;
		discardStyle = DiscardStyle.HIGH;
	}
	
	protected boolean shouldDrawFromDiscard() {
		boolean draw;
		Card card = game.getDiscardPile().getCards().lastElement();

		// Only the full hand is tested, not deadwood alone, so a card extending an existing meld
		// also counts.
		if (hand.getCards().willMakeRun(card) || hand.getCards().willMakeSet(card)) {
			draw = true;
		} else {
			draw = false;
		}

		return draw;
	}
}
