/* Stand-in for the Amazon Mobile Ads SDK's AdRegistration: holds the app key that ad requests need. */
package com.amazon.device.ads;

public class AdRegistration {
	static String appKey;

	public static void setAppKey(String key) {
		appKey = key;
	}
}
