/*
 * Displays the cards of one hand. Each card node is attached at the index the hand reports for
 * that card. Adding cards attaches their nodes, copies this view's interaction flag onto them, and
 * then asks the subclass to lay the hand out. Removing cards only detaches the nodes and does not
 * lay the hand out again. Subclasses supply the card selection and the layout.
 */
package com.welronix.ginrummy.node;

import com.welronix.ginrummy.game.Card;
import com.welronix.ginrummy.game.CardVector;
import com.welronix.ginrummy.game.Hand;
import com.welronix.ui.View;

public abstract class HandNodeInterface extends View
{
    public static final float SLOW_ANIMATION_SPEED = 1.0f;
    public static final float QUICK_ANIMATION_SPEED = 0.2f;
    
    protected final Hand hand;
    /**
     * Starts at the quick speed; setAnimationSpeed replaces it with any value, and the subclasses
     * decide how it is used.
     */
    protected float animationSpeed = QUICK_ANIMATION_SPEED;
    
    public HandNodeInterface(Hand hand)
    {
        this.hand = hand;
    }
    
    public void startCardSelection(boolean isDiscarding)
    {
        // Without an explicit list, every card in the hand is offered for selection.
        startCardSelection(isDiscarding, hand.getCards());
    }
    public abstract void startCardSelection(boolean isDiscarding, CardVector potentialCards);
    public void setAnimationSpeed(float seconds)
    {
        animationSpeed = seconds;
    }
    
    public abstract void moveCardsIntoPlace();
    
    public abstract void endCardSelection();

    public void cardAdded(Card card)
    {
        // The hand must already contain the card, because its index there decides where the node
        // is inserted.
        card.node().addToHandNode(this, hand.indexOfCard(card));
        card.node().setInteractionEnabled(interactionEnabled);
        moveCardsIntoPlace();
    }
    
    public void cardsAdded(CardVector cards)
    {
        int number = cards.size();
        
        // The cards are sorted with the hand's own sorter first, so the nodes are inserted in the
        // order the hand uses.
        cards.sortBy(hand.getCardSorter());
        for(int i = 0; i < number; i++)
        {
            Card card = cards.elementAt(i);
            card.node().addToHandNode(this, hand.indexOfCard(card));
            card.node().setInteractionEnabled(interactionEnabled);
        }
        
        // Only one layout pass runs after all the cards are attached, where cardAdded runs one per
        // card.
        moveCardsIntoPlace();
    }

	public void cardRemoved(Card card)
	{
	    // A single card is detached with removeFromHandNode, but the batch version below uses
	    // removeFromParent, and neither of them lays the hand out again.
	    card.node().removeFromHandNode();
	}
	
    public void cardsRemoved(CardVector cards)
    {
        for(Card card: cards)
        {
            card.node().removeFromParent();
        }
    }
}
