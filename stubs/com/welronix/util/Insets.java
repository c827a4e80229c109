/* Stand-in for the Welronix engine's Insets: edge distances in pixels (or fractions, as LayoutView reads them). */
package com.welronix.util;

public class Insets {
	public float top;
	public float left;
	public float bottom;
	public float right;

	public Insets() {
	}

	public Insets(float top, float left, float bottom, float right) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}
}
