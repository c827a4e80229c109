package com.welronix.ginrummy.game;

/**
 * The value and count of the cards in a hand that are in no meld.
 */
public class Deadwood {
	private final int value;
	private final int count;

	public Deadwood(int value, int count) {
		this.value = value;
		this.count = count;
	}

	public int getValue() {
		return value;
	}

	public int getCount() {
		return count;
	}
}
