/*
 * Comparators that order cards: each subclass supplies doCompare, and compare negates the result
 * when backwards is set. Hand order groups cards by a configurable suit order, then by face. Meld
 * order groups by meld index, then by face, and breaks face ties with the suit order. The
 * remaining sorters compare meld weight, point value or face, and byRank and backwardsByRank
 * return face sorters created on first use and then shared.
 */
package com.welronix.ginrummy.game;

import java.util.Comparator;
import java.util.Vector;

public abstract class CardSorter implements Comparator<Card>
{
	
	private final boolean backwards;
	
	public CardSorter(boolean backwards)
	{
		this.backwards = backwards;
	}
	
	public int compare(Card arg0, Card arg1)
	{
		// Negating the result reverses the order without changing any subclass.
		int ret = doCompare(arg0, arg1);
		if(backwards)
		{
			ret = -ret;
		}
		return ret;
	}
	
	private static RankCardSorter rankSorter = null;
	

	public static class HandCardSorter extends CardSorter
	{
		private final Vector<Byte> suitOrder;
		
		/**
		 * Suits are given first to last in sort order, and each must be 0..3 or an
		 * IllegalArgumentException is thrown.
		 */
		public HandCardSorter(byte suitHigh, byte suitHigh2, byte suitHigh3, byte suitHigh4)
		{
			super(false);
			byte [] s = new byte[] {suitHigh,suitHigh2,suitHigh3,suitHigh4};
			suitOrder = new Vector<Byte>();
			for(int i = 0; i < 4; i++)
			{
				if(s[i] < 0 || s[i] > 3) {
					throw new IllegalArgumentException();
				}
				suitOrder.addElement(s[i]);
			}
		}
		
		public HandCardSorter()
		{
			// Default order: clubs, diamonds, spades, hearts.
			this(Card.SUIT_CLUB, Card.SUIT_DIAMOND, Card.SUIT_SPADE, Card.SUIT_HEART);
		}

		@Override
		protected int doCompare(Card arg0, Card arg1)
		{
			int ret;
			// Cards of the same suit compare by face; otherwise the positions in suitOrder decide.
			// With the default order, a diamond (position 1) against a heart (position 3) gives
			// -2, so the diamond comes first.
			if(arg0.suit == arg1.suit)
			{
				ret = arg0.face - arg1.face;
			}
			else if(suitOrder != null)
			{
				// The byte suit is boxed to Byte, so indexOf matches the stored Byte elements.
				int s1 = suitOrder.indexOf(arg0.suit);
				int s2 = suitOrder.indexOf(arg1.suit);
				ret = (s1) - (s2);
			}
			else
			{
				ret = 0;
			}
			return ret;
		}
		
	}
	public static class MeldRankSuitSorter extends CardSorter
	{
		private final Vector<Byte> suitOrder;
		
		public MeldRankSuitSorter(byte suitHigh, byte suitHigh2, byte suitHigh3, byte suitHigh4)
		{
			super(false);
			byte [] s = new byte[] {suitHigh,suitHigh2,suitHigh3,suitHigh4};
			suitOrder = new Vector<Byte>();
			for(int i = 0; i < 4; i++)
			{
				if(s[i] < 0 || s[i] > 3) {
					throw new IllegalArgumentException();
				}
				suitOrder.addElement(s[i]);
			}
		}
		
		public MeldRankSuitSorter()
		{
			this(Card.SUIT_CLUB, Card.SUIT_DIAMOND, Card.SUIT_SPADE, Card.SUIT_HEART);
		}

		@Override
		protected int doCompare(Card arg0, Card arg1)
		{
			int ret;
			// Meld index decides first, so cards marked NO_MELD (127, the largest byte) sort after
			// any melded card.
			if(arg0.meld != arg1.meld)
			{
				ret = arg0.meld - arg1.meld;
			}
			else if(suitOrder != null && arg0.face == arg1.face)
			{
				int s1 = suitOrder.indexOf(arg0.suit);
				int s2 = suitOrder.indexOf(arg1.suit);
				ret = (s1) - (s2);
			}
			else
			{
				ret = arg0.face - arg1.face;
			}
			return ret;
		}
		
	}
	public static class MeldWeightSorter extends CardSorter
	{

		public MeldWeightSorter()
		{
			super(false);
		}

		@Override
		protected int doCompare(Card arg0, Card arg1)
		{
			// Weights are scaled by 1000 and truncated, so differences under 0.001 tie; for
			// example, 0.5 against 0.5004 gives (int)(-0.4) = 0.
			return (int)(arg0.meldWeight * 1000f - arg1.meldWeight * 1000f);
		}
		
	}
	public static class ValueSorter extends CardSorter
	{

		public ValueSorter()
		{
			super(false);
		}

		@Override
		protected int doCompare(Card arg0, Card arg1)
		{
			// Values cap at 10, so 10, J, Q and K compare equal.
			return arg0.value - arg1.value;
		}
		
	}

	private static class RankCardSorter extends CardSorter
	{
		public RankCardSorter(boolean backwards)
		{
			super(backwards);
		}

		@Override
		protected int doCompare(Card arg0, Card arg1)
		{
			return arg0.face - arg1.face;
		}
	}

	private static RankCardSorter backwardsRankSorter = null;
	/**
	 * Creates the ascending face sorter on the first call and shares it afterwards.
	 */
	public static CardSorter byRank()
	{
		if(rankSorter == null)
		{
			rankSorter = new RankCardSorter(false);
		}
		return rankSorter;
	}
	
	public static CardSorter backwardsByRank()
	{
		if(backwardsRankSorter == null)
		{
			backwardsRankSorter = new RankCardSorter(true);
		}
		return backwardsRankSorter;
	}
	protected abstract int doCompare(Card arg0, Card arg1);
}
