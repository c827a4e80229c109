/* Stand-in for the NativeX SDK's SDKResult: how a shown ad ended. */
package com.nativex.monetization.enums;

public enum SDKResult {
	ACTION_COMPLETE, LEAVING_APPLICATION
}
