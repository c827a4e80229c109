/* Stand-in for the Welronix engine's ConcreteApplication: the Activity that hosts the engine. Its content view
 * shows the Director's frames and passes touches and keys on; lifecycle hooks run on the engine thread. */
package com.welronix.system;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welronix.ui.Director;
import com.welronix.ui.view.Scene;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConcreteApplication extends Activity {
	private static ConcreteApplication instance;

	/** Hooks are added on the engine thread and read on the UI thread. */
	private final List<Runnable> beforePause = new CopyOnWriteArrayList<Runnable>();
	private final List<Runnable> beforeResume = new CopyOnWriteArrayList<Runnable>();
	private final List<Runnable> beforeShutdown = new CopyOnWriteArrayList<Runnable>();
	private final List<Runnable> onMemoryWarning = new CopyOnWriteArrayList<Runnable>();
	private int lastBuildNumber;
	private boolean started;

	public static ConcreteApplication getConcreteApplication() {
		return instance;
	}

	public static boolean isDebugBuild() {
		return instance != null && (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * The subclass's start: runs on the engine thread as its first event, once Director.screenSize is set.
	 * Do the engine-side setup here and return the first scene (pushed without a transition).
	 */
	protected Scene createFirstScene() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		instance = this;
		ResourceLoader.setContext(this);
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = getSharedPreferences("ConcreteApplication", MODE_PRIVATE);
		lastBuildNumber = prefs.getInt("lastBuildNumber", 0);
		prefs.edit().putInt("lastBuildNumber", getBuildNumber()).apply();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Director.setScreen(metrics.widthPixels, metrics.heightPixels, metrics.density);
		Director.start(this, new Runnable() {
			public void run() {
				Scene first = createFirstScene();
				if (first != null)
					Director.pushScene(first);
			}
		});
		FrameLayout root = new FrameLayout(this);
		root.addView(Director.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(root);
		Director.getView().requestFocus();
		started = true;
	}

	/** Keys go to the engine (Back, Escape...), except typing into a native text field. */
	@Override
	public boolean dispatchKeyEvent(android.view.KeyEvent event) {
		int code = event.getKeyCode();
		if (getCurrentFocus() instanceof TextView && code != android.view.KeyEvent.KEYCODE_BACK)
			return super.dispatchKeyEvent(event);
		if (event.getAction() == android.view.KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
			Director.queueKey(code);
		return true;
	}

	@Override
	protected void onPause() {
		runHooks(beforePause);
		Director.setPaused(true);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (Runnable r : beforeResume)
			Director.runOnMainThread(r);
		Director.setPaused(false);
	}

	@Override
	protected void onDestroy() {
		if (started) {
			Director.setPaused(false);
			runHooks(beforeShutdown);
			Director.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		for (Runnable r : onMemoryWarning)
			Director.runOnMainThread(r);
	}

	/** Runs the hooks on the engine thread and waits for them. */
	private void runHooks(final List<Runnable> hooks) {
		Director.runOnMainThreadAndWait(new Runnable() {
			public void run() {
				for (Runnable r : hooks)
					r.run();
			}
		});
	}

	/** r runs on the engine thread when the activity pauses, before the engine stops drawing. */
	public void runBeforePause(Runnable r) {
		beforePause.add(r);
	}

	/** r runs on the engine thread when the activity resumes, before the next frame's updates. */
	public void runBeforeResume(Runnable r) {
		beforeResume.add(r);
	}

	/** r runs on the engine thread when the activity is destroyed, before the engine ends. */
	public void runBeforeShutdown(Runnable r) {
		beforeShutdown.add(r);
	}

	public void runOnMemoryWarning(Runnable r) {
		onMemoryWarning.add(r);
	}

	public String getPackage() {
		return getPackageName();
	}

	private PackageInfo packageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public String getVersionName() {
		PackageInfo info = packageInfo();
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	private int getBuildNumber() {
		PackageInfo info = packageInfo();
		return info == null ? 0 : info.versionCode;
	}

	/** The build number (versionCode) of the previous run, 0 when none ran before. */
	public int getLastBuildNumber() {
		return lastBuildNumber;
	}
}
