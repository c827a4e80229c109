/*
 * Stand-in for the Welronix engine's Layout: reads assets/Layout.layout (a text property-list dictionary, read
 * through ResourceLoader on first use) whose top level holds "properties" (the default properties: styles such as
 * app.MainScene or ui.Label), "files" (resource name -> asset path), "metadata" (resource name -> { subimages,
 * scale, format }) and "build" (buildversion, buildName, ...).
 */
package com.welronix.system.layout;

import com.welronix.system.ResourceLoader;
import com.welronix.util.Dictionary;
import com.welronix.util.PropertyListFetcher;

import java.io.IOException;

public class Layout {
	public static final float DEFAULT_IMAGE_SCALE = 1f;

	private static Dictionary layout;

	private static synchronized Dictionary layout() {
		if (layout == null) {
			try {
				layout = PropertyListFetcher.parseDictionary(ResourceLoader.getInstance().loadLocalResource("Layout.layout"));
			} catch (IOException e) {
				throw new RuntimeException("Cannot read Layout.layout", e);
			}
		}
		return layout;
	}

	public static Dictionary getDefaultProperties() {
		return layout().getDictionary("properties", true);
	}

	public static Dictionary getUniversalFileMap() {
		return layout().getDictionary("files", true);
	}

	public static Dictionary getUniversalMetadataMap() {
		return layout().getDictionary("metadata", true);
	}

	public static Dictionary getBuild() {
		return layout().getDictionary("build", true);
	}

	/** The build's name (e.g. "androidmarket", "amazon"), or defaultName if the build dictionary has none. */
	public static String getBuildName(String defaultName) {
		return getBuild().getString("buildName", defaultName);
	}
}
