/* Stand-in for the Welronix engine's ImageView: draws an Image (a texture rect) with Canvas, stretched or tiled, with
 * edge insets (nine parts), tinted by the view's colour. */
package com.welronix.ui.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.welronix.ui.Image;
import com.welronix.ui.View;
import com.welronix.util.Insets;
import com.welronix.util.RGBAColor;

public class ImageView extends View {
	/**
	 * With edge insets the image is drawn in nine parts; corners keep their size. STRETCH stretches every part,
	 * TILE repeats every part, TILE_EDGES repeats the edges and stretches the centre, STRETCH_EDGES stretches the
	 * edges and repeats the centre.
	 */
	public enum DrawMode {
		STRETCH, TILE, TILE_EDGES, STRETCH_EDGES
	}

	private Image image;
	private DrawMode drawMode = DrawMode.STRETCH;
	private Insets edgeInsets = new Insets();

	public ImageView() {
		setInteractionEnabled(false);
	}

	/** Shows the image of that name (Image.getImage), sized to it. */
	public ImageView(String imageName) {
		this();
		setImageName(imageName);
	}

	/**
	 * A view without an image, or still at its image's size, takes the new image's size (its anchor point stays
	 * put); a view sized otherwise keeps its size.
	 */
	public void setImage(Image newImage) {
		boolean fitted = image == null || (getWidth() == image.getWidth() && getHeight() == image.getHeight());
		image = newImage;
		if (newImage != null && fitted)
			setPositionAndSize(getX(), getY(), newImage.getWidth(), newImage.getHeight());
	}

	public void setImageName(String name) {
		setImage(name == null ? null : Image.getImage(name));
	}

	public void setDrawMode(DrawMode mode) {
		drawMode = mode;
	}

	public void setEdgeInsets(Insets insets) {
		edgeInsets = new Insets(insets.top, insets.left, insets.bottom, insets.right);
	}

	public void setEdgeInsets(float top, float left, float bottom, float right) {
		edgeInsets = new Insets(top, left, bottom, right);
	}

	@Override
	public void sizeToFit() {
		if (image != null)
			setSize(image.getWidth(), image.getHeight());
	}

	@Override
	protected void draw(Canvas canvas) {
		if (image != null)
			drawImage(canvas, image, getWidth(), getHeight(), drawMode, edgeInsets, tintPaint(getColor()));
	}

	/** A Paint multiplying a bitmap by colour (r, g, b) and alpha a. */
	static Paint tintPaint(RGBAColor c) {
		Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
		if (c.r != 1 || c.g != 1 || c.b != 1)
			p.setColorFilter(new LightingColorFilter(Color.rgb(channel(c.r), channel(c.g), channel(c.b)), 0));
		p.setAlpha(channel(c.a));
		return p;
	}

	private static int channel(float v) {
		return Math.round(Math.max(0, Math.min(1, v)) * 255);
	}

	/** Draws image into (0, 0, w, h) in nine parts cut by the insets (in image pixels). */
	static void drawImage(Canvas canvas, Image image, float w, float h, DrawMode mode, Insets in, Paint paint) {
		Bitmap b = image.getTexture().getBitmap();
		int iw = image.getWidth(), ih = image.getHeight();
		float l = clamp(in.left, iw), r = clamp(in.right, iw - l), t = clamp(in.top, ih), btm = clamp(in.bottom, ih - t);
		// Corners shrink when the view is smaller than the two insets.
		float kx = l + r > w && l + r > 0 ? w / (l + r) : 1, ky = t + btm > h && t + btm > 0 ? h / (t + btm) : 1;
		int[] sx = { image.getX(), image.getX() + (int) l, image.getX() + iw - (int) r, image.getX() + iw };
		int[] sy = { image.getY(), image.getY() + (int) t, image.getY() + ih - (int) btm, image.getY() + ih };
		float[] dx = { 0, l * kx, w - r * kx, w };
		float[] dy = { 0, t * ky, h - btm * ky, h };
		boolean tileEdges = mode == DrawMode.TILE || mode == DrawMode.TILE_EDGES;
		boolean tileCentre = mode == DrawMode.TILE || mode == DrawMode.STRETCH_EDGES;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				Rect src = new Rect(sx[j], sy[i], sx[j + 1], sy[i + 1]);
				RectF dst = new RectF(dx[j], dy[i], dx[j + 1], dy[i + 1]);
				if (src.isEmpty() || dst.width() <= 0 || dst.height() <= 0)
					continue;
				boolean tile = i == 1 && j == 1 ? tileCentre : (i == 1 || j == 1) && tileEdges;
				if (tile)
					drawTiled(canvas, b, src, dst, paint);
				else
					canvas.drawBitmap(b, src, dst, paint);
			}
		}
	}

	private static float clamp(float v, float max) {
		return Math.max(0, Math.min(v, max));
	}

	private static void drawTiled(Canvas canvas, Bitmap b, Rect src, RectF dst, Paint paint) {
		int sw = src.width(), sh = src.height();
		for (float y = dst.top; y < dst.bottom; y += sh) {
			float th = Math.min(sh, dst.bottom - y);
			for (float x = dst.left; x < dst.right; x += sw) {
				float tw = Math.min(sw, dst.right - x);
				Rect part = new Rect(src.left, src.top, src.left + (int) Math.ceil(tw), src.top + (int) Math.ceil(th));
				canvas.drawBitmap(b, part, new RectF(x, y, x + tw, y + th), paint);
			}
		}
	}
}
