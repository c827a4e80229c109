/* Stand-in for the PlayHaven SDK's entry point: configure needs a token and a secret. */
package com.playhaven.android;

import android.content.Context;

public class PlayHaven {
	static boolean configured;

	public static void configure(Context context, String token, String secret) throws PlayHavenException {
		configured = token != null && secret != null;
		if (!configured)
			throw new PlayHavenException("PlayHaven token and secret are required");
	}
}
