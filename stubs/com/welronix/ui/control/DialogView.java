/* Stand-in for the Welronix engine's DialogView: the in-game dialog, built by the registered DialogViewFactory (the
 * game registers GinDialog.FACTORY with setDialogViewFactory). */
package com.welronix.ui.control;

import com.welronix.ui.View;

public abstract class DialogView extends View {
	public enum DialogType {
		OK, YES_NO
	}

	public enum DialogResult {
		OK, YES, NO, OTHER, DISMISSED, ESCAPE
	}

	public interface DialogViewFactory {
		DialogView createDialogView(DialogType type, String message, Object... customArguments);
	}

	private static DialogViewFactory factory;

	private final String message;

	protected DialogView(DialogType type, String message, Object[] customArguments) {
		this.message = message;
	}

	public static void setDialogViewFactory(DialogViewFactory f) {
		factory = f;
	}

	/** A new dialog from the registered factory, not shown yet. */
	public static DialogView createDialog(DialogType type, String message, Object... customArguments) {
		if (factory == null)
			throw new IllegalStateException("No DialogViewFactory registered");
		return factory.createDialogView(type, message, customArguments);
	}

	/** Creates the dialog and shows it (not modal). */
	public static DialogView showDialog(DialogType type, String message, Object... customArguments) {
		return createDialog(type, message, customArguments).show();
	}

	public String getMessage() {
		return message;
	}

	public abstract DialogView show();

	/** Shows the dialog and returns once it is answered (nested frames run meanwhile). */
	public abstract DialogView showModal();

	public abstract void dismiss();

	public abstract DialogResult getResult();
}
