/* Stand-in for the Welronix engine's Rectangle: an Object3D quad of the given size centred on its origin, showing
 * a texture (flipped: facing the other way). */
package com.welronix.ui.objects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.welronix.ui.Object3D;
import com.welronix.ui.gl.Texture2D;

public class Rectangle extends Object3D {
	private final float width, height;
	private final boolean flipped;
	private Texture2D texture;

	public Rectangle(float width, float height) {
		this(width, height, false);
	}

	public Rectangle(float width, float height, boolean flipped) {
		this.width = width;
		this.height = height;
		this.flipped = flipped;
	}

	public void setTexture(Texture2D texture) {
		this.texture = texture;
	}

	@Override
	protected void drawFace(Canvas canvas) {
		Bitmap b = texture == null ? null : texture.getBitmap();
		if (b != null && !flipped)
			canvas.drawBitmap(b, null, new RectF(-width / 2, -height / 2, width / 2, height / 2), null);
	}
}
