/* Stand-in for the NativeX SDK's OnRichMediaEvent listener. */
package com.nativex.monetization.listeners;

import com.nativex.monetization.enums.RichMediaEvent;

public interface OnRichMediaEvent {
	void onEvent(RichMediaEvent event, String message);
}
