/*
 * Holds a player's cards and keeps them grouped into the melds that leave the least deadwood.
 * Every add or remove goes through organize. organize rebuilds the melds with a recursive search,
 * then sorts the cards when the auto_sort preference is on or a sort is forced. A display node, if
 * present, is told of each change; without one, the cards' nodes are detached. Only the player and
 * cards are saved, so melds and deadwood are recomputed on load.
 */
package com.welronix.ginrummy.game;

import com.welronix.ginrummy.node.HandNode;
import com.welronix.ginrummy.node.HandNodeInterface;
import com.welronix.system.Preferences;
import com.welronix.system.saving.StateSaverException;
import com.welronix.system.saving.propertylist.PLSavable;
import com.welronix.system.saving.propertylist.PLStateLoader;
import com.welronix.system.saving.propertylist.PLStateSaver;

import java.util.Vector;

public class Hand implements PLSavable {
	/**
	 * Default order used whenever cards are sorted; setCardSorter replaces it and re-sorts at
	 * once.
	 */
	private CardSorter sorter = new CardSorter.MeldRankSuitSorter();

	private Player player;
	/**
	 * Value and count of unmelded cards, recomputed by buildMelds after each change; starts at
	 * zero for an empty hand.
	 */
	private Deadwood deadwood = new Deadwood(0, 0);
	/**
	 * Current meld choice, one set or run per inner vector, built so that no card is shared
	 * between two melds.
	 */
	private Vector<CardVector> melds = new Vector<CardVector>();
	protected CardVector cards;
	protected HandNodeInterface node;
	/**
	 * While true, addCard only appends, leaving melding, sorting and node updates to the caller.
	 */
	protected boolean ignoreUpdates;
	/**
	 * Kept so a lazily created HandNode gets the last width set, even if setWidth ran before any
	 * node existed.
	 */
	private int width;

	public Hand() {
		resetCards();
	}

	/**
	 * Builds the node by reflection, so the class needs a public constructor taking a Hand; any
	 * failure is rethrown unchecked, naming the class.
	 */
	public <T extends HandNodeInterface> Hand(Class<T> handNodeClass) {
		cards = new CardVector();
		cards.sortBy(sorter);
		try {
			node = handNodeClass.getConstructor(Hand.class).newInstance(this);
		} catch (Exception e) {
			throw new RuntimeException("Unable to create hand node with class "+handNodeClass, e);
		}
	}

	public void initWithStateLoader(PLStateLoader loader) throws StateSaverException {
		// Melds and deadwood are not saved, so they are rebuilt below from the loaded cards.
		player = (Player) loader.getSavable("player");
		cards = (CardVector) loader.getSavable("cards");
		int size = cards.size();
		for (int i = 0; i < size; i++) {
			// Loaded cards must point back at this hand.
			cardAt(i).hand = this;
		}
		// No forced sort, so the saved order survives unless auto_sort is on.
		organize(false);
	}

	public void saveState(PLStateSaver saver) {
		try {
			saver.putSavable("player", player);
			saver.putSavable("cards", cards);
		} catch (StateSaverException e) {
			// A failed save is only printed; the caller sees no error.
			e.printStackTrace();
		}
	}

	public CardSorter getCardSorter() {
		return sorter;
	}

	public void setCardSorter(CardSorter newSorter) {
		sorter = newSorter;
		cards.sortBy(sorter);
		if (node != null) {
			node.moveCardsIntoPlace();
		}
	}

	public void setPlayer(Player player) {
		this.player = player;
	}

	public void setWidth(int value) {
		width = value;
		// Skipped when there is no node or its width already matches, so repeated calls start no
		// animation; slow speed applies to this one rearrangement only.
		if (node != null && node.getWidth() != value) {
			node.setWidth(value);
			node.setAnimationSpeed(HandNodeInterface.SLOW_ANIMATION_SPEED);
			node.moveCardsIntoPlace();
			node.setAnimationSpeed(HandNodeInterface.QUICK_ANIMATION_SPEED);
		}
	}

	public boolean hasNode() {
		return node != null;
	}

	public HandNodeInterface handNode() {
		if (node == null) {
			node = new HandNode(this, width);
		}
		return node;
	}

	void addCard(Card c) {
		cards.addElement(c);
		if (!ignoreUpdates) {
			organize(false);
			if (node != null) {
				node.cardAdded(c);
			} else {
				// no hand node to show the card, so detach the card's node
				c.node().removeFromParent();
			}
		}
	}

	public void addAllCards(CardVector newCards) {
		int count = newCards.size();
		// Suppresses per-card work in addCard so melds are built and the node is told once for the
		// whole batch.
		ignoreUpdates = true;
		for (int i = count-1; i >= 0; i--) {
			newCards.elementAt(i).moveToHand(this);
		}
		ignoreUpdates = false;
		// forceSort is true, so a batch is always sorted even when auto_sort is off.
		organize(true);
		if (node != null) {
			node.cardsAdded(cards);
		} else {
			// no hand node to show the cards, so detach the cards' nodes
			for (int i = 0; i < count; i++) {
				newCards.elementAt(i).node().removeFromParent();
			}
		}
	}

	void removeCard(Card c) {
		cards.removeElement(c);
		organize(false);
		if (node != null) {
			node.cardRemoved(c);
		}
	}

	public void removeAllCards() {
		// The node is told before the vector is cleared, so it still receives the removed cards.
		if (node != null) {
			node.cardsRemoved(cards);
		}
		cards.removeAllElements();
		melds.removeAllElements();
	}

	public Card cardAt(int index) {
		return cards.elementAt(index);
	}

	public int indexOfCard(Card card) {
		return cards.indexOf(card);
	}

	public int size() {
		return cards.size();
	}

	protected void organize(boolean forceSort) {
		buildMelds();

		// Melds are rebuilt on every call; sorting happens only if the shared auto_sort preference
		// is on or the caller forces it.
		if (Preferences.getSharedPreferences().getBoolean("auto_sort") || forceSort) {
			cards.sortBy(sorter);
		}
	}

	public int getDeadwoodValue() {
		return deadwood.getValue();
	}

	public int getDeadwoodCount() {
		return deadwood.getCount();
	}

	private void buildMelds() {
		// Keeps the previous meld objects so ensureNotThrashing can restore them.
		Vector<CardVector> saveMelds = new Vector<CardVector>();
		for (int i = 0; i < melds.size(); i++) {
			saveMelds.add(melds.elementAt(i));
		}
		melds.removeAllElements();

		// Clears the cards' meld marks before the search; assignMelds writes the new ones.
		getCards().resetMelds();
		getMelds(getCards(), melds);

		if (saveMelds.size() > 0) {
			ensureNotThrashing(saveMelds);
			saveMelds.removeAllElements();
		}

		CardVector.assignMelds(melds);

		deadwood = calcDeadwood(getCards(), melds);
	}

	/**
	 * Make sure we're not going between two melds that are made up of the same cards.
	 */
	private void ensureNotThrashing(Vector<CardVector> saveMelds) {
		// Restores the old melds only if the counts match and every new meld deepEquals some old
		// one; a single unmatched meld or a different count keeps the new result.
		if (saveMelds.size() == melds.size()) {
			for (int i = 0; i < melds.size(); i++) {
				CardVector other = melds.elementAt(i);
				boolean foundMeld = false;
				for (int j = 0; j < saveMelds.size(); j++) {
					if (saveMelds.elementAt(j).deepEquals(other)) {
						foundMeld = true;
						break;
					}
				}
				if (!foundMeld) {
					return;
				}
			}
			melds.removeAllElements();
			for (int i = 0; i < saveMelds.size(); i++) {
				melds.add(saveMelds.elementAt(i));
			}
		}
	}

	public Vector<CardVector> melds() {
		return melds;
	}

	/**
	 * Collects all sets and runs in cards and picks the one overlapping most others. For each
	 * overlapping rival, it tries keeping the chosen meld and keeping the rival, recursing on the
	 * cards each leaves. The lower deadwood value wins, with ties going to the chosen meld; across
	 * rivals, a later result with equal or lower value replaces the earlier one. With no overlap
	 * the meld is taken directly. Results are appended to ret, and an empty candidate list ends
	 * the recursion.
	 */
	private void getMelds(CardVector cards, Vector<CardVector> ret) {
		Vector<CardVector> melds = new Vector<CardVector>();
		melds.addAll(CardVector.getSets(cards));
		melds.addAll(CardVector.getRuns(cards));
		if (melds.size() > 0) {
			CardVector meld = getMostConflicts(melds);
			// A meld sharing two cards with the chosen one appears twice here, so it is tried
			// twice.
			Vector<CardVector> conflicts = findConflicts(meld, melds);
			if (conflicts.size() > 0) {
				Vector<CardVector> bestMelds = null;
				Deadwood bestDeadwood = null;
				for (CardVector conflict : conflicts) {
					// Start building tree using the meld with the most conflicts
					CardVector meldCards = removeMeld(cards, meld);
					Vector<CardVector> meldMelds = new Vector<CardVector>();
					getMelds(meldCards, meldMelds);
					meldMelds.add(meld);
					// Deadwood is measured against this call's full card list, so both branches
					// are compared on the same cards.
					Deadwood meldWood = calcDeadwood(cards, meldMelds);

					// Second path will use meld that conflicts with the most-conflicting meld
					CardVector conflictCards = removeMeld(cards, conflict);
					Vector<CardVector> conflictMelds = new Vector<CardVector>();
					getMelds(conflictCards, conflictMelds);
					conflictMelds.add(conflict);
					Deadwood conflictWood = calcDeadwood(cards, conflictMelds);

					Vector<CardVector> ourBest;
					Deadwood ourBestDeadwood;
					if (meldWood.getValue() <= conflictWood.getValue()) {
						ourBest = meldMelds;
						ourBestDeadwood = meldWood;
					} else {
						ourBest = conflictMelds;
						ourBestDeadwood = conflictWood;
					}

					if (bestMelds == null) {
						bestMelds = ourBest;
						bestDeadwood = ourBestDeadwood;
					} else if (ourBestDeadwood.getValue() <= bestDeadwood.getValue()) {
						bestMelds = ourBest;
						bestDeadwood = ourBestDeadwood;
					}
				}
				ret.addAll(bestMelds);
				// Melds among the cards left outside bestMelds are collected by recursing on the
				// rest.
				getMelds(removeMelds(cards, bestMelds), ret);
			} else {
				ret.add(meld);
				getMelds(removeMeld(cards, meld), ret);
			}
		}
	}

	/**
	 * Returns the first meld with the highest count; starting at -1 means a meld with zero
	 * conflicts still qualifies, so a non-empty list gives a non-null result.
	 */
	private CardVector getMostConflicts(Vector<CardVector> melds) {
		CardVector mostConflictsMeld = null;
		int mostConflictsCount = -1;
		for (CardVector meld : melds) {
			int conflictsCount = findConflicts(meld, melds).size();
			if (conflictsCount > mostConflictsCount) {
				mostConflictsCount = conflictsCount;
				mostConflictsMeld = meld;
			}
		}
		return mostConflictsMeld;
	}

	/**
	 * Lists each other meld that shares a card with meld, once per shared card.
	 */
	private Vector<CardVector> findConflicts(CardVector meld, Vector<CardVector> melds) {
		Vector<CardVector> conflicts = new Vector<CardVector>();
		for (Card c : meld) {
			for (CardVector cv : melds) {
				if (!cv.equals(meld) && cv.hasCard(c)) {
					conflicts.add(cv);
				}
			}
		}
		return conflicts;
	}

	/**
	 * Builds a new vector of the cards not in meld; neither input is modified.
	 */
	private CardVector removeMeld(CardVector cards, CardVector meld) {
		CardVector ret = new CardVector();
		for (Card c : cards) {
			if (!meld.hasCard(c)) {
				ret.add(c);
			}
		}
		return ret;
	}

	private CardVector removeMelds(CardVector cards, Vector<CardVector> melds) {
		CardVector ret = new CardVector(cards);
		for (CardVector meld : melds) {
			ret = removeMeld(ret, meld);
		}
		return ret;
	}

	/**
	 * Sums value and count over cards in no meld. Example: cards worth 4, 10 and 7 with only the 4
	 * melded give value 17 and count 2.
	 */
	private Deadwood calcDeadwood(CardVector cv, Vector<CardVector> melds) {
		int value = 0;
		int count = 0;
		for (Card c : cv) {
			boolean found = false;
			for (CardVector meld : melds) {
				if (meld.hasCard(c)) {
					found = true;
				}
			}
			if (!found) {
				value += c.value;
				count++;
			}
		}
		return new Deadwood(value, count);
	}

	public boolean isMelded(Card c) {
		for (CardVector meld : melds) {
			if (meld.hasCard(c)) {
				return true;
			}
		}
		return false;
	}

	public void selectCard(Card card) {
		player.makeDiscardChoice(card);
	}

	@Override
	public boolean equals(Object other) {
		// Equal when both hands hold equal cards in the same order; the argument is cast to Hand
		// without a type check.
		boolean equal = false;
		Hand h = (Hand) other;
		int size = size();
		if (size == h.size()) {
			for (int i = 0; i < size; i++) {
				Card c = cardAt(i);
				if (!h.cardAt(i).equals(c)) {
					return equal;
				}
			}
			equal = true;
		}
		return equal;
	}

	public CardVector getCards() {
		return cards;
	}

	@Override
	public String toString() {
		// Joins cards with " and ", so three cards give "X and Y and Z"; an empty hand gives an
		// empty string.
		int size = cards.size();
		StringBuffer sb = new StringBuffer();
		if (size > 0) {
			sb.append(cards.elementAt(0));
		}
		for (int i = 1; i < size; i++) {
			sb.append(" and ");
			sb.append(cards.elementAt(i));
		}
		return sb.toString();
	}

	public void resetCards() {
		cards = new CardVector();
		cards.sortBy(sorter);
	}

	/**
	 * Move a card to the left or right of another card
	 */
	public void manualMoveCard(Card movingCard, Card inHandCard, boolean toRightOfInHand) {
		// Example: in [A,B,C,D], moving A right of C gives destination 3, cut to 2 because
		// removing A shifts later cards left, yielding [B,C,A,D]. Moving D left of B keeps 1,
		// yielding [A,D,B,C]. Melds and the node are not updated here.
		int startIndex = cards.indexOf(movingCard);
		int destinationIndex = cards.indexOf(inHandCard) + (toRightOfInHand ? 1 : 0);
		if (startIndex < destinationIndex) {
			destinationIndex--;
		}
		cards.remove(startIndex);
		cards.insertElementAt(movingCard, destinationIndex);
	}
}
