/* Stand-in for the NativeX SDK's AdvertiserManager (install tracking): nothing is reported anywhere. */
package com.nativex.advertiser;

import android.content.Context;

public class AdvertiserManager {
	public static void initialize(Context context, boolean enableLogging) {
	}

	public static void appWasRun(int appId) {
	}

	public static void release() {
	}
}
