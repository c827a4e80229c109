/*
 * A Vector of cards with helpers for gin rummy hand analysis: filtering through CardFilter,
 * sorting through CardSorter, lookup by face and suit, and detection of runs (three or more
 * consecutive faces in one suit, ace low) and sets (three or more cards of one face). Melds are
 * recorded by writing each card's meld index into the card, and deadwood is whatever still holds
 * NO_MELD. equals is identity, while deepEquals compares contents. The cards save and load as an
 * encoded list under "cards".
 */
package com.welronix.ginrummy.game;

import com.welronix.system.saving.StateSaverException;
import com.welronix.system.saving.propertylist.PLSavable;
import com.welronix.system.saving.propertylist.PLStateLoader;
import com.welronix.system.saving.propertylist.PLStateSaver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class CardVector extends Vector<Card>  implements PLSavable
{
	public CardVector(CardVector cardVector)
	{
		super(cardVector);
	}

	public CardVector()
	{
		super();
	}

	public boolean equals(Object arg)
	{
		// Reference identity only; use deepEquals to compare contents.
		return this == arg;
	}

	/**
	 * Sizes must match, and each card here must have an equal card in the other vector; order is
	 * ignored.
	 */
	public boolean deepEquals(CardVector cards)
	{
		if(this.size() == cards.size())
		{
			for(int i = 0; i < this.size(); i++)
			{
				Card c1 = this.elementAt(i);
				boolean gotCard = false;
				for(int j = 0; j < this.size(); j++)
				{
					Card c2 = cards.elementAt(j);
					if(c2.equals(c1))
					{
						gotCard = true;
						break;
					}
				}
				if(!gotCard)
				{
					return false;
				}
			}
		}
		else
		{
			return false;
		}
		return true;
	}
	@Override
	public void initWithStateLoader(PLStateLoader loader)
			throws StateSaverException
	{
		// A missing list leaves the vector unchanged, and loaded cards are appended after any
		// existing ones.
		List<Card> list = loader.getList("cards");
		if (list != null)
			this.addAll(list);
	}
	@Override
	public void saveState(PLStateSaver saver)
	{
		try {
			// A StateSaverException is printed and swallowed, so callers never see it.
			saver.putEncodedList("cards", new ArrayList<Card>(this));
		} catch (StateSaverException e) {
			e.printStackTrace();
		}
	}
	public CardVector filter(CardFilter cardFilter)
	{
		// The copy shares the same Card objects, so later meld writes through it reach the
		// originals.
		CardVector vec = new CardVector(this);
		
		vec.filterInPlace(cardFilter);
		return vec;
	}
	public void filterInPlace(CardFilter filter)
	{
		int size = size();
		// Walks from the end so that removals never shift indices not yet visited.
		for(int i = size - 1; i >= 0; i--)
		{
			if(filter.filterCard(elementAt(i)))
			{
				removeElementAt(i);
			}
		}
	}
	public boolean hasCard(Card c)
	{
		return contains(c);
	}
	public boolean hasCard(int face, byte suit)
	{
		return getCard(face, suit) != null;
	}
	public Card getCard(int face, byte suit)
	{
		Card c;
		final int count = size();
		for(int i = 0; i < count; i++)
		{
			c = elementAt(i);
			if(c.face == face && c.suit == suit)
			{
				return c;
			}
		}
		return null;
	}
	public boolean hasCard(int face)
	{
		return getCard(face) != null;
	}
	public Card getCard(int face)
	{
		Card c;
		final int count = size();
		for(int i = 0; i < count; i++)
		{
			c = elementAt(i);
			if(c.face == face)
			{
				return c;
			}
		}
		return null;
	}
	public boolean hasSuit(byte suit)
	{
		Card c;
		final int count = size();
		for(int i = 0; i < count; i++)
		{
			c = elementAt(i);
			if(c.suit == suit)
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * Removes and returns the last card; on an empty vector, elementAt(-1) throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Card pop()
	{
		int idx = size() - 1;
		Card c = elementAt(idx);
		removeElementAt(idx);
		return c;
	}
	public void sortBy(CardSorter sortFunc)
	{
		if(sortFunc != null)
		{
			// A null sorter leaves the order unchanged. Collections.sort is stable, so ties keep
			// their current order.
			Collections.sort(this, sortFunc);
		}
	}
	
	public String toString() {
		return "Card set: " + super.toString();
	}
	
	/**
	 * Unlike the copy constructor, this builds new Card objects, so meld writes on the copies
	 * leave the originals alone.
	 */
	public CardVector copyCards()
	{
		CardVector set = new CardVector();
		for(Card c : this) {
			set.add(new Card(c));
		}
		return set;
	}
	

	public void resetMelds()
	{
		for(Card c : this) {
			c.meld = Card.NO_MELD;
		}
	}
	
	/**
	 * Each card gets its meld's position in the list as its meld index, which getDeadwood and
	 * MeldRankSuitSorter later read.
	 */
	public static void assignMelds(Vector<CardVector> melds)
	{
		int count = melds.size();
		
		for(byte i = 0; i < count; i++)
		{
			CardVector meld = melds.elementAt(i);
			Iterator<Card> iter2 = meld.iterator();
			while(iter2.hasNext())
			{
				Card c = iter2.next();
				c.meld = i;
			}
		}
	}
	
	/**
	 * Returns the first meld holding a card equal to the given one, or null.
	 */
	public static CardVector findCardInMeld(Card card, Vector<CardVector> melds)
	{
		Iterator<CardVector> iter = melds.iterator();
		while(iter.hasNext())
		{
			CardVector meld = iter.next();
			if(meld.hasCard(card))
			{
				return meld;
			}
		}
		return null;
	}
	
	public CardVector getDeadwood()
	{
		return filter(new CardFilter.DeadwoodFilter());
	}
	
	public Card getHighestDeadwood()
	{
		CardVector tmp = getDeadwood();
		tmp.sortBy(CardSorter.byRank());
		// Sorts the deadwood by face and takes the last card; an empty deadwood gives null.
		return tmp.size() > 0 ? tmp.lastElement() : null;
	}
	////////////
	// RUNS
	
	public boolean startOfRun(Card c)
	{
		// face < 12 keeps face+2 within the king; aces count only as low.
		return c.face < 12 && hasCard(c.face + 1, c.suit) && hasCard(c.face + 2, c.suit);
	}

	public boolean endOfRun(Card c)
	{
		 return c.face > 2 && hasCard(c.face - 1, c.suit) && hasCard(c.face - 2, c.suit);
	}

	public boolean midOfRun(Card c)
	{
		return c.face > 1 && c.face < 13 && hasCard(c.face - 1, c.suit) && hasCard(c.face + 1, c.suit);
	}

	
	/////////////////////
	// SETS
	
	public CardVector getSet(byte face)
	{
		return filter(new CardFilter.FaceFilter(face));
	}
	
	public boolean hasSet(byte face)
	{
		return faceCount(face) > 2;
	}

	public int faceCount(byte face)
	{
		int c=0;
		for(Card card : this) {
			if(card.face == face)
				c++;
		}
		return c;
	}


	/**
	 * Tests a copy with the card added, leaving this vector unchanged, and reports whether that
	 * card ends up in a run or a set.
	 */
	public boolean canMakeMeld(Card card)
	{
		CardVector tmp = new CardVector(this);
		tmp.add(card);
		if(isInRun(tmp, card)) return true;
		if(isInSet(tmp, card)) return true;
		return false;
	}
	
	/////////////////
	// RUNS
	public boolean willMakeRun(Card card)
	{
		CardVector tmp = new CardVector(this);
		tmp.add(card);
		return isInRun(tmp, card);
	}
	public static boolean isInRun(CardVector cards, Card card)
	{
		return findCardInMeld(card, getRuns(cards)) != null;
	}
	public boolean isRun()
	{
		// firstElement throws NoSuchElementException on an empty vector.
		return isInRun(this, firstElement());
	}
	/**
	 * Each card in sorted order is classified by checking mid first, then start, then end. A start
	 * begins a new run, a mid appends to the run, and an end appends and emits a copy of the run.
	 * For example, 3♣ 4♣ 5♣ 6♣: 3 starts [3], 4 and 5 are mids giving [3,4,5], and 6 ends it,
	 * emitting [3,4,5,6]. Because mid is checked before end, 5 (both a mid and an end) does not
	 * emit early.
	 */
	public static Vector<CardVector> getRuns(CardVector cards)
	{
		CardVector temp = new CardVector(cards);
		Vector<CardVector> ret = new Vector<CardVector>();
		CardVector run = new CardVector();
		
		// Sorting by suit, then face, puts each run's cards next to each other in ascending order,
		// which the start, mid and end walk relies on.
		temp.sortBy(new CardSorter.HandCardSorter());
		
		for(Card c : temp) {
			if(temp.midOfRun(c))
			{
				run.add(c);
			}
			else if(temp.startOfRun(c))
			{
				run = new CardVector();
				run.add(c);
			}
			else if(temp.endOfRun(c))
			{
				run.add(c);
				ret.add(new CardVector(run));
			}
		}
		return ret;
	}
	
	//////////////
	// SETS
	public boolean willMakeSet(Card card)
	{
		CardVector tmp = new CardVector(this);
		tmp.add(card);
		return isInSet(tmp, card);
	}
	public static boolean isInSet(CardVector cards, Card card)
	{
		return findCardInMeld(card, getSets(cards)) != null;
	}
	public boolean isSet()
	{
		return isInSet(this, firstElement());
	}
	public static Vector<CardVector> getSets(CardVector cards)
	{
		Vector<CardVector> ret = new Vector<CardVector>();
		
		// Faces go from king down to ace, so sets come out highest face first, each holding every
		// card of that face.
		for(byte i = Card.FACE_KING; i >= Card.FACE_ACE; i--)
		{
			if(cards.hasSet(i))
			{
				ret.add(cards.getSet(i));
			}
		}
		return ret;
	}
}
