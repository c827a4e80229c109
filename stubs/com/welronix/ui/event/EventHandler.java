/* Stand-in for the Welronix engine's EventHandler: sees every touch before the views do (Window.addEventHandler). */
package com.welronix.ui.event;

public interface EventHandler {
	/** True consumes the touch: no view gets it. */
	boolean touchBegan(Touch touch, TouchEvent event);

	boolean touchMoved(Touch touch, TouchEvent event);

	boolean touchEnded(Touch touch, TouchEvent event);

	boolean touchCanceled(Touch touch, TouchEvent event);

	/** A DOWN that no view took. */
	boolean unhandledTouchesBegan(Touch[] touches, TouchEvent event);
}
