/* Stand-in for the Welronix engine's WaitAction: does nothing for its duration (seconds of frame time). */
package com.welronix.ui.action;

public class WaitAction extends DurationAction {
	public WaitAction(float duration) {
		super(duration);
	}
}
