/*
 * Stand-in for the Welronix engine's ParticleProducer: emits simple particles at its position, as its data file
 * (a resource in the layout's file map, e.g. "meldandtally.particle") says, a property list:
 *   { count = 20; duration = 0.2; life = 0.8; speed = 120; size = 6; color = "1 0.9 0.3 1"; frame = "NAME"; }
 * count particles over duration seconds, each flying straight out at up to speed pixels/s for life seconds while
 * fading; drawn as dots of size pixels, or as the frame of the system's atlas if frame is given.
 */
package com.welronix.ui.particles;

import com.welronix.system.ResourceLoader;
import com.welronix.util.Dictionary;
import com.welronix.util.Point;
import com.welronix.util.PropertyListFetcher;
import com.welronix.util.RGBAColor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class ParticleProducer {
	/** x, y, vx, vy, age. */
	final ArrayList<float[]> particles = new ArrayList<float[]>();
	final float life, size;
	final RGBAColor color;
	final String frame;
	private final int count;
	private final float duration, speed;
	private Random random = new Random();
	private float x, y, time;
	private int emitted;

	public ParticleProducer(String name) {
		Dictionary d;
		try {
			d = PropertyListFetcher.parseDictionary(ResourceLoader.getInstance().loadResourceNamed(name));
		} catch (IOException e) {
			throw new RuntimeException("Cannot read particles " + name, e);
		}
		count = d.getInt("count", 20);
		duration = d.getFloat("duration", 0);
		life = d.getFloat("life", 1);
		speed = d.getFloat("speed", 100);
		size = d.getFloat("size", 6);
		color = d.getColor("color", new RGBAColor(1, 1, 1, 1));
		frame = d.getString("frame");
	}

	public void setRandomSeed(int seed) {
		random = new Random(seed);
	}

	public void setPosition(Point p) {
		x = p.x;
		y = p.y;
	}

	/** Emits and moves the particles by dt seconds. */
	void update(float dt) {
		time += dt;
		int due = duration > 0 ? Math.min(count, (int) Math.ceil(count * time / duration)) : count;
		for (; emitted < due; emitted++) {
			double angle = random.nextDouble() * 2 * Math.PI;
			float v = speed * (0.5f + random.nextFloat() / 2);
			particles.add(new float[] { x, y, (float) Math.cos(angle) * v, (float) Math.sin(angle) * v, 0 });
		}
		for (int i = particles.size() - 1; i >= 0; i--) {
			float[] p = particles.get(i);
			p[0] += p[2] * dt;
			p[1] += p[3] * dt;
			p[4] += dt;
			if (p[4] >= life)
				particles.remove(i);
		}
	}

	boolean isFinished() {
		return emitted >= count && particles.isEmpty();
	}
}
