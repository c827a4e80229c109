/*
 * Builds a themed dialog from a layout ("app.DialogViewAsk" for yes/no, "app.DialogViewInfo"
 * otherwise) and shows it as an overlay that scales in on construction. FACTORY creates one for a
 * given type and message. Buttons carry tags that map to results. A click or escape key dismisses
 * with a scale-out animation, after which hideFinished removes the overlay and ends the modal
 * input handler if showModal started it. result stays null until the dialog is dismissed.
 */
package com.welronix.ginrummy.node;

import com.welronix.ginrummy.Strings;
import com.welronix.ginrummy.scene.LayoutView;
import com.welronix.ui.Director;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.ScaleAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.DialogView;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.view.Label;

public class GinDialog extends DialogView implements Button.Listener {
	/**
	 * Tags set on buttons and decoded by getButtonResult.
	 */
	private static final int YES_TAG = 0;
	private static final int NO_TAG = 1;
	private static final int OK_TAG = 2;

	public static final DialogViewFactory FACTORY = new DialogViewFactory() {
		@Override
		public DialogView createDialogView(DialogView.DialogType type, String message, Object... customArguments) {
			return new GinDialog(type, message, customArguments);
		}
	};

	private LayoutView dialogView;
	/**
	 * Set only by showModal, so hideFinished stops the modal handler only for modal dialogs.
	 */
	private boolean modal;
	private DialogResult result;
	private String displayedMessage;

	protected GinDialog(DialogType type, String message, Object[] customArguments) {
		super(type, message, customArguments);
		displayedMessage = message;
		switch (type) {
		case YES_NO:
			dialogView = new LayoutView("app.DialogViewAsk");
			break;
		default:
			dialogView = new LayoutView("app.DialogViewInfo");
			break;
		}
		LayoutView content = dialogView.getLayoutView("Content");
		Label lbl = (Label) content.getView("Label");
		lbl.setText(message);
		// Rows beyond two enlarge the background and push buttons down; four rows at line height
		// 20 give 40.
		int excessLineHeight = (int) (Math.max(0, lbl.getNumberOfRows() - 2) * lbl.getFont().getLineHeight());
		content.getView("Background").setHeight(content.getHeight() + excessLineHeight);
		content.sizeToFit();
		content.setAnchorPoint(0.5f, 0.5f);
		content.setY(Director.screenSize.height / 2);

		switch (type) {
		case YES_NO:
			Button button = (Button) content.getView("YesButton");
			// The exit confirmation logs named "Leave" and "Stay" events instead of the default
			// ones.
			if (message.equals(Strings.getString("CONFIRM_EXIT"))) {
				button.logEventOnTap("Leave");
			} else {
				button.logEventOnTap();
			}
			content.addButtonListener(button, this, YES_TAG);
			button.setY(button.getY() + excessLineHeight);
			button = (Button) content.getView("NoButton");
			if (message.equals(Strings.getString("CONFIRM_EXIT"))) {
				button.logEventOnTap("Stay");
			} else {
				button.logEventOnTap();
			}
			content.addButtonListener(button, this, NO_TAG);
			button.setY(button.getY() + excessLineHeight);
			break;
		default:
			button = (Button) content.getView("Button");
			content.addButtonListener(button, this, OK_TAG);
			button.setY(button.getY() + excessLineHeight);
			break;
		}
		dialogView.setAnchorPoint(0.5f, 0.5f);
		Director.addOverlayView(dialogView);
		dialogView.addAction(new ScaleAction(dialogView, 0.25f, 0.5f, 1.5f, 1));
	}

	private DialogResult getButtonResult(Button which) {
		DialogResult result;
		switch (which.tag) {
		case YES_TAG:
			result = DialogResult.YES;
			break;
		case NO_TAG:
			result = DialogResult.NO;
			break;
		case OK_TAG:
			result = DialogResult.OK;
			break;
		default:
			result = DialogResult.OTHER;
			break;
		}
		return result;
	}

	@Override
	public void dismiss() {
		hide();
		Director.getKeyWindow().setSendKeyEvents(this, false);
		result = DialogResult.DISMISSED;
	}

	@Override
	public String getMessage() {
		return displayedMessage;
	}

	@Override
	public DialogResult getResult() {
		return result;
	}

	@Override
	public DialogView show() {
		// Adds this to receive key events; the visible content is the overlay already added by the
		// constructor.
		Director.getKeyWindow().addSubview(this);
		Director.getKeyWindow().setSendKeyEvents(this, true);
		return this;
	}

	@Override
	public DialogView showModal() {
		show();
		modal = true;
		// The flag is set before the handler starts so hideFinished can pair the stop with this
		// start.
		Director.startRunningModalInputHandler();
		return this;
	}

	private void hide() {
		// Scales down, then removes everything in hideFinished once the animation ends.
		dialogView.addAction(new SequenceAction(new ScaleAction(dialogView, 0.25f, 1, 1.5f, 0.5f), new CallFunctionAction(new Runnable() {
			@Override
			public void run() {
				hideFinished();
			}
		})));
	}

	protected void hideFinished() {
		if (modal) {
			Director.stopRunningModalInputHandler();
		}
		// Key events are turned off again, covering dialogs that finished without dismiss.
		Director.getKeyWindow().setSendKeyEvents(this, false);
		Director.removeOverlayView(dialogView);
		removeFromParent();
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		// Key code 111 (escape) dismisses the dialog with an ESCAPE result.
		if (event.getKeyCode() == 111) {
			dismiss();
			result = GinDialog.DialogResult.ESCAPE;
		}
		// All keys are consumed so none pass through to the scene below.
		return true;
	}

	@Override
	public void buttonClicked(Button which) {
		dismiss();
		// Set after dismiss so it replaces DISMISSED with the button's result, or OTHER for an
		// unknown tag.
		result = getButtonResult(which);
	}

}
