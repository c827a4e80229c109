/* Stand-in for the Welronix engine's ScrollController: a scroll location counted in pages (page width and height
 * in pixels), moved by finger drags and eased to a whole page on release or on setTargetPage, told to Scrollables. */
package com.welronix.ui.control;

import com.welronix.ui.event.Touch;
import com.welronix.ui.event.TouchEvent;
import com.welronix.util.Point;

import java.util.ArrayList;

public class ScrollController {
	public interface Scrollable {
		/** The location in pages (fractions while moving). */
		void setScrollLocation(float pageX, float pageY);

		void willStartScrolling();

		void didFinishScrolling();
	}

	private final ArrayList<Scrollable> scrollables = new ArrayList<Scrollable>();
	private boolean horizontal, vertical;
	private float pageWidth = 1, pageHeight = 1;
	private int pageCountX = 1, pageCountY = 1;
	private float x, y, targetX, targetY;
	private boolean animating, dragging;
	private int startX, startY;

	public void addScrollable(Scrollable s) {
		scrollables.add(s);
	}

	public void setAllowsHorizontalScrolling(boolean allow) {
		horizontal = allow;
	}

	public void setAllowsVerticalScrolling(boolean allow) {
		vertical = allow;
	}

	public void setPageWidth(float w) {
		pageWidth = Math.max(1, w);
	}

	public void setPageHeight(float h) {
		pageHeight = Math.max(1, h);
	}

	public void setPageCountX(int n) {
		pageCountX = n;
	}

	public void setPageCountY(int n) {
		pageCountY = n;
	}

	public float getLocationX() {
		return x;
	}

	public float getLocationY() {
		return y;
	}

	/** Moves to the page (clamped to the page counts), at once or eased over the next frames. */
	public void setTargetPage(float pageX, float pageY, boolean animated) {
		targetX = clamp(pageX, pageCountX);
		targetY = clamp(pageY, pageCountY);
		if (animated) {
			if (!animating)
				willStart();
			animating = true;
		} else {
			x = targetX;
			y = targetY;
			tell();
			if (animating)
				finish();
		}
	}

	public void setTargetPageY(int pageY, boolean animated) {
		setTargetPage(targetX, pageY, animated);
	}

	private static float clamp(float v, int count) {
		return Math.max(0, Math.min(v, count - 1));
	}

	public boolean needsUpdates() {
		return animating;
	}

	public void update(float dt) {
		if (!animating)
			return;
		float k = Math.min(1, dt * 12);
		x += (targetX - x) * k;
		y += (targetY - y) * k;
		if (Math.abs(targetX - x) < 0.01f && Math.abs(targetY - y) < 0.01f) {
			x = targetX;
			y = targetY;
			tell();
			finish();
		} else {
			tell();
		}
	}

	/** Drags by the first touch: DOWN takes the touch, MOVE scrolls with the finger, UP/CANCEL settles on a page. */
	public boolean touchEvent(Touch[] touches, TouchEvent event) {
		Touch t = touches[0];
		switch (t.getPhase()) {
		case DOWN:
			dragging = true;
			if (!animating)
				willStart();
			animating = false;
			startX = Math.round(x);
			startY = Math.round(y);
			return true;
		case MOVE:
			if (!dragging)
				return false;
			Point p = t.getPosition(), prev = t.getPreviousPosition();
			if (horizontal)
				x = clamp(x - (p.x - prev.x) / pageWidth, pageCountX);
			if (vertical)
				y = clamp(y - (p.y - prev.y) / pageHeight, pageCountY);
			tell();
			return true;
		default:
			if (!dragging)
				return false;
			dragging = false;
			animating = true;
			setTargetPage(settle(x, startX), settle(y, startY), true);
			return true;
		}
	}

	/** The nearest page; a drag of more than 0.15 page from the start page reaches at least the next one. */
	private static int settle(float v, int start) {
		int page = Math.round(v);
		if (page == start && Math.abs(v - start) > 0.15f)
			page += v > start ? 1 : -1;
		return page;
	}

	private void tell() {
		for (Scrollable s : scrollables)
			s.setScrollLocation(x, y);
	}

	private void willStart() {
		for (Scrollable s : scrollables)
			s.willStartScrolling();
	}

	private void finish() {
		animating = false;
		for (Scrollable s : scrollables)
			s.didFinishScrolling();
	}
}
