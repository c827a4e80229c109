/*
 * Stand-in for the Welronix engine's Preferences: the game's settings, kept across restarts in the app's
 * SharedPreferences ("preferences", every value stored as its string). A key never set reads its default from
 * assets/defaults.plist (a property-list dictionary), else 0 / false / null.
 */
package com.welronix.system;

import android.content.Context;
import android.content.SharedPreferences;

import com.welronix.util.Dictionary;
import com.welronix.util.PropertyListFetcher;

import java.io.IOException;

public class Preferences {
	private static Preferences shared;

	private final Context context;
	private final SharedPreferences stored;
	private final Dictionary defaults;

	private Preferences(Context context) {
		this.context = context;
		stored = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		Dictionary d;
		try {
			d = PropertyListFetcher.parseDictionary(ResourceLoader.getInstance().loadLocalResource("defaults.plist"));
		} catch (IOException e) {
			android.util.Log.w("Preferences", "No defaults.plist", e);
			d = new Dictionary();
		}
		defaults = d;
	}

	/** The preferences of the running activity (a new activity, as after a restart, reads them again). */
	public static synchronized Preferences getSharedPreferences() {
		ConcreteApplication app = ConcreteApplication.getConcreteApplication();
		if (shared == null || shared.context != app)
			shared = new Preferences(app);
		return shared;
	}

	private Object get(String key) {
		return stored.contains(key) ? stored.getString(key, null) : defaults.get(key);
	}

	public String getString(String key) {
		Object o = get(key);
		return o instanceof String ? (String) o : null;
	}

	public int getInt(String key) {
		return PropertyListFetcher.convertToInt(get(key), 0);
	}

	public boolean getBoolean(String key) {
		return PropertyListFetcher.convertToBoolean(get(key), false);
	}

	/** Stores the value's string (null removes the key, so the default applies again). */
	public void set(String key, Object value) {
		if (value == null)
			stored.edit().remove(key).apply();
		else
			stored.edit().putString(key, value.toString()).apply();
	}

	/** Writes the values set so far to storage before returning. */
	public void savePreferences() {
		stored.edit().commit();
	}
}
