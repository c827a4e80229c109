/* Stand-in for the Welronix engine's ScaledImageDataProvider: an image loaded as BitmapTextureDataProvider does, then
 * resized by the layout metadata's "scale" factor. */
package com.welronix.ui.gl;

import android.graphics.Bitmap;

public class ScaledImageDataProvider extends BitmapTextureDataProvider {
	private final float scale;

	private ScaledImageDataProvider(String name, float scale) {
		super(name);
		this.scale = scale;
	}

	public static ScaledImageDataProvider createWithName(String name, float scale) {
		return new ScaledImageDataProvider(name, scale);
	}

	@Override
	public Bitmap loadBitmap() {
		Bitmap b = super.loadBitmap();
		if (b == null)
			return null;
		return Bitmap.createScaledBitmap(b, Math.max(1, Math.round(b.getWidth() * scale)), Math.max(1, Math.round(b.getHeight() * scale)), true);
	}
}
