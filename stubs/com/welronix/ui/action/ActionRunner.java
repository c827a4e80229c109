/*
 * Stand-in for the Welronix engine's ActionRunner: a queue of actions run one after another (leftover frame time
 * goes on to the next) while the runner is one of a View's actions (addToNode). Break points mark places in the
 * queue: finishToNextBreakPoint() brings every action queued before the next break point to its end at once
 * (running their callbacks), drops them and that break point, and leaves the rest queued. A runner that is not
 * finishable ignores finish() and finishToNextBreakPoint().
 */
package com.welronix.ui.action;

import com.welronix.ui.View;

import java.util.ArrayList;
import java.util.List;

public class ActionRunner extends Action {
	private final ArrayList<Action> queue = new ArrayList<Action>();
	private final boolean doneWhenEmpty;
	private boolean finishable, finishing;
	private View node;

	/** doneWhenEmpty: whether the runner is done (and so leaves its view) once its queue is empty. */
	public ActionRunner(boolean doneWhenEmpty) {
		this.doneWhenEmpty = doneWhenEmpty;
	}

	public void setFinishable(boolean finishable) {
		this.finishable = finishable;
	}

	public void addToNode(View view) {
		node = view;
		view.addAction(this);
	}

	public void removeFromNode() {
		if (node != null)
			node.removeAction(this);
		node = null;
	}

	public void addAction(Action action) {
		queue.add(action);
	}

	public void addRunnableAction(Runnable runnable) {
		addAction(new CallFunctionAction(runnable));
	}

	public void addWaitAction(float seconds) {
		addAction(new WaitAction(seconds));
	}

	public void addBreakPoint() {
		addAction(new BreakPoint());
	}

	@Override
	public boolean isDone() {
		return doneWhenEmpty && queue.isEmpty();
	}

	@Override
	public void update(float dt) {
		while (!queue.isEmpty()) {
			Action a = queue.get(0);
			float before = a.getElapsed();
			a.update(dt);
			if (!a.isDone())
				return;
			// A callback may have changed the queue meanwhile (added to it, or finished to a break point).
			queue.remove(a);
			dt = Math.max(0, dt - (a.getElapsed() - before));
		}
	}

	/** Finishes the queued actions before the next break point (all of them if there is none) and drops it. */
	public void finishToNextBreakPoint() {
		finishQueue(true);
	}

	/** Finishes every queued action. */
	@Override
	public void finish() {
		finishQueue(false);
	}

	private void finishQueue(boolean toBreakPoint) {
		if (!finishable || finishing)
			return;
		int end = 0;
		while (end < queue.size() && !(toBreakPoint && queue.get(end) instanceof BreakPoint))
			end++;
		// Taken off the queue first: what their callbacks queue comes after the rest, and frames run meanwhile
		// (a modal dialog) go on with the actions behind the break point.
		List<Action> batch = new ArrayList<Action>(queue.subList(0, end));
		queue.subList(0, Math.min(end + 1, queue.size())).clear();
		finishing = true;
		try {
			for (Action a : batch)
				a.finish();
		} finally {
			finishing = false;
		}
	}

	private static class BreakPoint extends CommonAction {
		protected void doAction() {
		}
	}
}
