/*
 * Stronger opponent that layers turn-count knock limits and probability-weighted meld estimates
 * over MediumPlayer. The draw decision and the aggressive discard score deadwood cards by how
 * likely they are to join a set or run. That likelihood is estimated from the cardsLeft pool and
 * the draw pile size, and the score is written into each card's meldWeight. playStyle is reset to
 * AGGRESSIVE at setup and at each round start, and it selects which knock, draw and discard rules
 * apply.
 */
package com.welronix.ginrummy.game.players;

import com.welronix.ginrummy.game.Card;
import com.welronix.ginrummy.game.CardFilter;
import com.welronix.ginrummy.game.CardSorter;
import com.welronix.ginrummy.game.CardVector;
import com.welronix.ginrummy.game.Pile;

import java.util.ArrayList;

public class HardPlayer extends MediumPlayer {
	/**
	 * Turn count from which discard may fall back to simply throwing the highest-ranked card.
	 */
	private static final int HALF_DECK = 8;
	private static final int KNOCK_LIMIT_3 = 12;
	/**
	 * Each KNOCK_LIMIT_n is a turn bound paired in doKnock with a deadwood bound of n.
	 */
	private static final int KNOCK_LIMIT_5 = 10;
	private static final int KNOCK_LIMIT_7 = 8;
	private static final int KNOCK_LIMIT_10 = 6;
	
	@Override
	protected boolean doPass() {
		return !shouldDrawFromDiscard();
	}
	
	@Override
	protected boolean doKnock() {
		boolean knock = false;
		if (playStyle == PlayStyle.AGGRESSIVE) {
			// Aggressive example: on turn 8 with deadwood 4 it knocks (8 < 10 and 4 < 5); on turn
			// 8 with deadwood 6 it does not, unless it has gin.
			if (game.getTurnCount() < KNOCK_LIMIT_10 
					|| (game.getTurnCount() < KNOCK_LIMIT_5 && getDeadwoodValue() < 5) 
					|| hasGin())
				knock = true;
		} else {
			// Defensive adds looser pairs: turn 7 with deadwood 6 knocks through the 8/7 pair, and
			// turn 11 with deadwood 2 knocks through the 12/3 pair.
			if (game.getTurnCount() < KNOCK_LIMIT_10
					|| (game.getTurnCount() < KNOCK_LIMIT_7 && getDeadwoodValue() < 7)
					|| (game.getTurnCount() < KNOCK_LIMIT_5 && getDeadwoodValue() < 5)
					|| (game.getTurnCount() < KNOCK_LIMIT_3 && getDeadwoodValue() < 3)
					|| hasGin())
				knock = true;
		}
		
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
			// With only one pile offered there is no choice; only whether it is the discard pile
			// decides if lastDrawnCardFromDiscard is recorded.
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
		Card card;
		// Example: on turn 9 with deadwood 14 the highest-ranked card is thrown; on turn 9 with
		// deadwood 8 the style-specific choice is used.
		if (canDiscard.size() == 1)
			card = canDiscard.firstElement();
		else if (game.getTurnCount() >= HALF_DECK
				&& (game.getTurnCount() <= KNOCK_LIMIT_10
						|| getDeadwoodValue() > 10)) {
			canDiscard.sortBy(CardSorter.byRank());
			card = canDiscard.lastElement();
		} else if (playStyle == PlayStyle.AGGRESSIVE) {
			card = getAggressivelyWeightedCard(canDiscard,
					hand.getCards().getDeadwood());
		} else
			card = getDefensivelyWeightedCard(canDiscard);
		return card;
	}
	
	@Override
	public void setup() {
		super.setup();
		playStyle = PlayStyle.AGGRESSIVE;
	}
	
	@Override
	protected void roundBegin() {
		playStyle = PlayStyle.AGGRESSIVE;
	}
	
	@Override
	protected boolean shouldDrawFromDiscard() {
		boolean draw = false;
		Card card = game.getDiscardPile().getCards().lastElement();
		if (playStyle == PlayStyle.AGGRESSIVE) {
			// The top discard is taken if it already forms a meld with deadwood, or else if the
			// style's weighted estimate favours it.
			if (hand.getCards().getDeadwood().canMakeMeld(card) || getAggressivelyWeightedMeldPossible(card)) {
				draw = true;
			}
		} else {
			if (hand.getCards().getDeadwood().canMakeMeld(card) || getDefensivelyWeightedMeldPossible(card)) {
				draw = true;
			}
		}
		
		return draw;
	}
	
	private boolean getAggressivelyWeightedMeldPossible(Card card) {
		boolean possible = false;
		
		CardVector mine = hand.getCards();
		CardVector deadwood = mine.getDeadwood();
		CardVector cardsLeft = this.cardsLeft;
		
		if (deadwood.size() != 0) {
			// The meld check pools the whole hand, not just deadwood, with cardsLeft.
			if (meldStillPossible(card, mine, cardsLeft)) {
				CardVector wouldBeHand = new CardVector();
				wouldBeHand.addAll(deadwood);
				wouldBeHand.add(card);
				// Weights are computed over deadwood plus the candidate, so the candidate is
				// scored in the context it would join.
				assignAggressiveWeight(wouldBeHand);
						
				deadwood.sortBy(new CardSorter.MeldWeightSorter());
				// The candidate must outscore the first card after MeldWeightSorter and twice the
				// one-card-out chance; with 20 cards in the draw pile that floor is 0.1.
				possible = card.meldWeight > Math.max(deadwood.firstElement().meldWeight, 2.0f*currentOneCardOutChance());
			}
		}
		
		return possible;
	}
		
	private Card getAggressivelyWeightedCard(CardVector canDiscard, CardVector deadwood) {
		// Only deadwood cards are weighted, but selection below runs over canDiscard, ordered by
		// meldWeight.
		assignAggressiveWeight(deadwood);
		
		CardVector filtered;
		deadwood = canDiscard;
		deadwood.sortBy(new CardSorter.MeldWeightSorter());
		CardFilter.MeldWeightFilter filter = new CardFilter.MeldWeightFilter(deadwood.firstElement().meldWeight);
		// The filter is built from the first sorted card's weight; if more than one card passes,
		// the one last after ValueSorter is discarded.
		filtered = deadwood.filter(filter);
		
		if (filtered.size() > 1) {
			filtered.sortBy(new CardSorter.ValueSorter());
			return filtered.lastElement();
		} else {
			return filtered.firstElement();
		}
	}

	private boolean getDefensivelyWeightedMeldPossible(Card card) {
		CardVector mine = hand.getCards();
		CardVector deadwood = mine.getDeadwood();
		CardVector cardsLeft = this.cardsLeft;
		
		// Only cards of value below 6 qualify, so a defensive player takes low cards it might
		// meld.
		return meldStillPossible(card, deadwood, cardsLeft) && card.value < 6;
	}
	

	private Card getDefensivelyWeightedCard(CardVector canDiscard) {
		if (game.getDiscardPile().getCards().size() > 0) {
			// The pile's last element is its top card, as in the draw methods.
			Card topCard = game.getDiscardPile().getCards().lastElement();
			// Example: with a 7 on top, discardable cards with faces in the 6 to 8 range are kept,
			// and then those of the top card's suit are removed.
			CardVector inRange = canDiscard.filter(new CardFilter.RangeFilter(topCard.face-1, topCard.face+1));
			
			inRange.filterInPlace(new CardFilter.OppositeFilter(CardFilter.SuitFilter.FilterBySuit(topCard.suit)));
			
			if (inRange.size() > 0)
				return inRange.lastElement();
		}
		// With no such card, or an empty discard pile, the highest-value card is discarded.
		canDiscard.sortBy(new CardSorter.ValueSorter());
		return canDiscard.lastElement();
	}
	
	private void assignAggressiveWeight(CardVector cards) {
		for (Card deadwoodCard : cards) {
			// Each card is weighed against the whole vector, including itself, so faceCount in the
			// weight counts the card too.
			deadwoodCard.meldWeight = calcAggressiveMeldingWeight(deadwoodCard, cards);
		}
	}
	
	private boolean meldStillPossible(Card card, CardVector deadwoodCards, CardVector cardsLeft) {
		CardVector tmp = new CardVector();
		tmp.addAll(deadwoodCards);
		tmp.addAll(cardsLeft);
		tmp.add(card);
		
		// The candidate is added to the pool so the set and run tests can find a meld containing
		// it.
		return CardVector.isInSet(tmp, card) || CardVector.isInRun(tmp, card);
	}
	
	private float calcAggressiveMeldingWeight(Card card, CardVector deadwood) {
		float meldWeight = 0;
		CardVector cardsLeft = this.cardsLeft;
		
		int numLeft = cardsLeft.faceCount(card.face);

		// Set checker
		if (deadwood.faceCount(card.face) > 1) {
			// deadwood already holds this card, so a faceCount over 1 means a pair; each matching
			// card left adds a one-more chance, and exactly 2 left also adds a two-more chance.
			meldWeight += numLeft*getFaceWeightForOneMore(card);
			if (numLeft == 2)
				meldWeight += getFaceWeightForTwoMore(card);
		} else if (numLeft >= 2) {
			// A single card needs two more of its face, so it scores only when at least 2 remain.
			meldWeight += numLeft*getFaceWeightForTwoMore(card);
		}

		// Run checker
		if (canStartRun(card, deadwood, cardsLeft)) {
			// When cardsLeft alone can also start a run with the card, the two-more weight is
			// used; otherwise the one-more weight is used. The middle and end checks below work
			// the same way.
			if (cardsLeft.startOfRun(card))
				meldWeight += getFaceWeightForTwoMore(card);
			else
				meldWeight += getFaceWeightForOneMore(card);
		}
		if (canMidRun(card, deadwood, cardsLeft)) {
			if (cardsLeft.midOfRun(card))
				meldWeight += getFaceWeightForTwoMore(card);
			else
				meldWeight += getFaceWeightForOneMore(card);
		}
		if (canEndRun(card, deadwood, cardsLeft)) {
			if (cardsLeft.endOfRun(card))
				meldWeight += getFaceWeightForTwoMore(card);
			else
				meldWeight += getFaceWeightForOneMore(card);
		}

		return meldWeight;
	}

	private boolean canStartRun(Card card, CardVector deadwoodCards, CardVector cardsLeft) {
		// The pool omits the card itself, so startOfRun tests whether other cards can extend from
		// it.
		CardVector tmp = new CardVector();
		tmp.addAll(deadwoodCards);
		tmp.addAll(cardsLeft);

		return tmp.startOfRun(card);
	}

	private boolean canEndRun(Card card, CardVector deadwoodCards, CardVector cardsLeft) {
		CardVector tmp = new CardVector();
		tmp.addAll(deadwoodCards);
		tmp.addAll(cardsLeft);

		return tmp.endOfRun(card);
	}

	private boolean canMidRun(Card card, CardVector deadwoodCards, CardVector cardsLeft) {
		CardVector tmp = new CardVector();
		tmp.addAll(deadwoodCards);
		tmp.addAll(cardsLeft);

		return tmp.midOfRun(card);
	}
	
	// returns the chance that the next card (assuming there are still cards left) will be one specific card
	private float currentOneCardOutChance() {
		if (game.getDrawPile().size() <= 0)
			return 0;
		else
			return 1.0f/((float) game.getDrawPile().size());
	}
	
	// returns the chance that the top two cards will be one specific card if there is only one of that card
	// assumption is that there are at least two cards left, so that it's possible that one more of this card exists
	private float currentTwoCardOutChance() {
		float num = (float) game.getDrawPile().size();
		if (num <= 1)
			return 0;
		else
			return 1.0f/( ( (num-1.0f)*num ) / 2.0f);
	}
	
	// 2-card for 1 more card out
	private float getFaceWeightForOneMore(Card card) {
		float base = currentOneCardOutChance();
		// Low cards weigh more: value 1 scales by 1.9 and value 10 by 1.0, so a 5 with 20 cards in
		// the draw pile gives 1.5 × 0.05 = 0.075.
		return ((2.0f - ((float) card.value)/10.0f))*base;
	}
	
	// 3-card for 2 more cards out
	private float getFaceWeightForTwoMore(Card card) {
		float base = currentTwoCardOutChance();
		// Value 1 scales by 1.45 and value 10 by 1.0; a 5 with 20 cards in the draw pile gives
		// 1.25 × 1/190, about 0.0066.
		return ((1.5f - ((float) card.value)/20.0f))*base;
	}
}
