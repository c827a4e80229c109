/* Stand-in for the Welronix engine's RotationAction: turns a View (rotation in radians) from a given angle, or
 * from its rotation at the first update, to the given angle. */
package com.welronix.ui.action;

import com.welronix.ui.View;

public class RotationAction extends DurationAction {
	private final View view;
	private final boolean fromCurrent;
	private final float to;
	private float from;

	public RotationAction(View view, float duration, float to) {
		this(view, duration, 0, to, true);
	}

	public RotationAction(View view, float duration, float from, float to) {
		this(view, duration, from, to, false);
	}

	private RotationAction(View view, float duration, float from, float to, boolean fromCurrent) {
		super(duration);
		this.view = view;
		this.from = from;
		this.to = to;
		this.fromCurrent = fromCurrent;
	}

	@Override
	protected void prepareForFirstUpdate() {
		if (fromCurrent)
			from = view.getRotation();
	}

	@Override
	protected void setProgress(float t) {
		view.setRotation(from + (to - from) * t);
	}
}
