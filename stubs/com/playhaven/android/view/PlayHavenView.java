/* Stand-in for the PlayHaven SDK's PlayHavenView: only its DismissType. */
package com.playhaven.android.view;

public class PlayHavenView {
	public enum DismissType {
		SelfClose
	}
}
