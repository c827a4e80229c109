/* Stand-in for the PlayHaven SDK's FullScreen activity: only the intent that would open a placement's content. */
package com.playhaven.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.playhaven.android.Placement;

public class FullScreen extends Activity {
	public static Intent createIntent(Context context, Placement placement) {
		return new Intent(context, FullScreen.class);
	}
}
