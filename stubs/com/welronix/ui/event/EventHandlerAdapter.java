/* Stand-in for the Welronix engine's EventHandlerAdapter: an EventHandler that consumes nothing. */
package com.welronix.ui.event;

public class EventHandlerAdapter implements EventHandler {
	public boolean touchBegan(Touch touch, TouchEvent event) {
		return false;
	}

	public boolean touchMoved(Touch touch, TouchEvent event) {
		return false;
	}

	public boolean touchEnded(Touch touch, TouchEvent event) {
		return false;
	}

	public boolean touchCanceled(Touch touch, TouchEvent event) {
		return false;
	}

	public boolean unhandledTouchesBegan(Touch[] touches, TouchEvent event) {
		return false;
	}
}
