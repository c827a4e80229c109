/*
 * A panel that fades in, showing a bonus caption and its value in two labels taken from the
 * layout; it starts centred on its anchor and fully transparent.
 */
package com.welronix.ginrummy.node;

import com.welronix.ginrummy.scene.LayoutView;
import com.welronix.ui.view.Label;

public class BonusNode extends LayoutView
{
	private Label label, value;

	public BonusNode()
	{
		super("app.GameScene.BonusNode");
		this.label = (Label) getView("BonusLabel");
		this.value = (Label) getView("BonusValue");
		setAnchorPoint(0.5f, 0.5f);
		setOpacity(0f);
	}
	
	public void setText(String string)
	{
		label.setText(string);
	}
	
	public void setValue(String string)
	{
		value.setText(string);
	}
}
