/* Stand-in for the Welronix engine's ScaleAction: sets a View's (uniform) scale along the given values, the first
 * being the start: (from, to), or (from, overshoot, to). */
package com.welronix.ui.action;

import com.welronix.ui.View;

public class ScaleAction extends DurationAction {
	private final View view;
	private final float[][] scales;
	private final float[] scale = new float[1];

	public ScaleAction(View view, float duration, float... scales) {
		super(duration);
		this.view = view;
		this.scales = new float[][] { scales };
	}

	@Override
	protected void setProgress(float t) {
		pointAlong(scales, t, scale);
		view.setScale(scale[0]);
	}
}
