/*
 * Stand-in for the Welronix engine's StringFetcher: a string table read on first use from
 * assets/strings/NAME.strings, a property-list dictionary of KEY = "text"; (or KEY = ( "line", ... ); for lists).
 */
package com.welronix.system;

import com.welronix.util.Dictionary;
import com.welronix.util.PropertyListFetcher;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class StringFetcher {
	private static final HashMap<String, StringFetcher> fetchers = new HashMap<String, StringFetcher>();

	private final String name;
	private Dictionary strings;

	private StringFetcher(String name) {
		this.name = name;
	}

	public static synchronized StringFetcher getStringFetcher(String name) {
		StringFetcher f = fetchers.get(name);
		if (f == null) {
			f = new StringFetcher(name);
			fetchers.put(name, f);
		}
		return f;
	}

	private synchronized Dictionary strings() {
		if (strings == null) {
			try {
				strings = PropertyListFetcher.parseDictionary(ResourceLoader.getInstance().loadLocalResource("strings/" + name + ".strings"));
			} catch (IOException e) {
				throw new RuntimeException("Cannot read strings/" + name + ".strings", e);
			}
		}
		return strings;
	}

	/** The text under key, or null if the table has none. */
	public String getString(String key) {
		return strings().getString(key);
	}

	public List<String> getStringList(String key) {
		return strings().getStringList(key);
	}
}
