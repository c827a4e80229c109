/* Stand-in for the Welronix engine's AnimatedViewInfo: one view of an Animation as its data file describes it. */
package com.welronix.ui.animation;

import com.welronix.ui.View;
import com.welronix.ui.view.ImageView;
import com.welronix.ui.view.Label;
import com.welronix.util.Dictionary;
import com.welronix.util.Point;

public class AnimatedViewInfo {
	final String name;
	private final Dictionary dict;

	AnimatedViewInfo(String name, Dictionary dict) {
		this.name = name;
		this.dict = dict;
	}

	/** A new view as described: an ImageView, or a Label for type = label. */
	View createView() {
		View v;
		if ("label".equals(dict.getString("type"))) {
			Label l = new Label(dict.getString("style"));
			l.setText(dict.getString("text", ""));
			l.sizeToFit();
			v = l;
		} else {
			v = new ImageView(dict.getString("image"));
		}
		v.setAnchorPoint(0.5f, 0.5f);
		v.setPosition(dict.getPoint("position", new Point()));
		return v;
	}
}
