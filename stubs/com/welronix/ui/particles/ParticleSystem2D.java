/* Stand-in for the Welronix engine's ParticleSystem2D: a view that runs its ParticleProducers each frame and draws
 * their particles (see ParticleProducer); a finished producer is dropped. */
package com.welronix.ui.particles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.welronix.ui.Image;
import com.welronix.ui.TextureAtlas;
import com.welronix.ui.View;

import java.util.ArrayList;
import java.util.List;

public class ParticleSystem2D extends View {
	private final ArrayList<ParticleProducer> producers = new ArrayList<ParticleProducer>();
	private TextureAtlas atlas;

	public void setAtlas(TextureAtlas atlas) {
		this.atlas = atlas;
	}

	public void addProducer(ParticleProducer p) {
		producers.add(p);
	}

	public void removeProducer(ParticleProducer p) {
		producers.remove(p);
	}

	/** A copy of the running producers. */
	public List<ParticleProducer> getProducers() {
		return new ArrayList<ParticleProducer>(producers);
	}

	@Override
	protected boolean needsUpdates() {
		return super.needsUpdates() || !producers.isEmpty();
	}

	@Override
	protected void update(float dt) {
		super.update(dt);
		for (ParticleProducer p : getProducers()) {
			p.update(dt);
			if (p.isFinished())
				producers.remove(p);
		}
	}

	@Override
	protected void draw(Canvas canvas) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		for (ParticleProducer p : producers) {
			Image img = p.frame != null && atlas != null ? atlas.getImage(p.frame) : null;
			for (float[] q : p.particles) {
				paint.setColor(p.color.toARGB());
				paint.setAlpha(Math.round(255 * p.color.a * (1 - q[4] / p.life)));
				float r = p.size / 2;
				if (img != null)
					canvas.drawBitmap(img.getTexture().getBitmap(), new android.graphics.Rect(img.getX(), img.getY(), img.getX() + img.getWidth(), img.getY() + img.getHeight()), new RectF(q[0] - r, q[1] - r, q[0] + r, q[1] + r), paint);
				else
					canvas.drawCircle(q[0], q[1], r, paint);
			}
		}
	}
}
