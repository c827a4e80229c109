/* Stand-in for the Welronix engine's ColorAction: changes the colour tint of a View (from its colour at the first
 * update to a given colour) or of an Object3D (along per-channel value lists). */
package com.welronix.ui.action;

import com.welronix.ui.Object3D;
import com.welronix.ui.View;
import com.welronix.util.RGBAColor;

public class ColorAction extends DurationAction {
	private final View view;
	private final Object3D object;
	/** channels[c][i]: channel c (red, green, blue, alpha) at point i; index 0 is the start. */
	private final float[][] channels;
	private final boolean relative;
	private final boolean fromCurrent;
	private final float[] start = new float[4];

	public ColorAction(View view, float duration, RGBAColor to) {
		super(duration);
		this.view = view;
		object = null;
		channels = new float[][] { { 0, to.r }, { 0, to.g }, { 0, to.b }, { 0, to.a } };
		relative = false;
		fromCurrent = true;
	}

	/**
	 * channels: one row of values per colour channel (red, green, blue, and alpha if given), the first value
	 * of each row being its start. relative: the values multiply the colour the object has at the first update.
	 */
	public ColorAction(Object3D object, float duration, float[][] channels, boolean relative) {
		super(duration);
		view = null;
		this.object = object;
		this.channels = channels;
		this.relative = relative;
		fromCurrent = false;
	}

	@Override
	protected void prepareForFirstUpdate() {
		RGBAColor c = view != null ? view.getColor() : object.getColor();
		start[0] = c.r;
		start[1] = c.g;
		start[2] = c.b;
		start[3] = c.a;
		if (fromCurrent)
			for (int i = 0; i < 4; i++)
				channels[i][0] = start[i];
	}

	@Override
	protected void setProgress(float t) {
		float[] c = new float[channels.length];
		pointAlong(channels, t, c);
		float[] rgba = start.clone();
		for (int i = 0; i < c.length; i++)
			rgba[i] = relative ? start[i] * c[i] : c[i];
		if (view != null)
			view.setColor(rgba[0], rgba[1], rgba[2], rgba[3]);
		else
			object.setColor(rgba[0], rgba[1], rgba[2], rgba[3]);
	}
}
