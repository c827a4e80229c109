/* Stand-in for the Welronix engine's KeyEvent: an Android key press, handed to the views registered with
 * Window.setSendKeyEvents. */
package com.welronix.ui.event;

public class KeyEvent {
	public static final int KEYCODE_BACK = android.view.KeyEvent.KEYCODE_BACK;
	public static final int KEYCODE_ESCAPE = android.view.KeyEvent.KEYCODE_ESCAPE;

	private final int keyCode;

	public KeyEvent(int keyCode) {
		this.keyCode = keyCode;
	}

	public int getKeyCode() {
		return keyCode;
	}
}
