/* Stand-in for the Welronix engine's Point: a mutable 2D point in pixels (origin top-left, y down). */
package com.welronix.util;

public class Point {
	public float x;
	public float y;

	public Point() {
	}

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Point(Point p) {
		this(p.x, p.y);
	}

	public Point set(float x, float y) {
		this.x = x;
		this.y = y;
		return this;
	}

	/** A new point: this minus p. */
	public Point subtract(Point p) {
		return new Point(x - p.x, y - p.y);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Point && ((Point) o).x == x && ((Point) o).y == y;
	}

	@Override
	public int hashCode() {
		return Float.floatToIntBits(x) * 31 + Float.floatToIntBits(y);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
