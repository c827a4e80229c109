/*
 * Predicates used to drop cards from a CardVector: filterCard returns true for a card to remove,
 * and filterInPlace removes exactly those. The subclasses keep a face range, one face, unmelded
 * cards, one meld weight, one suit, or point cards. OppositeFilter inverts any filter, and shared
 * instances are held in static fields.
 */
package com.welronix.ginrummy.game;

public abstract class CardFilter
{
	public static class RangeFilter extends CardFilter
	{
		int min, max;
		
		public RangeFilter(int minAllowedFace, int maxAllowedFace)
		{
			min = minAllowedFace;
			max = maxAllowedFace;
		}
		
		@Override
		public boolean filterCard(Card c)
		{
			// Keeps faces from min to max inclusive; for example, RangeFilter(3,5) drops a 2 and a
			// 6.
			return c.face < min || c.face > max;
		}
		
	}
	public abstract boolean filterCard(Card c);
	
	public static class FaceFilter extends CardFilter
	{
		
		private final byte face;
		
		public FaceFilter(byte face)
		{
			this.face = face;
		}
		
		@Override
		public boolean filterCard(Card c)
		{
			// Keeps only cards of the given face.
			return c.face != face;
		}
		
	}
	
	public static class DeadwoodFilter extends CardFilter
	{
		
		@Override
		public boolean filterCard(Card c)
		{
			// Keeps only cards still marked NO_MELD, which is the deadwood.
			return c.meld != Card.NO_MELD;
		}
		
	}
	
	public static class MeldWeightFilter extends CardFilter
	{
		private final float weight;
		
		public MeldWeightFilter(float weight)
		{
			this.weight = weight;
		}
		
		@Override
		public boolean filterCard(Card c)
		{
			// Exact float comparison, so only cards whose meldWeight equals the weight exactly are
			// kept.
			return c.meldWeight != weight;
		}
		
	}
	
	public static class OppositeFilter extends CardFilter
	{
		
		private CardFilter filter;
		
		public OppositeFilter(CardFilter f)
		{
			this.filter = f;
		}
		
		@Override
		public boolean filterCard(Card c)
		{
			return !filter.filterCard(c);
		}
		
	}
	
	public static class PointFilter extends CardFilter
	{
		
		/**
		 * PointFilter keeps hearts and the queen of spades. PointlessFilter keeps every other
		 * card, and AnyPointFilter also keeps the jack of diamonds.
		 */
		public static final CardFilter PointFilter = new PointFilter();
		public static final CardFilter PointlessFilter = new OppositeFilter(PointFilter);
		public static final CardFilter AnyPointFilter = new PointFilter()
		{
			@Override
			public boolean filterCard(Card c)
			{
				// Drops a card only when the base filter drops it and it is not the jack of
				// diamonds.
				return super.filterCard(c) && !(c.suit == Card.SUIT_DIAMOND && c.face == Card.FACE_JACK);
			}
		};
		@Override
		public boolean filterCard(Card c)
		{
			// Drops every card except hearts and the queen of spades.
			return (c.suit != Card.SUIT_HEART && !(c.suit == Card.SUIT_SPADE && c.face == Card.FACE_QUEEN));
		}
		
	}
	
	public static class SuitFilter extends CardFilter
	{
		
		public static final SuitFilter ClubFilter = new SuitFilter(Card.SUIT_CLUB);
		public static final SuitFilter HeartFilter = new SuitFilter(Card.SUIT_HEART);
		public static final SuitFilter SpadeFilter = new SuitFilter(Card.SUIT_SPADE);
		public static final SuitFilter DiamondFilter = new SuitFilter(Card.SUIT_DIAMOND);
		private final byte suit;
		
		/**
		 * The constructor is private, so only the four shared instances exist and FilterBySuit can
		 * return them.
		 */
		private SuitFilter(byte suit)
		{
			this.suit = suit;
		}
		
		@Override
		public boolean filterCard(Card c)
		{
			return c.suit != suit;
		}
		
		public static SuitFilter FilterByCard(Card c)
		{
			return FilterBySuit(c.suit);
		}
		
		/**
		 * Maps a suit to its shared instance; a suit outside 0..3 yields null.
		 */
		public static SuitFilter FilterBySuit(byte suit)
		{
			switch (suit)
			{
			case Card.SUIT_CLUB:
				return ClubFilter;
			case Card.SUIT_DIAMOND:
				return DiamondFilter;
			case Card.SUIT_HEART:
				return HeartFilter;
			case Card.SUIT_SPADE:
				return SpadeFilter;
			default:
				return null;
			}
		}
		
	}
	
}
