/* Stand-in for the Welronix engine's CompositeAction: runs its actions side by side (each frame in the order
 * given); done when all of them are. */
package com.welronix.ui.action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class CompositeAction extends DurationAction {
	private final ArrayList<Action> actions;

	public CompositeAction(Action... actions) {
		this(Arrays.asList(actions));
	}

	public CompositeAction(Collection<? extends Action> actions) {
		super(0);
		this.actions = new ArrayList<Action>(actions);
	}

	@Override
	public void update(float dt) {
		if (isDone())
			return;
		boolean allDone = true;
		float used = 0;
		for (Action a : actions) {
			if (a.isDone())
				continue;
			float before = a.getElapsed();
			a.update(dt);
			if (a.isDone())
				used = Math.max(used, a.getElapsed() - before);
			else
				allDone = false;
		}
		if (allDone) {
			elapsed += used;
			setDone();
		} else
			elapsed += dt;
	}

	@Override
	public void finish() {
		if (isDone())
			return;
		for (Action a : actions)
			if (!a.isDone())
				a.finish();
		setDone();
	}

	@Override
	public void rewind() {
		super.rewind();
		for (Action a : actions)
			a.rewind();
	}

	@Override
	public float getDuration() {
		float d = 0;
		for (Action a : actions)
			d = Math.max(d, a.getDuration());
		return d;
	}
}
