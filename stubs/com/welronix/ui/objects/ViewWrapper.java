/* Stand-in for the Welronix engine's ViewWrapper: an Object3D showing a View (its content and subviews, drawn in
 * the View's own local coordinates, the View's own position/scale/rotation left out). */
package com.welronix.ui.objects;

import android.graphics.Canvas;

import com.welronix.ui.Object3D;
import com.welronix.ui.View;

public class ViewWrapper extends Object3D {
	private View view;

	public ViewWrapper(View view) {
		this.view = view;
	}

	public View getWrappedView() {
		return view;
	}

	public void setWrappedView(View view) {
		this.view = view;
	}

	@Override
	protected void drawFace(Canvas canvas) {
		if (view != null)
			view.drawContent(canvas);
	}
}
