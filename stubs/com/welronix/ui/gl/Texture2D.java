/* Stand-in for the Welronix engine's Texture2D: an android Bitmap instead of a GL texture, kept by key. A metadata
 * "text" is written centred on the image (or on a subimage's rect), so placeholder art carries its word. */
package com.welronix.ui.gl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.welronix.system.layout.Layout;
import com.welronix.util.Dictionary;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;

import java.util.HashMap;

public class Texture2D {
	private static final HashMap<String, Texture2D> textures = new HashMap<String, Texture2D>();

	private final Bitmap bitmap;

	private Texture2D(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public static synchronized Texture2D getTextureForKey(String key) {
		return textures.get(key);
	}

	public static BitmapTextureDataProvider textureProviderForFilename(String name, BitmapTextureDataProvider.Format format) {
		return new BitmapTextureDataProvider(name);
	}

	/** Loads the provider's bitmap and keeps the texture under key; null if there is no such image. */
	public static synchronized Texture2D createTextureWithProvider(BitmapTextureDataProvider provider, String key) {
		Bitmap b = provider.loadBitmap();
		if (b == null)
			return null;
		Texture2D t = new Texture2D(writeWords(b, key));
		textures.put(key, t);
		return t;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	/** The pixels, for Canvas drawing. */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/** Writes the metadata "text" of the image and of each of its subimages over their rects. */
	private static Bitmap writeWords(Bitmap b, String name) {
		Dictionary metadata = Layout.getUniversalMetadataMap();
		Dictionary meta = metadata.getDictionary(name);
		if (meta == null)
			return b;
		Canvas canvas = null;
		if (meta.getString("text") != null) {
			canvas = new Canvas(b = b.copy(Bitmap.Config.ARGB_8888, true));
			writeWord(canvas, meta, new RectF(0, 0, b.getWidth(), b.getHeight()));
		}
		Dictionary subimages = meta.getDictionary("subimages");
		if (subimages != null) {
			for (String sub : subimages.keySet()) {
				Dictionary subMeta = metadata.getDictionary(sub);
				Rect r = subimages.getRect(sub);
				if (subMeta == null || r == null || subMeta.getString("text") == null)
					continue;
				if (canvas == null)
					canvas = new Canvas(b = b.copy(Bitmap.Config.ARGB_8888, true));
				writeWord(canvas, subMeta, new RectF(r.x, r.y, r.x + r.width, r.y + r.height));
			}
		}
		return b;
	}

	/** meta's "text" in "textColor" (default black), bold, centred and as large as fits in r. */
	private static void writeWord(Canvas canvas, Dictionary meta, RectF r) {
		String text = meta.getString("text");
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setColor(meta.getColor("textColor", new RGBAColor(0, 0, 0, 1)).toARGB());
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(r.height() * 0.6f);
		float w = paint.measureText(text);
		if (w > r.width() * 0.9f)
			paint.setTextSize(paint.getTextSize() * r.width() * 0.9f / w);
		Paint.FontMetrics fm = paint.getFontMetrics();
		canvas.drawText(text, r.centerX(), r.centerY() - (fm.ascent + fm.descent) / 2, paint);
	}
}
