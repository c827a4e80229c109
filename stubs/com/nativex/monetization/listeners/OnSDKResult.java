/* Stand-in for the NativeX SDK's OnSDKResult: how a shown ad ended. */
package com.nativex.monetization.listeners;

import com.nativex.monetization.enums.SDKResult;

public interface OnSDKResult {
	void onResult(SDKResult result, Integer customRewardValue);
}
