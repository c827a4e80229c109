/* Stand-in for the Welronix engine's AnimationAction: shows image frames (names) one after another in an
 * ImageView at a given number of frames per second; the last frame stays. */
package com.welronix.ui.action;

import com.welronix.ui.view.ImageView;

public class AnimationAction extends DurationAction {
	private final ImageView view;
	private final String[] frames;
	private int shown;

	public AnimationAction(ImageView view, float framesPerSecond, String[] frames) {
		super(frames.length / framesPerSecond);
		this.view = view;
		this.frames = frames;
	}

	@Override
	protected void prepareForFirstUpdate() {
		shown = -1;
	}

	@Override
	protected void setProgress(float t) {
		int frame = Math.min(frames.length - 1, (int) (t * frames.length));
		if (frame != shown) {
			shown = frame;
			view.setImageName(frames[frame]);
		}
	}
}
