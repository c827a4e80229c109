/* Stand-in for the Welronix engine's SoundEffect: a named sound (e.g. "generic_button.ogg") on the silent sound device, see Sound. */
package com.welronix.system.sound;

import java.util.HashMap;

public class SoundEffect {
	private static final HashMap<String, SoundEffect> effects = new HashMap<String, SoundEffect>();

	private final String name;

	private SoundEffect(String name) {
		this.name = name;
	}

	public static synchronized SoundEffect getSoundEffectNamed(String name) {
		SoundEffect e = effects.get(name);
		if (e == null) {
			e = new SoundEffect(name);
			effects.put(name, e);
		}
		return e;
	}

	public String getName() {
		return name;
	}

	public SoundEffectInstance instantiate() {
		return new SoundEffectInstance(this);
	}

	public void play() {
		instantiate().play();
	}
}
