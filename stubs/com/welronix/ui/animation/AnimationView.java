/* Stand-in for the Welronix engine's AnimationView: plays an AnimationSequence on the views of its Animation (made
 * once, as subviews), stepping text and image key frames and easing opacity between key frames. */
package com.welronix.ui.animation;

import com.welronix.ui.View;
import com.welronix.ui.view.ImageView;
import com.welronix.ui.view.Label;
import com.welronix.util.PropertyListFetcher;

import java.util.HashMap;

public class AnimationView extends View {
	private final HashMap<AnimatedViewInfo, View> views = new HashMap<AnimatedViewInfo, View>();
	private AnimationSequence sequence;
	private float time;

	public AnimationView() {
		setNeedsUpdates(true);
	}

	/** Plays sequence from its start. */
	public void setSequence(AnimationSequence s) {
		sequence = s;
		time = 0;
		for (AnimatedViewInfo info : s.animation.views.values()) {
			if (!views.containsKey(info)) {
				View v = info.createView();
				views.put(info, v);
				addSubview(v);
			}
		}
		apply();
	}

	@Override
	protected void update(float dt) {
		super.update(dt);
		if (sequence == null)
			return;
		time += dt;
		if (sequence.loop && sequence.duration > 0)
			time %= sequence.duration;
		apply();
	}

	private void apply() {
		for (AnimationSequence s : sequence.withIncludes()) {
			for (AnimationSequence.KeyFrame k : s.keyFrames) {
				if (k.time > time)
					continue;
				View v = views.get(k.view);
				if (v == null || s.getNextKeyFrame(k.view, k.property, k.time) <= time)
					continue;
				switch (k.property) {
				case TEXT:
					((Label) v).setText(String.valueOf(k.value));
					((Label) v).sizeToFit();
					break;
				case IMAGE:
					((ImageView) v).setImageName(String.valueOf(k.value));
					break;
				default:
					float from = PropertyListFetcher.convertToFloat(k.value, 1);
					float next = s.getNextKeyFrame(k.view, k.property, k.time);
					float to = from;
					for (AnimationSequence.KeyFrame n : s.keyFrames)
						if (n.view == k.view && n.property == k.property && n.time == next)
							to = PropertyListFetcher.convertToFloat(n.value, 1);
					v.setOpacity(next == Float.POSITIVE_INFINITY ? from : from + (to - from) * (time - k.time) / (next - k.time));
					break;
				}
			}
		}
	}
}
