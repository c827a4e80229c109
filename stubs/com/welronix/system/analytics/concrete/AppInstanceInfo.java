/*
 * Stand-in for the Welronix engine's AppInstanceInfo: who is asking, as the query-string parameters that
 * RemoteResource sends to servers, and the store the build is for (from the build name in Layout.layout).
 */
package com.welronix.system.analytics.concrete;

import android.os.Build;

import com.welronix.system.ConcreteApplication;
import com.welronix.system.layout.Layout;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class AppInstanceInfo {
	public enum StoreType {
		GOOGLE("google"), AMAZON("amazon");

		private final String storeName;

		StoreType(String storeName) {
			this.storeName = storeName;
		}

		public String getStoreName() {
			return storeName;
		}
	}

	public static StoreType getStore() {
		return Layout.getBuildName("androidmarket").toLowerCase(Locale.US).contains("amazon") ? StoreType.AMAZON : StoreType.GOOGLE;
	}

	/**
	 * app (package), version, build, store, os and lang; with includeDevice also device (model) and osversion;
	 * with includeScreen also the screen size in pixels, screen = "WxH".
	 */
	public static Map<String, String> getParametersForServer(boolean includeDevice, boolean includeScreen) {
		ConcreteApplication app = ConcreteApplication.getConcreteApplication();
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("app", app.getPackageName());
		p.put("version", app.getVersionName());
		p.put("build", Layout.getBuild().getString("buildversion", ""));
		p.put("store", getStore().getStoreName());
		p.put("os", "android");
		p.put("lang", Locale.getDefault().getLanguage());
		if (includeDevice) {
			p.put("device", String.valueOf(Build.MODEL));
			p.put("osversion", String.valueOf(Build.VERSION.RELEASE));
		}
		if (includeScreen) {
			android.util.DisplayMetrics m = app.getResources().getDisplayMetrics();
			p.put("screen", m.widthPixels + "x" + m.heightPixels);
		}
		return p;
	}
}
