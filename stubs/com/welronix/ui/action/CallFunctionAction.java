/* Stand-in for the Welronix engine's CallFunctionAction: runs a Runnable once, at its first update (or when
 * finished before that). */
package com.welronix.ui.action;

public class CallFunctionAction extends CommonAction {
	private final Runnable runnable;

	public CallFunctionAction(Runnable runnable) {
		this.runnable = runnable;
	}

	protected void doAction() {
		runnable.run();
	}
}
