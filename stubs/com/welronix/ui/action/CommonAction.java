/* Stand-in for the Welronix engine's CommonAction: an action that does one thing at once (doAction) on its first
 * update, or when finished before that; with the common ones for views nested. */
package com.welronix.ui.action;

import com.welronix.ui.View;

public abstract class CommonAction extends Action {
	protected abstract void doAction();

	/** Marked done before doing it, so work that finishes the running actions does not do it twice. */
	@Override
	public void update(float dt) {
		if (!isDone()) {
			setDone();
			doAction();
		}
	}

	@Override
	public void finish() {
		update(0);
	}

	/** Turns a view's interaction (touches) on or off. */
	public static class ChangeEnabledAction extends CommonAction {
		private final View view;
		private final boolean enabled;

		public ChangeEnabledAction(View view, boolean enabled) {
			this.view = view;
			this.enabled = enabled;
		}

		protected void doAction() {
			view.setInteractionEnabled(enabled);
		}
	}

	public static class ChangeVisibilityAction extends CommonAction {
		private final View view;
		private final boolean visible;

		public ChangeVisibilityAction(View view, boolean visible) {
			this.view = view;
			this.visible = visible;
		}

		protected void doAction() {
			view.setVisible(visible);
		}
	}

	public static class RemoveFromParentAction extends CommonAction {
		private final View view;

		public RemoveFromParentAction(View view) {
			this.view = view;
		}

		protected void doAction() {
			view.removeFromParent();
		}
	}
}
