/* Stand-in for the Welronix engine's DistortTimeAction: runs an action on eased time (ease in: starts slow, ease
 * out: ends slow, ease in and out: both), over the action's own duration. */
package com.welronix.ui.action;

public class DistortTimeAction extends DurationAction {
	private static final int EASE_IN = 0, EASE_OUT = 1, EASE_IN_OUT = 2;
	private final Action action;
	private final int curve;
	/** Time already given to the action. */
	private float actionTime;

	private DistortTimeAction(Action action, int curve) {
		super(0);
		this.action = action;
		this.curve = curve;
	}

	public static DistortTimeAction easeIn(Action action) {
		return new DistortTimeAction(action, EASE_IN);
	}

	public static DistortTimeAction easeOut(Action action) {
		return new DistortTimeAction(action, EASE_OUT);
	}

	public static DistortTimeAction easeInEaseOut(Action action) {
		return new DistortTimeAction(action, EASE_IN_OUT);
	}

	private float distort(float t) {
		switch (curve) {
		case EASE_IN:
			return t * t;
		case EASE_OUT:
			return 1 - (1 - t) * (1 - t);
		default:
			return t * t * (3 - 2 * t);
		}
	}

	@Override
	public void update(float dt) {
		if (isDone())
			return;
		float d = action.getDuration();
		elapsed = Math.min(elapsed + dt, d);
		float t = d > 0 ? elapsed / d : 1;
		float target = distort(t) * d;
		action.update(Math.max(0, target - actionTime));
		actionTime = target;
		if (t >= 1) {
			action.finish();
			setDone();
		}
	}

	@Override
	public void finish() {
		if (isDone())
			return;
		elapsed = action.getDuration();
		action.finish();
		setDone();
	}

	@Override
	public void rewind() {
		super.rewind();
		actionTime = 0;
		action.rewind();
	}

	@Override
	public float getDuration() {
		return action.getDuration();
	}
}
