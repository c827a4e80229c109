/* Stand-in for the Welronix engine's RepeatForeverAction: runs an action again and again (rewinding it) and never
 * ends by itself; finish() ends the current run and the repeating. */
package com.welronix.ui.action;

public class RepeatForeverAction extends Action {
	private final Action action;

	public RepeatForeverAction(Action action) {
		this.action = action;
	}

	@Override
	public void update(float dt) {
		if (isDone())
			return;
		while (true) {
			float before = action.getElapsed();
			action.update(dt);
			if (!action.isDone())
				return;
			float used = action.getElapsed() - before;
			action.rewind();
			// A run that takes no time starts again next frame, not in a loop now.
			if (used <= 0 || used >= dt)
				return;
			dt -= used;
		}
	}

	@Override
	public void finish() {
		if (!isDone()) {
			action.finish();
			setDone();
		}
	}

	@Override
	public void rewind() {
		super.rewind();
		action.rewind();
	}
}
