/* Stand-in for the Welronix engine's TextureAtlas: named frames of one texture. Here a frame is the layout image of
 * that name (Image.getImage: a file-map image or a metadata subimage, e.g. of the atlas's own image). */
package com.welronix.ui;

import java.util.HashMap;

public class TextureAtlas {
	private static final HashMap<String, TextureAtlas> atlases = new HashMap<String, TextureAtlas>();

	public static synchronized TextureAtlas getAtlasNamed(String name) {
		TextureAtlas atlas = atlases.get(name);
		if (atlas == null) {
			atlas = new TextureAtlas();
			atlases.put(name, atlas);
		}
		return atlas;
	}

	/** The frame's image. */
	public Image getImage(String frame) {
		return Image.getImage(frame);
	}
}
