/* Stand-in for the Welronix engine's RepeatAction: runs an action a number of times, rewinding it between runs
 * (leftover frame time goes on to the next run). */
package com.welronix.ui.action;

public class RepeatAction extends DurationAction {
	private final Action action;
	private final int count;
	private int runs;

	public RepeatAction(Action action, int count) {
		super(0);
		this.action = action;
		this.count = count;
	}

	@Override
	public void update(float dt) {
		if (isDone())
			return;
		while (runs < count) {
			float before = action.getElapsed();
			action.update(dt);
			if (!action.isDone()) {
				elapsed += dt;
				return;
			}
			float used = action.getElapsed() - before;
			elapsed += used;
			dt = Math.max(0, dt - used);
			if (++runs < count)
				action.rewind();
		}
		setDone();
	}

	@Override
	public void finish() {
		if (isDone())
			return;
		while (runs < count) {
			action.finish();
			if (++runs < count)
				action.rewind();
		}
		setDone();
	}

	@Override
	public void rewind() {
		super.rewind();
		runs = 0;
		action.rewind();
	}

	@Override
	public float getDuration() {
		return action.getDuration() * count;
	}
}
