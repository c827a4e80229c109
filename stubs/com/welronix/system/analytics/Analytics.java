/*
 * Stand-in for the Welronix engine's analytics service (not rebuilt): what the game sends is logged and kept in
 * memory, so a test can read it.
 */
package com.welronix.system.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Analytics {
	/** A logged event: its name and parameters (empty if none). */
	public static class Event {
		public final String name;
		public final Map<String, String> parameters;

		Event(String name, Map<String, String> parameters) {
			this.name = name;
			this.parameters = parameters;
		}

		@Override
		public String toString() {
			return name + " " + parameters;
		}
	}

	private static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
	private static final Map<String, Integer> variables = Collections.synchronizedMap(new HashMap<String, Integer>());

	public static void logEvent(String name) {
		logEvent(name, null);
	}

	public static void logEvent(String name, Map<String, String> parameters) {
		Event e = new Event(name, parameters == null ? new HashMap<String, String>() : new HashMap<String, String>(parameters));
		events.add(e);
		android.util.Log.i("Analytics", "event " + e);
	}

	public static void setVariable(String key, int value) {
		variables.put(key, value);
		android.util.Log.i("Analytics", "variable " + key + " = " + value);
	}

	/** The events logged so far, oldest first. */
	public static List<Event> getEvents() {
		synchronized (events) {
			return new ArrayList<Event>(events);
		}
	}

	/** The last value set for each variable. */
	public static Map<String, Integer> getVariables() {
		synchronized (variables) {
			return new HashMap<String, Integer>(variables);
		}
	}
}
