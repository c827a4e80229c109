/* Stand-in for the Welronix engine's BitmapTextureDataProvider: gives the bitmap of a texture, read through
 * ResourceLoader from the layout's file map. The pixel format is only named (Image passes it); bitmaps are decoded
 * as BitmapFactory gives them. */
package com.welronix.ui.gl;

import android.graphics.Bitmap;

import com.welronix.system.ResourceLoader;

public class BitmapTextureDataProvider {
	public enum Format {
		RGBA8888, RGBA4444, RGBA5551, RGB565, A8;

		/** The format named by s (e.g. "RGBA8888"); null or an unknown name gives RGBA8888. */
		public static Format getFormatFromString(String s) {
			for (Format f : values())
				if (f.name().equalsIgnoreCase(s))
					return f;
			return RGBA8888;
		}
	}

	protected final String name;

	public BitmapTextureDataProvider(String name) {
		this.name = name;
	}

	/** The bitmap of the resource named name, or null if there is none. */
	public Bitmap loadBitmap() {
		return ResourceLoader.getInstance().loadBitmapNamed(name);
	}
}
