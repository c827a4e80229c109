/* Stand-in for the TapForTap SDK's entry point: holds the API key that interstitials need. */
package com.tapfortap;

import android.content.Context;

public class TapForTap {
	static String apiKey;

	public static void initialize(Context context, String key) {
		apiKey = key;
	}
}
