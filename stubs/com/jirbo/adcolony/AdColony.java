/* Stand-in for the AdColony SDK's entry point: remembers the configured zones; pause/resume do nothing. No network. */
package com.jirbo.adcolony;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class AdColony {
	static List<String> zones = Arrays.asList();

	public static void configure(Context context, String clientOptions, String appId, String... zoneIds) {
		zones = Arrays.asList(zoneIds);
	}

	public static void pause() {
	}

	public static void resume(Context context) {
	}
}
