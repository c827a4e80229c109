/* Stand-in for the Welronix engine's Random: java.util.Random with the shared instance and range helpers the game calls. */
package com.welronix.util;

public class Random extends java.util.Random {
	public static final Random sharedRandom = new Random();

	/** A number from min (inclusive) to max (exclusive). */
	@Override
	public int nextInt(int min, int max) {
		return min + nextInt(max - min);
	}

	/** A number from min (inclusive) to max (exclusive). */
	@Override
	public float nextFloat(float min, float max) {
		return min + nextFloat() * (max - min);
	}
}
