/*
 * A playing card with a suit, a face (1 for ace through 13 for king), a point value capped at 10,
 * a meld index and meld weight written by hand analysis, a link to the Hand holding it, and a
 * scene node built on demand. Cards convert to and from an index 0..51 (suit*13 + face-1), which
 * the index constructor and the saved state both use. moveToHand and removeFromHand keep the
 * card's hand link and that hand's card list in step.
 */
package com.welronix.ginrummy.game;

import com.welronix.ginrummy.node.CardNode;
import com.welronix.system.saving.StateSaverException;
import com.welronix.system.saving.propertylist.PLSavable;
import com.welronix.system.saving.propertylist.PLStateLoader;
import com.welronix.system.saving.propertylist.PLStateSaver;
import com.welronix.ui.Image;

public class Card implements PLSavable
{
	public static final float handCardWidth = (float)Image.getImage("discard_empty.ctx").getWidth()/.63f;
	
	public static final byte SUIT_HEART = 0;
	public static final byte SUIT_DIAMOND = 1;
	public static final byte SUIT_SPADE = 2;
	public static final byte SUIT_CLUB = 3;
	
	public static final byte FACE_ACE = 1;
	public static final byte FACE_JACK = 11;
	public static final byte FACE_QUEEN = 12;
	public static final byte FACE_KING = 13;
	public static final byte NO_MELD = 127;
	
	public static final byte MAX_VALUE = 10;
	
	private CardNode node;
	public byte suit;
	public byte face;
	public byte value;
	public byte meld;
	public float meldWeight;
	Hand hand;
	
	public Card(PLStateLoader loader)
	{
		
	}
	
	/**
	 * Index 0..51 splits into suit = index/13 and face = index%13+1. For example, 27 gives suit 2
	 * (spade) and face 2. The value caps at MAX_VALUE, so 10, J, Q and K all count 10.
	 */
	public Card(int index)
	{
		if(index < 0 || index >= 52)
		{
			throw new IllegalArgumentException();
		}
		suit = (byte)(index / 13);
		face = (byte)((index % 13) + 1);
		value = face < MAX_VALUE ? face : MAX_VALUE;
	}
	
	/**
	 * Copies only suit and face. Since equals compares just these two fields, the copy equals its
	 * source.
	 */
	public Card(Card other)
	{
		this.face = other.face;
		this.suit = other.suit;
	}
	
	/**
	 * Leaves the previous hand first, so the card sits in only one hand's list. The argument must
	 * be non-null, or addCard throws.
	 */
	public void moveToHand(Hand hand)
	{
		if (this.hand != null)
		{
			this.hand.removeCard(this);
		}
		this.hand = hand;
		hand.addCard(this);
	}
	
	/**
	 * Will remove the card from the hand. this means if the card was in a hand when this is called, it will unlink it from the hand
	 * and remove itself from the hands list
	 */
	public void removeFromHand()
	{
		if (hand != null)
		{
			hand.removeCard(this);
			hand = null;
		}
	}
	
	public Hand getHand()
	{
		return hand;
	}
	/**
	 * Delegates to the owning hand, so the card must be in a hand. The result is always true.
	 */
	public boolean selectCard()
	{
		hand.selectCard(this);
		return true;
	}
	
	/**
	 * Equality uses suit and face only, so separately built cards with the same index are equal.
	 */
	public boolean equals(Object obj)
	{
		if(obj instanceof Card)
		{
			Card c = (Card) obj;
			return (c.suit == this.suit && c.face == this.face);
		}
		return false;
	}
	
	public String toString()
	{
		String suitStr = "?";
		switch(suit)
		{
		case SUIT_HEART:
			suitStr = "♥";
			break;
		case SUIT_DIAMOND:
			suitStr = "♦";
			break;
		case SUIT_SPADE:
			suitStr = "♠";
			break;
		case SUIT_CLUB:
			suitStr = "♣";
			break;
		}
		// Faces 1, 11, 12 and 13 print as letters and the rest as numbers; for example, face 7 of
		// clubs gives "7♣".
		String face = this.face == FACE_ACE ? "A" : this.face == FACE_JACK ? "J" : this.face == FACE_QUEEN ? "Q" : this.face == FACE_KING ? "K" : String.valueOf(this.face);
		return face + suitStr;
	}

	/**
	 * Builds the node on the first call and returns the same node afterwards.
	 */
	public CardNode node()
	{
		if (node == null)
		{
			node = new CardNode(this);
			node.setVertexFormat(node.getVertexFormat() | 0x300);
		}
		return node;
	}

	@Override
	public void saveState(PLStateSaver saver)
	{
		// Inverse of the index constructor. For example, the queen of diamonds gives 1*13+12-1 =
		// 24, and the largest index, 51, fits in a byte.
		byte index = (byte) (suit * 13 + face - 1);
		saver.putByte("index", index);		
	}

	@Override
	public void initWithStateLoader(PLStateLoader loader) throws StateSaverException
	{
		// Only suit, face and value are rebuilt from the index; meld, hand and node are not
		// restored.
		byte index = loader.getByte("index");
		suit = (byte)(index / 13);
		face = (byte)((index % 13) + 1);
		value = face < MAX_VALUE ? face : MAX_VALUE;
	}
}
