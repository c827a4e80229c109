/* Stand-in for the Welronix engine's Window: the root view (screen-sized) holding the current scene and the
 * overlays; it hands touches and keys from the activity to the view tree, on the engine thread. */
package com.welronix.ui;

import com.welronix.ui.event.EventHandler;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.event.TouchEvent;

import java.util.ArrayList;

public class Window extends View {
	private final ArrayList<EventHandler> eventHandlers = new ArrayList<EventHandler>();
	private final ArrayList<View> keyViews = new ArrayList<View>();

	public void addEventHandler(EventHandler h) {
		if (!eventHandlers.contains(h))
			eventHandlers.add(h);
	}

	public void removeEventHandler(EventHandler h) {
		eventHandlers.remove(h);
	}

	/** Registered views get keyPressed, the last registered first, until one returns true. */
	public void setSendKeyEvents(View v, boolean send) {
		keyViews.remove(v);
		if (send)
			keyViews.add(v);
	}

	void handleTouch(int pointerId, TouchEvent.TouchPhase phase, float x, float y) {
		TouchEvent.handle(this, eventHandlers, pointerId, phase, x, y);
	}

	boolean handleKey(KeyEvent e) {
		for (int i = keyViews.size() - 1; i >= 0; i--)
			if (i < keyViews.size() && keyViews.get(i).keyPressed(e))
				return true;
		return false;
	}
}
