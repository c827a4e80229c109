/* Stand-in for the Welronix engine's Touch: one finger, in screen pixels, from the Android MotionEvents the
 * activity's content view receives. */
package com.welronix.ui.event;

import com.welronix.ui.View;
import com.welronix.util.Point;

public class Touch {
	final int pointerId;
	private float x, y, previousX, previousY;
	TouchEvent.TouchPhase phase = TouchEvent.TouchPhase.DOWN;
	private View touchedNode;

	Touch(int pointerId, float x, float y) {
		this.pointerId = pointerId;
		this.x = previousX = x;
		this.y = previousY = y;
	}

	void moveTo(float nx, float ny) {
		previousX = x;
		previousY = y;
		x = nx;
		y = ny;
	}

	public TouchEvent.TouchPhase getPhase() {
		return phase;
	}

	/** Screen position. */
	public Point getPosition() {
		return new Point(x, y);
	}

	/** Screen position at the event before this one. */
	public Point getPreviousPosition() {
		return new Point(previousX, previousY);
	}

	/** The position in view's local coordinates, into out; returns out. */
	public Point getPositionInView(View view, Point out) {
		out.x = x;
		out.y = y;
		return View.convertPoint(out, null, view, out);
	}

	/** The view that gets this touch's later events. */
	public void setTouchedNode(View node) {
		touchedNode = node;
	}

	public View getTouchedNode() {
		return touchedNode;
	}
}
