/*
 * Stand-in for the PlayHaven SDK's Placement: preload answers on the UI thread with blank content,
 * loaded when PlayHaven is configured and the placement has a name. No network.
 */
package com.playhaven.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Placement {
	private final String placementTag;
	private PlacementListener listener;
	private boolean loaded;

	public Placement(String placementTag) {
		this.placementTag = placementTag;
	}

	public void setListener(PlacementListener listener) {
		this.listener = listener;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void preload(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loaded = PlayHaven.configured && placementTag != null;
				if (listener == null)
					return;
				if (loaded)
					listener.contentLoaded(Placement.this);
				else
					listener.contentFailed(Placement.this, new PlayHavenException("No content for placement " + placementTag));
			}
		});
	}
}
