/*
 * Stand-in for the Welronix engine's Animation: views and timed sequences read from a data file (a resource in the
 * layout's file map, e.g. "inbox.animation"), a property list:
 *   { views = { NAME = { type = image | label; image = "IMAGE"; style = "LABEL STYLE"; text = "..."; position = "x y"; }; };
 *     sequences = { NAME = { duration = 1; loop = YES; include = ( OTHER SEQUENCE ); keyframes = (
 *         { view = NAME; property = text | image | opacity; time = 0; value = "..."; } ); }; }; }
 */
package com.welronix.ui.animation;

import com.welronix.system.ResourceLoader;
import com.welronix.util.Dictionary;
import com.welronix.util.PropertyListFetcher;

import java.io.IOException;
import java.util.LinkedHashMap;

public class Animation {
	final LinkedHashMap<String, AnimatedViewInfo> views = new LinkedHashMap<String, AnimatedViewInfo>();
	private final LinkedHashMap<String, AnimationSequence> sequences = new LinkedHashMap<String, AnimationSequence>();

	public static Animation load(String name) {
		try {
			return new Animation(PropertyListFetcher.parseDictionary(ResourceLoader.getInstance().loadResourceNamed(name)));
		} catch (IOException e) {
			throw new RuntimeException("Cannot read animation " + name, e);
		}
	}

	private Animation(Dictionary data) {
		Dictionary v = data.getDictionary("views", true);
		for (String name : v.keySet())
			views.put(name, new AnimatedViewInfo(name, v.getDictionary(name, true)));
		Dictionary s = data.getDictionary("sequences", true);
		for (String name : s.keySet())
			sequences.put(name, new AnimationSequence(this, s.getDictionary(name, true)));
	}

	public AnimatedViewInfo getView(String name) {
		return views.get(name);
	}

	public AnimationSequence getSequence(String name) {
		return sequences.get(name);
	}
}
