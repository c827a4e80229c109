/* Stand-in for the Welronix engine's Size: a mutable width and height in pixels. */
package com.welronix.util;

public class Size {
	public float width;
	public float height;

	public Size() {
	}

	public Size(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public Size(Size s) {
		this(s.width, s.height);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Size && ((Size) o).width == width && ((Size) o).height == height;
	}

	@Override
	public int hashCode() {
		return Float.floatToIntBits(width) * 31 + Float.floatToIntBits(height);
	}

	@Override
	public String toString() {
		return "[" + width + " x " + height + "]";
	}
}
