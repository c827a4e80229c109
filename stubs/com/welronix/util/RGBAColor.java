/* Stand-in for the Welronix engine's RGBAColor: red, green, blue and alpha as floats 0..1. */
package com.welronix.util;

public class RGBAColor {
	public float r;
	public float g;
	public float b;
	public float a;

	public RGBAColor(float r, float g, float b, float a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}

	public RGBAColor(RGBAColor c) {
		this(c.r, c.g, c.b, c.a);
	}

	public void set(float r, float g, float b, float a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}

	/** The colour as an Android ARGB int. */
	public int toARGB() {
		return (Math.round(clamp(a) * 255) << 24) | (Math.round(clamp(r) * 255) << 16) | (Math.round(clamp(g) * 255) << 8) | Math.round(clamp(b) * 255);
	}

	private static float clamp(float v) {
		return v < 0 ? 0 : v > 1 ? 1 : v;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof RGBAColor))
			return false;
		RGBAColor c = (RGBAColor) o;
		return c.r == r && c.g == g && c.b == b && c.a == a;
	}

	@Override
	public int hashCode() {
		return toARGB();
	}

	@Override
	public String toString() {
		return r + " " + g + " " + b + " " + a;
	}
}
