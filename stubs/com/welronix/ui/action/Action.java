/* Stand-in for the Welronix engine's Action: a piece of animation or work that a View runs each frame (View.update
 * calls update(dt) with the frame time in seconds and drops the action once isDone()). */
package com.welronix.ui.action;

public abstract class Action {
	private boolean done;

	/** Advances by dt seconds; does nothing once done. The first call prepares the action. */
	public abstract void update(float dt);

	public boolean isDone() {
		return done;
	}

	protected void setDone() {
		done = true;
	}

	/** Jumps to the end at once, doing everything a normal run would. */
	public void finish() {
		setDone();
	}

	/** Makes the action ready to run again from its start (Repeat actions rewind between runs). */
	public void rewind() {
		done = false;
	}

	/** Seconds a full run takes; 0 for actions that happen at once. */
	public float getDuration() {
		return 0;
	}

	/** Seconds of frame time used so far; containers pass the rest of a frame on to the next action. */
	public float getElapsed() {
		return 0;
	}

	/** This action, then target's public no-argument method of that name. */
	public Action thenRun(final Object target, final String methodName) {
		return new SequenceAction(this, new CallFunctionAction(new Runnable() {
			public void run() {
				try {
					target.getClass().getMethod(methodName).invoke(target);
				} catch (Exception e) {
					throw new RuntimeException("thenRun " + methodName, e);
				}
			}
		}));
	}
}
