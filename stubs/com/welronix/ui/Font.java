/* Stand-in for the Welronix engine's Font: a typeface and a pixel size for Canvas text. Font "NAME" is the asset that
 * the layout's file map gives for "NAME.ttf", else fonts/NAME.ttf (Typeface.createFromAsset); a missing file falls
 * back to Typeface.DEFAULT. */
package com.welronix.ui;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.welronix.system.ConcreteApplication;
import com.welronix.system.ResourceLoader;

import java.util.HashMap;

public class Font {
	/** Marks where wrapped continuation lines of a console line would indent; the Canvas stand-in draws no indent. */
	public static class HangingIndentSpan {
	}

	private static final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();
	private static final HashMap<String, Font> fonts = new HashMap<String, Font>();

	private final String name;
	private final int size;
	private final Typeface typeface;

	private Font(String name, int size, Typeface typeface) {
		this.name = name;
		this.size = size;
		this.typeface = typeface;
	}

	public static synchronized Font getFont(String name, int size) {
		String key = name + "/" + size;
		Font f = fonts.get(key);
		if (f == null) {
			Typeface t = typefaces.get(name);
			if (t == null) {
				try {
					String path = ResourceLoader.getInstance().assetNameForResourceNamed(name + ".ttf");
					t = Typeface.createFromAsset(ConcreteApplication.getConcreteApplication().getAssets(), path != null ? path : "fonts/" + name + ".ttf");
				} catch (RuntimeException e) {
					t = Typeface.DEFAULT;
				}
				typefaces.put(name, t);
			}
			f = new Font(name, size, t);
			fonts.put(key, f);
		}
		return f;
	}

	public String getName() {
		return name;
	}

	public int getSize() {
		return size;
	}

	/** A new anti-aliased Paint set to this font. */
	public Paint createPaint() {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTypeface(typeface);
		p.setTextSize(size);
		return p;
	}

	/** Distance between the baselines of two rows. */
	public float getLineHeight() {
		return createPaint().getFontSpacing();
	}
}
