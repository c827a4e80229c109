/* Stand-in for the PlayHaven SDK's OpenRequest (session start): sends nothing. */
package com.playhaven.android.req;

import android.content.Context;

public class OpenRequest {
	public void send(Context context) {
	}
}
