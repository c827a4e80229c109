/* Stand-in for the Welronix engine's StateSaverException: a failure while saving or loading state. */
package com.welronix.system.saving;

public class StateSaverException extends Exception {
	public StateSaverException(String message) {
		super(message);
	}

	public StateSaverException(Throwable cause) {
		super(cause);
	}
}
