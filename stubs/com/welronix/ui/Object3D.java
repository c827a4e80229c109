/* Stand-in for the Welronix engine's Object3D: a node of the 3D scene a View3D shows (position, pixel anchor,
 * scale, rotation matrix, children). No OpenGL: the tree is drawn with Canvas, projected flat onto the view's
 * plane (z dropped), back faces culled. */
package com.welronix.ui;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.welronix.util.RGBAColor;

import java.util.ArrayList;

public class Object3D {
	private Object parent;
	private final ArrayList<Object3D> children = new ArrayList<Object3D>();
	private float x, y, z, anchorX, anchorY, anchorZ, scaleX = 1, scaleY = 1, scaleZ = 1;
	/** Rotation, 3x3 row-major. */
	private float[] rotation = { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
	private boolean visible = true;
	private RGBAColor color = new RGBAColor(1, 1, 1, 1);

	public void addObject3D(Object3D o) {
		o.removeFromParent();
		children.add(o);
		o.parent = this;
	}

	public void removeObject3D(Object3D o) {
		if (children.remove(o))
			o.parent = null;
	}

	private void removeFromParent() {
		if (parent instanceof Object3D)
			((Object3D) parent).removeObject3D(this);
	}

	/** The Object3D or View (a View3D) holding this object. */
	public Object getParentNode() {
		return parent;
	}

	/** For View3D.addObject3D/removeObject3D. */
	public void setParentNode(Object p) {
		removeFromParent();
		parent = p;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getZ() {
		return z;
	}

	public void setPosition(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void setZ(float z) {
		this.z = z;
	}

	/** In pixels of the object's own space (not a fraction). */
	public void setAnchorPoint(float x, float y, float z) {
		anchorX = x;
		anchorY = y;
		anchorZ = z;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public float getScaleZ() {
		return scaleZ;
	}

	public void setScale(float x, float y, float z) {
		scaleX = x;
		scaleY = y;
		scaleZ = z;
	}

	public void setScaleY(float y) {
		scaleY = y;
	}

	public void resetRotation() {
		rotation = new float[] { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
	}

	/** Turns by angle (radians) about the axis (x, y, z) of the object's current orientation. */
	public void rotate(float angle, float ax, float ay, float az) {
		float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
		if (len == 0)
			return;
		ax /= len;
		ay /= len;
		az /= len;
		float c = (float) Math.cos(angle), s = (float) Math.sin(angle), t = 1 - c;
		float[] r = { t * ax * ax + c, t * ax * ay - s * az, t * ax * az + s * ay, t * ax * ay + s * az, t * ay * ay + c, t * ay * az - s * ax,
				t * ax * az - s * ay, t * ay * az + s * ax, t * az * az + c };
		float[] m = new float[9];
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				m[i * 3 + j] = rotation[i * 3] * r[j] + rotation[i * 3 + 1] * r[3 + j] + rotation[i * 3 + 2] * r[6 + j];
		rotation = m;
	}

	public void rotateX(float angle) {
		rotate(angle, 1, 0, 0);
	}

	public void rotateY(float angle) {
		rotate(angle, 0, 1, 0);
	}

	public void rotateZ(float angle) {
		rotate(angle, 0, 0, 1);
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean v) {
		visible = v;
	}

	public RGBAColor getColor() {
		return color;
	}

	public void setColor(float r, float g, float b, float a) {
		color = new RGBAColor(r, g, b, a);
	}

	public void setColor(RGBAColor c) {
		color = new RGBAColor(c);
	}

	/** Draws this object and its children onto canvas (View3D.draw calls it with the view's local canvas). */
	public void draw(Canvas canvas) {
		draw(canvas, new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0 });
	}

	/** parent: 3x4 row-major affine transform from this object's parent space to the view. */
	private void draw(Canvas canvas, float[] parent) {
		if (!visible)
			return;
		// local = translate(position) * rotation * scale * translate(-anchor)
		float[] l = new float[12];
		float[] s = { scaleX, scaleY, scaleZ };
		float[] a = { anchorX, anchorY, anchorZ };
		float[] p = { x, y, z };
		for (int i = 0; i < 3; i++) {
			float t = p[i];
			for (int j = 0; j < 3; j++) {
				l[i * 4 + j] = rotation[i * 3 + j] * s[j];
				t -= l[i * 4 + j] * a[j];
			}
			l[i * 4 + 3] = t;
		}
		float[] m = new float[12];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 4; j++)
				m[i * 4 + j] = parent[i * 4] * l[j] + parent[i * 4 + 1] * l[4 + j] + parent[i * 4 + 2] * l[8 + j];
			m[i * 4 + 3] += parent[i * 4 + 3];
		}
		// The object's z = 0 plane as a 2D matrix; a negative determinant means its back faces the viewer.
		if (m[0] * m[5] - m[1] * m[4] > 0) {
			int save = color.a < 1 ? canvas.saveLayerAlpha(null, Math.round(Math.max(0, color.a) * 255)) : canvas.save();
			Matrix matrix = new Matrix();
			matrix.setValues(new float[] { m[0], m[1], m[3], m[4], m[5], m[7], 0, 0, 1 });
			canvas.concat(matrix);
			drawFace(canvas);
			canvas.restoreToCount(save);
		}
		for (Object3D c : new ArrayList<Object3D>(children))
			c.draw(canvas, m);
	}

	/** Draws this object's own front face in its local plane (Rectangle, ViewWrapper). */
	protected void drawFace(Canvas canvas) {
	}
}
