/* Stand-in for the Welronix engine's TouchEvent: one phase of one or more touches, and the dispatch of
 * Android input to the view tree (run on the engine thread by the Window). */
package com.welronix.ui.event;

import com.welronix.ui.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class TouchEvent {
	public enum TouchPhase {
		DOWN, MOVE, UP, CANCEL
	}

	/** Touches down now, by pointer id (engine thread only). */
	private static final LinkedHashMap<Integer, Touch> active = new LinkedHashMap<Integer, Touch>();

	private final TouchPhase phase;
	private final Touch[] touches;

	TouchEvent(TouchPhase phase, Touch[] touches) {
		this.phase = phase;
		this.touches = touches;
	}

	public TouchPhase getPhase() {
		return phase;
	}

	/**
	 * Ends every touch now down: returns a CANCEL event holding them (null if none), which dispatch then
	 * sends to their views. Later moves of those fingers are ignored.
	 */
	public static TouchEvent cancelAllTouches() {
		if (active.isEmpty())
			return null;
		Touch[] list = active.values().toArray(new Touch[0]);
		active.clear();
		for (Touch t : list)
			t.phase = TouchPhase.CANCEL;
		return new TouchEvent(TouchPhase.CANCEL, list);
	}

	/** Sends this event's touches to the views they are bound to. */
	public void dispatch(View root) {
		for (Touch t : touches)
			if (t.getTouchedNode() != null)
				t.getTouchedNode().touchEvent(new Touch[] { t }, this);
	}

	private static View layerOf(View root, View v) {
		while (v.getSuperview() != null && v.getSuperview() != root)
			v = v.getSuperview();
		return v;
	}

	/**
	 * One Android pointer change, in screen pixels, on the engine thread. Event handlers see it first (true
	 * consumes it); a DOWN then goes to the front-most view hit, then to the views behind while they return
	 * false; a DOWN no view took goes to the handlers' unhandledTouchesBegan. Later phases go to the touched
	 * node.
	 */
	public static void handle(View root, ArrayList<EventHandler> handlers, int pointerId, TouchPhase phase, float x, float y) {
		Touch t;
		if (phase == TouchPhase.DOWN) {
			t = new Touch(pointerId, x, y);
			active.put(pointerId, t);
		} else {
			t = active.get(pointerId);
			if (t == null)
				return;
			t.moveTo(x, y);
			if (phase != TouchPhase.MOVE)
				active.remove(pointerId);
		}
		t.phase = phase;
		Touch[] ts = { t };
		TouchEvent e = new TouchEvent(phase, ts);
		for (EventHandler h : handlers.toArray(new EventHandler[0])) {
			boolean consumed;
			switch (phase) {
			case DOWN:
				consumed = h.touchBegan(t, e);
				break;
			case MOVE:
				consumed = h.touchMoved(t, e);
				break;
			case UP:
				consumed = h.touchEnded(t, e);
				break;
			default:
				consumed = h.touchCanceled(t, e);
				break;
			}
			if (consumed)
				return;
		}
		if (phase != TouchPhase.DOWN) {
			if (t.getTouchedNode() != null)
				t.getTouchedNode().touchEvent(ts, e);
			return;
		}
		boolean handled = false;
		ArrayList<View> refused = new ArrayList<View>();
		View v, layer = null;
		// A refused touch goes on to the views behind, but not out of the first hit's layer (the window's
		// child holding it: the scene, or an overlay, which so covers what lies below), whatever a handler
		// puts on screen meanwhile. The window's coordinates are the screen's.
		while (!handled && (v = (layer == null ? root : layer).hitTest(x, y)) != null) {
			layer = layerOf(root, v);
			t.setTouchedNode(v);
			handled = v.touchEvent(ts, e);
			if (!handled) {
				t.setTouchedNode(null);
				View.setDeclined(v, true);
				refused.add(v);
			}
		}
		for (View r : refused)
			View.setDeclined(r, false);
		if (!handled)
			for (EventHandler h : handlers.toArray(new EventHandler[0]))
				if (h.unhandledTouchesBegan(ts, e))
					break;
	}
}
