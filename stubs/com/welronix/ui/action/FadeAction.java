/* Stand-in for the Welronix engine's FadeAction: changes a View's opacity from its value at the first update to
 * the given one. */
package com.welronix.ui.action;

import com.welronix.ui.View;

public class FadeAction extends DurationAction {
	private final View view;
	private final float to;
	private float from;

	public FadeAction(View view, float duration, float opacity) {
		super(duration);
		this.view = view;
		to = opacity;
	}

	@Override
	protected void prepareForFirstUpdate() {
		from = view.getOpacity();
	}

	@Override
	protected void setProgress(float t) {
		view.setOpacity(from + (to - from) * t);
	}
}
