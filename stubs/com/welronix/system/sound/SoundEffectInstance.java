/* Stand-in for the Welronix engine's SoundEffectInstance: one playing copy of a SoundEffect on the silent sound device, see Sound. */
package com.welronix.system.sound;

public class SoundEffectInstance {
	private final SoundEffect effect;
	private boolean loop;

	SoundEffectInstance(SoundEffect effect) {
		this.effect = effect;
	}

	public String getName() {
		return effect.getName();
	}

	public void setLoop(boolean loop) {
		this.loop = loop;
	}

	/** Plays once (or until stopped, when looping); nothing happens while master audio is off. */
	public void play() {
		if (Sound.getMasterAudioEnabled())
			Sound.started(this, loop);
	}

	public void stop() {
		Sound.stopped(this);
	}

	/** Only a looping effect is still playing after play() returns. */
	public boolean isPlaying() {
		return Sound.getLoopingEffects().contains(this);
	}
}
