/* Stand-in for the Welronix engine's Rect: a mutable rectangle, origin (x, y) at its top-left corner. */
package com.welronix.util;

public class Rect {
	public float x;
	public float y;
	public float width;
	public float height;

	public Rect() {
	}

	public Rect(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public boolean contains(Point p) {
		return contains(p.x, p.y);
	}

	public boolean contains(float px, float py) {
		return px >= x && py >= y && px < x + width && py < y + height;
	}

	/** Moves each edge inwards by its inset (a negative inset moves it outwards). */
	public void inset(float top, float left, float bottom, float right) {
		x += left;
		y += top;
		width -= left + right;
		height -= top + bottom;
	}

	public Point getPosition() {
		return new Point(x, y);
	}

	@Override
	public String toString() {
		return "[" + x + ", " + y + ", " + width + " x " + height + "]";
	}
}
