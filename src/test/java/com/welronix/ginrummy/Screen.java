package com.welronix.ginrummy;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.welronix.ginrummy.game.Card;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.view.Scene;
import com.welronix.util.Point;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the game launched as a user starts it, and a user's taps, drags and keys on its screen. */
public class Screen {
	public final ActivityController<MainApplication> controller;
	public final MainApplication app;

	private Screen(ActivityController<MainApplication> controller) {
		this.controller = controller;
		this.app = controller.get();
	}

	/** Launches the app; unless firstRun, as a later start (the first-run setup already done). */
	public static Screen launch(boolean firstRun) {
		if (!firstRun)
			setPreference("FirstTimeSetupCharacterKey", "true");
		Director.setFastFrames(true);
		Screen screen = new Screen(Robolectric.buildActivity(MainApplication.class).setup());
		screen.frames(60);
		return screen;
	}

	/** Sets a preference as stored on the device, before the app reads it. */
	public static void setPreference(String key, String value) {
		RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** Leaves the app (pause, stop, destroy) and starts it anew, as after a restart. */
	public Screen restart() {
		controller.pause().stop().destroy();
		Screen screen = new Screen(Robolectric.buildActivity(MainApplication.class).setup());
		screen.frames(60);
		return screen;
	}

	public void frames(int n) {
		Director.waitForFrames(n);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs frames until the condition holds (read on the engine thread); fails after maxFrames. */
	public void waitFor(final Callable<Boolean> condition, int maxFrames) {
		for (int i = 0; i < maxFrames; i += 5) {
			if (onEngine(condition))
				return;
			frames(5);
		}
		throw new AssertionError("condition not met after " + maxFrames + " frames:\n" + Director.describeScreen());
	}

	/** Runs c on the engine thread and gives its result. */
	public static <T> T onEngine(final Callable<T> c) {
		final AtomicReference<T> result = new AtomicReference<T>();
		Director.runOnMainThreadAndWait(new Runnable() {
			public void run() {
				try {
					result.set(c.call());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return result.get();
	}

	public Scene scene() {
		return onEngine(new Callable<Scene>() {
			public Scene call() {
				return Director.getCurrentScene();
			}
		});
	}

	/** The front-most visible view showing this text (a label or a button's title), or null. */
	public View find(final String text) {
		return onEngine(new Callable<View>() {
			public View call() {
				return find(Director.getKeyWindow(), text);
			}
		});
	}

	private static View find(View v, String text) {
		if (!v.isVisible())
			return null;
		for (int i = v.getSubviews().size() - 1; i >= 0; i--) {
			View found = find(v.getSubviews().get(i), text);
			if (found != null)
				return found;
		}
		return text.equals(v.getTextForDump()) ? v : null;
	}

	/** The first view of this class in v's tree (v included), or null; call on the engine thread. */
	public static View find(View v, Class<?> type) {
		if (type.isInstance(v))
			return v;
		for (View c : v.getSubviews()) {
			View found = find(c, type);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The screen position of a point given in the view's own coordinates. */
	public static Point onScreen(final View v, final float x, final float y) {
		return onEngine(new Callable<Point>() {
			public Point call() {
				return View.convertPoint(new Point(x, y), v, null, new Point());
			}
		});
	}

	public static Point center(final View v) {
		return onEngine(new Callable<Point>() {
			public Point call() {
				return View.convertPoint(new Point(v.getWidth() / 2, v.getHeight() / 2), v, null, new Point());
			}
		});
	}

	/** Opens About from the main menu and gives its logo, which counts the taps on it. */
	public View aboutLogo() throws Exception {
		tap("About");
		frames(60);
		return SettingsTest.field(scene(), "csLogo");
	}

	public void tap(String text) {
		View v = find(text);
		if (v == null)
			throw new AssertionError("no \"" + text + "\" on screen:\n" + Director.describeScreen());
		tap(v);
	}

	public void tap(View v) {
		Point p = center(v);
		tapAt(p.x, p.y);
	}

	public void tapAt(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(10);
	}

	/** A finger put down at (x, y), moved by (dx, dy) in steps, then lifted. */
	public void drag(float x, float y, float dx, float dy) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
			frames(2);
		}
		touch(MotionEvent.ACTION_UP, x + dx, y + dy);
		frames(10);
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		app.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A point on the screen where the card itself is hit (the cards in a hand overlap), or null. */
	public static Point visiblePoint(final Card c) {
		return onEngine(new Callable<Point>() {
			public Point call() {
				View card = c.node();
				for (float x = 2; x < card.getWidth(); x += 3) {
					Point p = View.convertPoint(new Point(x, card.getHeight() * 0.4f), card, null, new Point());
					if (Director.getKeyWindow().hitTest(p.x, p.y) == card)
						return p;
				}
				return null;
			}
		});
	}

	/** Drags the card up out of the hand, as a user discards it. */
	public void discard(Card c) {
		Point p = null;
		for (int i = 0; p == null && i < 40; i++) {
			frames(5);
			p = visiblePoint(c);
		}
		drag(p.x, p.y, 0, -170);
		frames(20);
	}

	public void key(int keyCode) {
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		frames(10);
	}

	public void back() {
		key(KeyEvent.KEYCODE_BACK);
	}
}
