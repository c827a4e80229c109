/* Stand-in for the Welronix engine's Director: runs frames on its own engine thread (standing in for the GL
 * thread): queued events and input, then updates of the view tree by a fixed step, then plain Canvas drawing
 * into a Bitmap that the activity's view shows. Holds the scene stack, transitions, overlays and the window. */
package com.welronix.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.welronix.system.ConcreteApplication;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.view.Scene;
import com.welronix.util.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Director {
	/** Screen size in pixels, from the activity's display. */
	public static Size screenSize = new Size();
	/** Screen size in density-independent units (screenSize / getScreenMultiplier()). */
	public static Size nominalScreenSize = new Size();
	static float screenMultiplier = 1;

	/** Game time of one frame, whatever the real time. */
	public static final float FRAME_TIME = 1 / 60f;
	private static volatile boolean fastFrames = Boolean.getBoolean("welronix.fastFrames");

	private static final ConcurrentLinkedQueue<Runnable> events = new ConcurrentLinkedQueue<Runnable>();
	private static final Object lock = new Object();
	private static Thread thread;
	private static volatile boolean running, paused;
	private static volatile long frameCount;
	/** Threads in waitForFrames/runOnMainThreadAndWait: fast frames run back to back only for them. */
	/** Fast frames run only up to the frame another thread waits for, or while a task it waits on is queued. */
	private static long runUntil;
	private static int waitedTasks;
	private static volatile Throwable failure;

	private static Window window;
	private static final ArrayList<Scene> scenes = new ArrayList<Scene>();
	private static View sceneSlot;
	private static Transition transition;
	private static final ArrayList<boolean[]> modals = new ArrayList<boolean[]>();

	private static Bitmap front, back;
	private static EngineView view;

	private static class Stopped extends Error {
	}

	/* ---------------------------------------------------------------- thread and frames */

	/** Starts the engine thread; first runs as its first event. Called by ConcreteApplication.onCreate. */
	public static void start(Context context, Runnable first) {
		stop();
		TouchEvent.cancelAllTouches();
		events.clear();
		scenes.clear();
		modals.clear();
		transition = null;
		sceneSlot = null;
		failure = null;
		runUntil = frameCount;
		waitedTasks = 0;
		paused = false;
		window = new Window();
		window.setSize(screenSize);
		int w = Math.max(1, (int) screenSize.width), h = Math.max(1, (int) screenSize.height);
		front = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		back = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view = new EngineView(context);
		events.add(first);
		running = true;
		thread = new Thread("Welronix engine") {
			@Override
			public void run() {
				try {
					while (running)
						runFrame();
				} catch (Stopped s) {
				} catch (Throwable t) {
					failure = t;
					android.util.Log.e("Director", "engine thread failed", t);
				}
				running = false;
				synchronized (lock) {
					lock.notifyAll();
				}
			}
		};
		thread.start();
	}

	/** Ends the engine thread (from another thread) and waits for it. */
	public static void stop() {
		Thread t = thread;
		running = false;
		synchronized (lock) {
			lock.notifyAll();
		}
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join(5000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		thread = null;
	}

	/** Paused frames do nothing (the activity is paused) until unpaused. */
	public static void setPaused(boolean p) {
		paused = p;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * True: frames run back to back only while a thread waits in waitForFrames/runOnMainThreadAndWait, and draw only
	 * on request (screenshot). Default: real time.
	 */
	public static void setFastFrames(boolean fast) {
		fastFrames = fast;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	public static boolean isMainThread() {
		return Thread.currentThread() == thread;
	}

	private static void runFrame() {
		long start = System.nanoTime();
		synchronized (lock) {
			while (paused && running) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					throw new Stopped();
				}
			}
		}
		if (!running)
			throw new Stopped();
		for (int n = events.size(); n > 0; n--) {
			Runnable r = events.poll();
			if (r == null)
				break;
			r.run();
		}
		window.updateTree(FRAME_TIME);
		if (transition != null && transition.isDone())
			endTransition();
		if (!fastFrames)
			drawFrame();
		synchronized (lock) {
			frameCount++;
			lock.notifyAll();
		}
		if (fastFrames) {
			// Frames run only while another thread waits for them, so a test's steps see the same frames each run.
			synchronized (lock) {
				while (frameCount >= runUntil && waitedTasks == 0 && fastFrames && running) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						throw new Stopped();
					}
				}
			}
		} else {
			long sleep = (long) (FRAME_TIME * 1000) - (System.nanoTime() - start) / 1000000;
			if (sleep > 0) {
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e) {
					throw new Stopped();
				}
			}
		}
	}

	/** Queues r to run on the engine thread at the start of a coming frame (always queued, even from it). */
	public static void runOnMainThread(Runnable r) {
		events.add(r);
	}

	/**
	 * Runs r on the engine thread and waits until it ran (directly if called there); rethrows what r threw.
	 * Not for code that starts a modal input handler: use runOnMainThread and waitForFrames.
	 */
	public static void runOnMainThreadAndWait(final Runnable r) {
		if (isMainThread() || !running) {
			r.run();
			return;
		}
		final Throwable[] thrown = new Throwable[1];
		final boolean[] done = new boolean[1];
		synchronized (lock) {
			waitedTasks++;
		}
		events.add(new Runnable() {
			public void run() {
				try {
					r.run();
				} catch (Throwable t) {
					thrown[0] = t;
				}
				synchronized (lock) {
					done[0] = true;
					waitedTasks--;
					lock.notifyAll();
				}
			}
		});
		waitFor(done);
		if (thrown[0] instanceof RuntimeException)
			throw (RuntimeException) thrown[0];
		if (thrown[0] != null)
			throw new RuntimeException(thrown[0]);
	}

	/** From another thread: waits until n more frames ran (queued events and input are run in the next one). */
	public static void waitForFrames(int n) {
		long target;
		synchronized (lock) {
			target = frameCount + n;
		}
		waitFor(null, target);
	}

	private static void waitFor(boolean[] done) {
		waitFor(done, Long.MAX_VALUE);
	}

	private static void waitFor(boolean[] done, long frame) {
		long deadline = System.currentTimeMillis() + 60000;
		synchronized (lock) {
			if (done == null)
				runUntil = Math.max(runUntil, frame);
			lock.notifyAll();
			waitLocked(done, frame, deadline);
		}
	}

	private static void waitLocked(boolean[] done, long frame, long deadline) {
		while (done == null ? frameCount < frame : !done[0]) {
			if (failure != null)
				throw new IllegalStateException("engine thread failed", failure);
			if (!running)
				throw new IllegalStateException("engine not running");
			long left = deadline - System.currentTimeMillis();
			if (left <= 0)
				throw new IllegalStateException("engine did not answer in 60 s");
			try {
				lock.wait(left);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static long getFrameCount() {
		return frameCount;
	}

	/** Runs frames nested on the engine thread until stopRunningModalInputHandler; returns then. */
	public static void startRunningModalInputHandler() {
		startRunningModalInputHandler(null);
	}

	/** As above, running r first (r may already stop the handler). */
	public static void startRunningModalInputHandler(Runnable r) {
		boolean[] stopped = new boolean[1];
		synchronized (modals) {
			modals.add(stopped);
		}
		try {
			if (r != null)
				r.run();
			while (!stopped[0])
				runFrame();
		} finally {
			synchronized (modals) {
				modals.remove(stopped);
			}
		}
	}

	/** Ends the innermost running modal input handler (any thread). */
	public static void stopRunningModalInputHandler() {
		synchronized (modals) {
			for (int i = modals.size() - 1; i >= 0; i--) {
				if (!modals.get(i)[0]) {
					modals.get(i)[0] = true;
					return;
				}
			}
		}
	}

	/* ---------------------------------------------------------------- screen */

	public static float getScreenMultiplier() {
		return screenMultiplier;
	}

	/** Sets screenSize, the multiplier (display density) and nominalScreenSize. */
	public static void setScreen(float width, float height, float multiplier) {
		screenSize = new Size(width, height);
		screenMultiplier = multiplier;
		nominalScreenSize = new Size(width / multiplier, height / multiplier);
	}

	public static Window getKeyWindow() {
		return window;
	}

	/** The Android view showing the engine (inside the activity's FrameLayout content view). */
	public static android.view.View getView() {
		return view;
	}

	private static void drawFrame() {
		Canvas canvas = new Canvas(back);
		canvas.drawColor(Color.BLACK);
		window.drawTree(canvas);
		synchronized (lock) {
			Bitmap b = front;
			front = back;
			back = b;
		}
		view.postInvalidate();
	}

	/** Draws the current frame and writes it as a PNG. */
	public static void writeScreenshot(File file) throws IOException {
		runOnMainThreadAndWait(new Runnable() {
			public void run() {
				drawFrame();
			}
		});
		FileOutputStream out = new FileOutputStream(file);
		try {
			synchronized (lock) {
				front.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} finally {
			out.close();
		}
	}

	/** What is on screen: the current scene's class, then every visible text (Label, Button...) with its rect. */
	public static String describeScreen() {
		final StringBuilder sb = new StringBuilder();
		runOnMainThreadAndWait(new Runnable() {
			public void run() {
				Scene s = getCurrentScene();
				sb.append("scene ").append(s == null ? "none" : s.getClass().getName());
				sb.append(transition != null ? " (in transition)\n" : "\n");
				window.describe(sb, 0, new float[] { 0, 0, screenSize.width, screenSize.height });
			}
		});
		return sb.toString();
	}

	/* ---------------------------------------------------------------- scenes and overlays */

	public static Scene getCurrentScene() {
		return scenes.isEmpty() ? null : scenes.get(scenes.size() - 1);
	}

	public static void pushScene(Scene scene) {
		pushScene(scene, null);
	}

	public static void pushScene(Scene scene, Transition t) {
		Scene out = getCurrentScene();
		scenes.add(scene);
		changeScene(out, scene, t);
	}

	/** Leaves the current scene for the one below; leaving the last one closes the activity. */
	public static void popScene() {
		popScene(null);
	}

	public static void popScene(Transition t) {
		if (scenes.size() <= 1) {
			final ConcreteApplication app = ConcreteApplication.getConcreteApplication();
			app.runOnUiThread(new Runnable() {
				public void run() {
					app.finish();
				}
			});
			return;
		}
		Scene out = scenes.remove(scenes.size() - 1);
		changeScene(out, getCurrentScene(), t);
	}

	public static void replaceScene(Scene scene) {
		replaceScene(scene, null);
	}

	public static void replaceScene(Scene scene, Transition t) {
		Scene out = scenes.isEmpty() ? null : scenes.remove(scenes.size() - 1);
		scenes.add(scene);
		changeScene(out, scene, t);
	}

	private static void changeScene(Scene out, Scene in, Transition t) {
		if (transition != null) {
			transition.update(Math.max(0, transition.duration - transition.elapsed) + FRAME_TIME);
			endTransition();
		}
		if (out == in)
			return;
		boolean animated = t != null && out != null;
		if (out != null)
			out.sceneWillDisappear(animated);
		in.sceneWillAppear(animated);
		if (out != null)
			out.removeFromParent();
		in.removeFromParent();
		if (animated) {
			t.setOutScene(out);
			t.setInScene(in);
			t.setupTransition();
			transition = t;
			setSlot(t);
		} else {
			setSlot(in);
			if (out != null)
				out.sceneDidDisappear(false);
			in.sceneDidAppear(false);
		}
	}

	private static void endTransition() {
		Transition t = transition;
		transition = null;
		t.removeAllSubviews();
		Scene in = getCurrentScene();
		setSlot(in);
		if (t.outScene != in)
			t.outScene.sceneDidDisappear(true);
		in.sceneDidAppear(true);
	}

	private static void setSlot(View v) {
		if (sceneSlot != null && sceneSlot.getSuperview() == window)
			sceneSlot.removeFromParent();
		sceneSlot = v;
		window.insertSubview(v, 0);
	}

	/** A view over the scene (dialogs, score boards), on top of those added before. */
	public static void addOverlayView(View v) {
		window.addSubview(v);
	}

	public static void removeOverlayView(View v) {
		window.removeSubview(v);
	}

	/* ---------------------------------------------------------------- input from the UI thread */

	/** Back and other keys (UI thread): to the key views, then Back to the current scene's popScene. */
	public static void queueKey(final int keyCode) {
		runOnMainThread(new Runnable() {
			public void run() {
				if (!window.handleKey(new KeyEvent(keyCode)) && keyCode == KeyEvent.KEYCODE_BACK && getCurrentScene() != null)
					getCurrentScene().popScene();
			}
		});
	}

	private static void queueTouch(final int pointerId, final TouchEvent.TouchPhase phase, final float x, final float y) {
		runOnMainThread(new Runnable() {
			public void run() {
				window.handleTouch(pointerId, phase, x, y);
			}
		});
	}

	/** Shows the engine's frames and passes touches (in screen pixels) to the engine thread. */
	static class EngineView extends android.view.View {
		private final Rect dst = new Rect();

		EngineView(Context context) {
			super(context);
			setFocusable(true);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			dst.set(0, 0, getWidth(), getHeight());
			synchronized (lock) {
				canvas.drawBitmap(front, null, dst, null);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			float sx = getWidth() > 0 ? screenSize.width / getWidth() : 1;
			float sy = getHeight() > 0 ? screenSize.height / getHeight() : 1;
			int action = e.getActionMasked();
			int index = e.getActionIndex();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				boolean down = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN;
				queueTouch(e.getPointerId(index), down ? TouchEvent.TouchPhase.DOWN : TouchEvent.TouchPhase.UP, e.getX(index) * sx, e.getY(index) * sy);
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_CANCEL:
				for (int i = 0; i < e.getPointerCount(); i++)
					queueTouch(e.getPointerId(i), action == MotionEvent.ACTION_MOVE ? TouchEvent.TouchPhase.MOVE : TouchEvent.TouchPhase.CANCEL, e.getX(i) * sx, e.getY(i) * sy);
				break;
			default:
				return false;
			}
			return true;
		}
	}
}
