/*
 * An instructions entry with a header and a wrapping body. A switch button shows or hides the
 * body, and each time it grows or shrinks the view by the body's height. After each toggle it asks
 * the surrounding InstructionsScene to lay itself out again, so the view must sit inside that
 * scene.
 */
package com.welronix.ginrummy.node;

import com.welronix.ginrummy.scene.InstructionsScene;
import com.welronix.ginrummy.scene.LayoutView;
import com.welronix.ui.control.AbstractButton;
import com.welronix.ui.control.Button;
import com.welronix.ui.view.Label;

public class CollapsibleTextView extends LayoutView
{
	private Button button;
	private Label header;
	private Label body;

	public CollapsibleTextView(String headerText, String bodyText, String buttonIdentifier)
	{
		// Builds the view with the two-argument constructor, then makes the button log taps under
		// the given identifier.
		this(headerText, bodyText);
		button.logEventOnTap(buttonIdentifier);
	}

	public CollapsibleTextView(String headerText, String bodyText)
	{
		super("app.CollapsibleTextView");

		this.button = (Button) getView("Button");
		button.addListener(new Button.Listener()
		{
			public void buttonClicked(Button button)
			{
				// The height moves by the body's height, so toggling twice returns the view to the
				// height it started at.
				if (body.isVisible())
				{
					body.setVisible(false);
					setHeight(getHeight() - body.getHeight());
				}
				else
				{
					body.setVisible(true);
					setHeight(getHeight() + body.getHeight());
				}
				((InstructionsScene) getScene()).setupNode();
			}
		});

		button.setBehavior(AbstractButton.Behavior.SWITCH);

		this.header = (Label) getView("Header");
		header.setText(headerText);
		header.sizeToFit();

		this.body = (Label) getView("Body");
		body.setText(bodyText);
		body.setWraps(true);
		body.sizeToFit();

		// Sizes the whole view once both labels have been sized, so the starting height includes
		// the visible body.
		sizeToFit();
	}

	public void setText(String text)
	{
		header.setText(text);
	}

	public void setValue(String text)
	{
		body.setText(text);
	}
}
