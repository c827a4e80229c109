/* Stand-in for the Welronix engine's SequenceAction: runs its actions one after another; the frame time an action
 * leaves over when it ends goes on to the next one in the same update. */
package com.welronix.ui.action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class SequenceAction extends DurationAction {
	private final ArrayList<Action> actions;
	private int index;

	public SequenceAction(Action... actions) {
		this(Arrays.asList(actions));
	}

	public SequenceAction(Collection<? extends Action> actions) {
		super(0);
		this.actions = new ArrayList<Action>(actions);
	}

	@Override
	public void update(float dt) {
		if (isDone())
			return;
		while (index < actions.size()) {
			Action a = actions.get(index);
			float before = a.getElapsed();
			a.update(dt);
			if (!a.isDone()) {
				elapsed += dt;
				return;
			}
			float used = a.getElapsed() - before;
			elapsed += used;
			dt = Math.max(0, dt - used);
			index++;
		}
		setDone();
	}

	@Override
	public void finish() {
		if (isDone())
			return;
		for (; index < actions.size(); index++)
			actions.get(index).finish();
		setDone();
	}

	@Override
	public void rewind() {
		super.rewind();
		index = 0;
		for (Action a : actions)
			a.rewind();
	}

	@Override
	public float getDuration() {
		float d = 0;
		for (Action a : actions)
			d += a.getDuration();
		return d;
	}
}
