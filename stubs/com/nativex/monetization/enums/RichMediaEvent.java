/* Stand-in for the NativeX SDK's RichMediaEvent: the events of a rich-media ad. */
package com.nativex.monetization.enums;

public enum RichMediaEvent {
	FETCHED, ERROR, NO_AD, EXPIRED, DISMISSED
}
