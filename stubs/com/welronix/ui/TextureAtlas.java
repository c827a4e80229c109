/* Stand-in for the Welronix engine's TextureAtlas: named frames of one image. The atlas file (a resource in the
 * layout's file map, e.g. "card.atlas") is a property list { image = "NAME"; frames = { frame = "x y w h"; }; }; a
 * frame it does not list (or a missing atlas file) is the layout image of that name (Image.getImage). */
package com.welronix.ui;

import com.welronix.system.ResourceLoader;
import com.welronix.util.Dictionary;
import com.welronix.util.PropertyListFetcher;
import com.welronix.util.Rect;

import java.io.IOException;
import java.util.HashMap;

public class TextureAtlas {
	private static final HashMap<String, TextureAtlas> atlases = new HashMap<String, TextureAtlas>();

	private final Dictionary data;
	private final HashMap<String, Image> frames = new HashMap<String, Image>();

	private TextureAtlas(Dictionary data) {
		this.data = data;
	}

	public static synchronized TextureAtlas getAtlasNamed(String name) {
		TextureAtlas atlas = atlases.get(name);
		if (atlas == null) {
			Dictionary data = new Dictionary();
			if (ResourceLoader.getInstance().localResourceExists(name)) {
				try {
					data = PropertyListFetcher.parseDictionary(ResourceLoader.getInstance().loadResourceNamed(name));
				} catch (IOException e) {
					throw new RuntimeException("Cannot read atlas " + name, e);
				}
			}
			atlas = new TextureAtlas(data);
			atlases.put(name, atlas);
		}
		return atlas;
	}

	/** The frame's image. */
	public synchronized Image getImage(String frame) {
		Image img = frames.get(frame);
		if (img == null) {
			Dictionary rects = data.getDictionary("frames");
			Rect r = rects == null ? null : rects.getRect(frame);
			img = r == null ? Image.getImage(frame) : Image.getImage(data.getString("image")).getSubimage((int) r.x, (int) r.y, (int) r.width, (int) r.height);
			frames.put(frame, img);
		}
		return img;
	}
}
