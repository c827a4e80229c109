/* Stand-in for the Welronix engine's Point3D: a mutable 3D point (x, y in pixels, z depth). */
package com.welronix.util;

public class Point3D {
	public float x;
	public float y;
	public float z;

	public Point3D(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
