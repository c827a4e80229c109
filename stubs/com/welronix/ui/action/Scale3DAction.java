/* Stand-in for the Welronix engine's Scale3DAction: multiplies the scale an Object3D has at the first update by
 * factors taken along the given values (the first being the start), on all three axes. */
package com.welronix.ui.action;

import com.welronix.ui.Object3D;

public class Scale3DAction extends DurationAction {
	private final Object3D object;
	private final float[][] factors;
	private final float[] base = new float[3], factor = new float[1];

	public Scale3DAction(Object3D object, float duration, float[] factors) {
		super(duration);
		this.object = object;
		this.factors = new float[][] { factors };
	}

	@Override
	protected void prepareForFirstUpdate() {
		base[0] = object.getScaleX();
		base[1] = object.getScaleY();
		base[2] = object.getScaleZ();
	}

	@Override
	protected void setProgress(float t) {
		pointAlong(factors, t, factor);
		object.setScale(base[0] * factor[0], base[1] * factor[0], base[2] * factor[0]);
	}
}
