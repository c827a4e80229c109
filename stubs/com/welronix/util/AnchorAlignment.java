/* Stand-in for the Welronix engine's AnchorAlignment: the nine alignments of a box inside another, as fractions (y down). */
package com.welronix.util;

public enum AnchorAlignment {
	TOP_LEFT(0, 0), TOP_CENTER(0.5f, 0), TOP_RIGHT(1, 0),
	MIDDLE_LEFT(0, 0.5f), MIDDLE_CENTER(0.5f, 0.5f), MIDDLE_RIGHT(1, 0.5f),
	BOTTOM_LEFT(0, 1), BOTTOM_CENTER(0.5f, 1), BOTTOM_RIGHT(1, 1);

	/** Fraction of the free space on the left (x) and on the top (y). */
	public final float x, y;

	AnchorAlignment(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/** The top-left corner that puts a box of size inner at this alignment inside outer. */
	public static Point align(AnchorAlignment alignment, Size inner, Size outer) {
		return new Point((outer.width - inner.width) * alignment.x, (outer.height - inner.height) * alignment.y);
	}
}
