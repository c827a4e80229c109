/* Stand-in for the Welronix engine's NativeViewWrapper: an android.view.View (made on first use by its creator)
 * shown over the engine's view, in the activity's content FrameLayout, while this view is in a window: at its
 * superview's top-left corner on screen (its owner, e.g. DevConsoleTextView, gives the wrapper the owner's own
 * frame), at this view's size. */
package com.welronix.ui.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welronix.system.ConcreteApplication;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.Window;
import com.welronix.util.Point;

public class NativeViewWrapper extends View {
	public interface NativeViewCreator {
		android.view.View createView();
	}

	private final NativeViewCreator creator;
	private android.view.View nativeView;
	/** The screen frame last given to the native view. */
	private int shownX, shownY, shownW, shownH;
	private boolean shown;

	public NativeViewWrapper(NativeViewCreator creator) {
		this.creator = creator;
	}

	/** Made on the calling thread (the engine's, given a Looper so widgets that need a Handler can be built). */
	public android.view.View getNativeView() {
		if (nativeView == null) {
			if (Looper.myLooper() == null)
				Looper.prepare();
			nativeView = creator.createView();
		}
		return nativeView;
	}

	@Override
	public void didMoveFromWindow(Window oldWindow) {
		if (getWindow() != null)
			place();
	}

	@Override
	public void willMoveToWindow(Window newWindow) {
		if (newWindow == null && nativeView != null) {
			final android.view.View v = nativeView;
			shown = false;
			ui(new Runnable() {
				public void run() {
					if (v.getParent() instanceof ViewGroup)
						((ViewGroup) v.getParent()).removeView(v);
				}
			});
		}
	}

	/** Follows its place on screen each frame. */
	@Override
	protected void draw(Canvas canvas) {
		place();
	}

	private void place() {
		Point p = convertPoint(new Point(0, 0), getSuperview(), null, new Point());
		final int x = (int) p.x, y = (int) p.y, w = (int) getWidth(), h = (int) getHeight();
		if (shown && x == shownX && y == shownY && w == shownW && h == shownH)
			return;
		shown = true;
		shownX = x;
		shownY = y;
		shownW = w;
		shownH = h;
		final android.view.View v = getNativeView();
		ui(new Runnable() {
			public void run() {
				ViewGroup content = (ViewGroup) Director.getView().getParent();
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w > 0 ? w : ViewGroup.LayoutParams.MATCH_PARENT, h > 0 ? h : ViewGroup.LayoutParams.WRAP_CONTENT);
				if (v.getParent() == null)
					content.addView(v, lp);
				else
					v.setLayoutParams(lp);
				v.setX(x);
				v.setY(y);
			}
		});
	}

	private static void ui(Runnable r) {
		Activity a = ConcreteApplication.getConcreteApplication();
		a.runOnUiThread(r);
	}
}
