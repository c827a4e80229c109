/* Stand-in for the NativeX SDK's SessionListener: the answer to createSession. */
package com.nativex.monetization.listeners;

public interface SessionListener {
	void createSessionCompleted(boolean success, boolean sessionChanged, String sessionId);
}
