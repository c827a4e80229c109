/* Stand-in for the Welronix engine's AnimationSequence: key frames (view, property, time, value) of an Animation,
 * with a duration, looping and included sequences played along (see Animation for the data file). */
package com.welronix.ui.animation;

import com.welronix.util.Dictionary;

import java.util.ArrayList;
import java.util.List;

public class AnimationSequence {
	public enum Property {
		TEXT, IMAGE, OPACITY
	}

	static class KeyFrame {
		final AnimatedViewInfo view;
		final Property property;
		final float time;
		Object value;

		KeyFrame(AnimatedViewInfo view, Property property, float time, Object value) {
			this.view = view;
			this.property = property;
			this.time = time;
			this.value = value;
		}
	}

	final Animation animation;
	final float duration;
	final boolean loop;
	private final List<String> includes;
	final ArrayList<KeyFrame> keyFrames = new ArrayList<KeyFrame>();

	AnimationSequence(Animation animation, Dictionary dict) {
		this.animation = animation;
		duration = dict.getFloat("duration", 0);
		loop = dict.getBoolean("loop", false);
		includes = dict.getStringList("include");
		List<Object> frames = dict.getList("keyframes");
		if (frames != null) {
			for (Object o : frames) {
				Dictionary f = (Dictionary) o;
				keyFrames.add(new KeyFrame(animation.getView(f.getString("view")), Property.valueOf(f.getString("property").toUpperCase()), f.getFloat("time", 0), f.getObject("value")));
			}
		}
	}

	/** This sequence and the ones it includes, for playing. */
	List<AnimationSequence> withIncludes() {
		ArrayList<AnimationSequence> all = new ArrayList<AnimationSequence>();
		all.add(this);
		if (includes != null)
			for (String name : includes)
				if (animation.getSequence(name) != null)
					all.add(animation.getSequence(name));
		return all;
	}

	/** The time of the first key frame of view's property after time, or POSITIVE_INFINITY if none. */
	public float getNextKeyFrame(AnimatedViewInfo view, Property property, float time) {
		float next = Float.POSITIVE_INFINITY;
		for (KeyFrame k : keyFrames)
			if (k.view == view && k.property == property && k.time > time && k.time < next)
				next = k.time;
		return next;
	}

	/** Sets the value of view's property at time (replacing a key frame at that very time). */
	public void addKeyFrame(AnimatedViewInfo view, Property property, float time, Object value) {
		for (KeyFrame k : keyFrames) {
			if (k.view == view && k.property == property && k.time == time) {
				k.value = value;
				return;
			}
		}
		keyFrames.add(new KeyFrame(view, property, time, value));
	}
}
