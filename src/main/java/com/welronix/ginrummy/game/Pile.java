/*
 * Holds a pile of cards, reusing Hand's storage but never melding or sorting them. Selecting a
 * card passes it to the game's current player as a draw choice. The pile style picks the PileNode
 * used for display and is saved as its enum ordinal with the cards.
 */
package com.welronix.ginrummy.game;

import com.welronix.ginrummy.node.HandNodeInterface;
import com.welronix.ginrummy.node.PileNode;
import com.welronix.system.saving.StateSaverException;
import com.welronix.system.saving.propertylist.PLSavable;
import com.welronix.system.saving.propertylist.PLStateLoader;
import com.welronix.system.saving.propertylist.PLStateSaver;

public class Pile extends Hand implements PLSavable {

	/**
	 * Stored by ordinal, so reordering PileStyle changes how saved piles load.
	 */
	private PileNode.PileStyle pileStyle;
	private GinRummyGame game;

	public Pile(PileNode.PileStyle pileStyle) {
		this.pileStyle = pileStyle;
		node = new PileNode(this, pileStyle);
	}

	/**
	 * Leaves style and node unset for the loader; handNode builds the node once the style is
	 * loaded.
	 */
	public Pile() {
	}

	public void setGame(GinRummyGame game) {
		this.game = game;
	}

	public GinRummyGame getGame() {
		return game;
	}

	@Override
	public void selectCard(Card card) {
		// Requires setGame to have been called first.
		game.getPlayer(game.currentPlayer()).makeDrawChoice(card);
	}

	@Override
	protected void organize(boolean forceSort) {
		// Pile cards should not be organized
	}

	@Override
	public CardSorter getCardSorter() {
		return null;
	}

	@Override
	public void initWithStateLoader(PLStateLoader loader) throws StateSaverException {
		pileStyle = PileNode.PileStyle.values()[(loader.getInt("pileStyle"))];
		cards = (CardVector) loader.getSavable("cards");
		int size = cards.size();
		for (int i = 0; i < size; i++) {
			cardAt(i).hand = this;
		}
		((PileNode) handNode()).cardsAdded(cards, pileStyle == PileNode.PileStyle.DRAW);
	}

	@Override
	public void saveState(PLStateSaver saver) {
		try {
			saver.putSavable("cards", cards);
		} catch (StateSaverException e) {
			e.printStackTrace();
		}
		saver.putInt("pileStyle", pileStyle.ordinal());
	}

	@Override
	public HandNodeInterface handNode() {
		if (node == null) {
			node = new PileNode(this, pileStyle);
		}
		return node;
	}
}
