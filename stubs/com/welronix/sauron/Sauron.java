/*
 * Stand-in for the Welronix "Sauron" ad/inbox/config service. Its config, which the server would send,
 * is the property list shipped in assets/sauron.config; its log is Android's log, shown at VERBOSE only.
 */
package com.welronix.sauron;

import android.util.Log;

import com.welronix.system.ConcreteApplication;
import com.welronix.util.Dictionary;
import com.welronix.util.PropertyListFetcher;

import java.io.IOException;

public class Sauron {
	public enum LogLevel {
		SILENT, VERBOSE
	}

	private static final String TAG = "Sauron";
	private static LogLevel logLevel = LogLevel.SILENT;
	private static Dictionary config;

	/** The parsed assets/sauron.config (read once), or null if it cannot be read. */
	public static synchronized Dictionary getConfig() {
		if (config == null) {
			try {
				config = PropertyListFetcher.parseDictionary(ConcreteApplication.getConcreteApplication().getAssets().open("sauron.config"));
			} catch (IOException e) {
				Log.w(TAG, "Cannot read sauron.config", e);
			}
		}
		return config;
	}

	public static boolean shouldLoadSampleAds() {
		Dictionary c = getConfig();
		return c != null && c.getBoolean("sampleAds", false);
	}

	public static void setLogLevel(LogLevel inLevel) {
		logLevel = inLevel;
	}

	public static void logV(String inMessage) {
		if (logLevel == LogLevel.VERBOSE)
			Log.v(TAG, inMessage);
	}
}
