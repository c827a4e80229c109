/*
 * Stand-in for the Welronix engine's sound device (not rebuilt; makes no noise): keeps master audio (saved in
 * Preferences "master_audio"), the music that plays and the sound effects played, so code and tests can read them.
 */
package com.welronix.system.sound;

import com.welronix.system.Preferences;

import java.util.ArrayList;
import java.util.List;

public class Sound {
	private static final String MASTER_AUDIO = "master_audio";
	private static final List<SoundEffectInstance> looping = new ArrayList<SoundEffectInstance>();
	private static final List<String> played = new ArrayList<String>();
	private static String music;

	public static boolean getMasterAudioEnabled() {
		return Preferences.getSharedPreferences().getBoolean(MASTER_AUDIO);
	}

	/** Turning master audio off stops the looping effects; music pauses until it is turned on again. */
	public static void setMasterAudioEnabled(boolean enabled) {
		Preferences.getSharedPreferences().set(MASTER_AUDIO, enabled);
		if (!enabled) {
			for (SoundEffectInstance s : getLoopingEffects())
				s.stop();
		}
	}

	/** Starts the named music looping, in place of any other. */
	public static synchronized void playMusic(String name) {
		music = name;
	}

	public static synchronized void stopMusic() {
		music = null;
	}

	/** The music that is heard now: null when none plays or master audio is off. */
	public static synchronized String getPlayingMusic() {
		return getMasterAudioEnabled() ? music : null;
	}

	/** The names of the effects played so far, oldest first. */
	public static synchronized List<String> getPlayedEffects() {
		return new ArrayList<String>(played);
	}

	public static synchronized List<SoundEffectInstance> getLoopingEffects() {
		return new ArrayList<SoundEffectInstance>(looping);
	}

	static synchronized void started(SoundEffectInstance instance, boolean loop) {
		played.add(instance.getName());
		if (loop && !looping.contains(instance))
			looping.add(instance);
	}

	static synchronized void stopped(SoundEffectInstance instance) {
		looping.remove(instance);
	}
}
