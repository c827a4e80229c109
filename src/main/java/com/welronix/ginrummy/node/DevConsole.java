/*
 * Shows an in-game overlay console that streams filtered logcat output as scrolling lines of
 * labels. A touch near the top center of the screen pulls the panel down and dragging moves it. On
 * release the panel hides, snaps to a quarter-screen pass-through strip, or stays fully
 * interactive. Lines from any thread queue in textToAdd and are merged into text on the main
 * thread, and a ScrollController's vertical page index picks the line drawn at the bottom.
 * enableConsole must run first: it creates the singleton, installs the touch handler on the key
 * window and starts a background logcat reader, while typed commands return here through
 * DevConsoleDelegate.
 */
package com.welronix.ginrummy.node;

import android.text.SpannableString;

import com.welronix.sauron.Sauron;
import com.welronix.system.ConcreteApplication;
import com.welronix.system.layout.Layout;
import com.welronix.ui.Director;
import com.welronix.ui.Font;
import com.welronix.ui.View;
import com.welronix.ui.Window;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.control.ScrollController;
import com.welronix.ui.event.EventHandler;
import com.welronix.ui.event.EventHandlerAdapter;
import com.welronix.ui.event.Touch;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.view.Label;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.StringUtilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

public class DevConsole extends View implements ScrollController.Scrollable, DevConsoleDelegate {
	/**
	 * One reusable label per visible row; scrollToLine fills them from the last one backwards.
	 */
	private List<Label> labels;
	/**
	 * Every line received so far, locked on its own monitor while it is merged or read into
	 * labels; its size is the scroller's page count.
	 */
	private List<CharSequence> text;
	/**
	 * Lines waiting for the main thread, locked on its own monitor by both producers and the
	 * merging runnable.
	 */
	private List<CharSequence> textToAdd;
	/**
	 * Index in text of the line drawn at the bottom of the panel, clamped by scrollToLine.
	 */
	private int lastLine;
	private ScrollController consoleScroller;
	/**
	 * True while the console rests as the quarter-screen strip with interaction off, so outside
	 * touches don't hide it and touches on it are rerouted through unhandledTouchesBegan.
	 */
	private boolean passThrough;

	private DevConsoleTextView textfieldWrapper;

	private static DevConsole instance;
	private static boolean inputEnabled;

	/**
	 * Logcat tag filters, replaced by the logcat command; appendLogcat compares this reference
	 * with its snapshot to know when to restart.
	 */
	private static String[] tags = new String[] { "CSLog" };
	/**
	 * The current reader thread; appendLogcat stops once the running thread no longer equals this
	 * field.
	 */
	private static Thread logcatThread;

	private Runnable addLinesRunnable = new Runnable() {
		@Override
		public void run() {
			// Sampled before the merge so a user who scrolled up is not pulled down: with 10 lines
			// and lastLine 9 the view follows new output, with lastLine 4 it stays put.
			boolean onLastLine = lastLine >= (text.size() - 1);
			// Lock order is textToAdd then text, so the queue is drained in one step and no line
			// is lost or doubled.
			synchronized (textToAdd) {
				synchronized (text) {
					text.addAll(textToAdd);
					textToAdd.clear();
				}
			}
			// consoleScroller only exists after the first attach to a window, so scrolling is
			// skipped while detached.
			if (getWindow() != null) {
				consoleScroller.setPageCountY(text.size());
				if (onLastLine) {
					scrollToBottom();
				}
			}
		}
	};

	private EventHandler touchListener = new EventHandlerAdapter() {
		private boolean dragging;

		@Override
		public boolean touchBegan(Touch touch, TouchEvent event) {
			// A touch outside the shown, interactive panel hides it; otherwise the pull zone is
			// checked.
			if (getWindow() != null && !passThrough && !getRect().contains(touch.getPosition())) {
				hideConsole();
			} else {
				Point p = touch.getPosition();
				// Pull zone is a box 30 scaled units either side of the horizontal center and 30
				// from the top; with a multiplier of 2 and width 800, x must fall between 340 and
				// 460 and y below 60.
				int touchSize = (int) (30 * Director.getScreenMultiplier());
				int middle = (int) (Director.screenSize.width / 2);
				if (p.x > middle - touchSize && p.x < middle + touchSize && p.y < touchSize) {
					showConsole();
					updateEditText();
					setY(0);
					dragging = true;
					return true;
				}
				return false;
			}
			return false;
		}

		@Override
		public boolean touchMoved(Touch touch, TouchEvent event) {
			if (dragging) {
				float dy = touch.getPosition().y - touch.getPreviousPosition().y;
				float newY = getY() + dy;
				// The panel can't be pulled beyond its own height.
				if (newY > getHeight()) {
					newY = getHeight();
				}
				setY(newY);
				updateEditText();
				return true;
			}
			return false;
		}

		@Override
		public boolean touchEnded(Touch touch, TouchEvent event) {
			if (dragging) {
				// With screen height 1200, a release below 100 hides the console, below 300 snaps
				// it to 300 as a pass-through strip, and anything lower on screen leaves it fully
				// interactive.
				if (getY() < Director.screenSize.height / 12) {
					hideConsole();
				} else if (getY() < Director.screenSize.height / 4) {
					setY(Director.screenSize.height / 4);
					setInteractionEnabled(false);
					passThrough = true;
				} else {
					setInteractionEnabled(true);
					passThrough = false;
				}
				dragging = false;
				return true;
			}
			return false;
		}

		@Override
		public boolean unhandledTouchesBegan(Touch[] touches, TouchEvent event) {
			// In pass-through mode a touch inside the strip that nothing else claimed is handed to
			// the console with interaction turned back on; touchEvent turns it off again on finger
			// up.
			if (passThrough && getWindow() != null && getRect().contains(touches[0].getPosition())) {
				setInteractionEnabled(true);
				touches[0].setTouchedNode(DevConsole.this);
				touchEvent(touches, event);
				return true;
			}
			return false;
		}
	};

	/**
	 * Private so the only instance is the one enableConsole creates.
	 */
	private DevConsole() {
		setBackgroundColor(0, 0, 0, 0.5f);
		labels = new ArrayList<Label>();
		text = new ArrayList<CharSequence>();
		textToAdd = new ArrayList<CharSequence>();
		lastLine = 0;
		setAnchorPoint(0, 1);
		setPosition(0, 0);
	}

	/**
	 * Lines are dropped while the console is not enabled.
	 */
	public static void addLine(CharSequence line) {
		if (instance != null) {
			instance.doAddLine(line);
		}
	}

	public void doAddLine(CharSequence lineToAdd) {
		synchronized (textToAdd) {
			textToAdd.add(lineToAdd);
			// Only the add that makes the queue non-empty schedules the merge, since the runnable
			// drains everything queued before it runs; on the main thread it merges at once, with
			// the queue lock re-entered.
			if (textToAdd.size() == 1) {
				if (Director.isMainThread()) {
					addLinesRunnable.run();
				} else {
					Director.runOnMainThread(addLinesRunnable);
				}
			}
		}
	}

	private void scrollToBottom() {
		// Passing text.size() relies on scrollToLine clamping it to the last index.
		scrollToLine(text.size(), true);
	}

	/**
	 * With setTargetPage true only the scroller target changes; with false the labels are redrawn,
	 * which is the path setScrollLocation uses.
	 */
	private void scrollToLine(int lineOnBottom, boolean setTargetPage) {
		ListIterator<Label> labelIter = labels.listIterator(labels.size());
		float y = getHeight();
		lastLine = lineOnBottom;
		if (lastLine < 0)
			lastLine = 0;
		// With no text this clamp leaves lastLine at -1.
		if (lastLine >= text.size()) {
			lastLine = text.size() - 1;
		}
		if (setTargetPage) {
			consoleScroller.setTargetPageY(lastLine, false);
		} else {
			synchronized (text) {
				// Walks text backwards from lastLine and labels backwards from the last one,
				// stacking each fitted label upwards from the bottom edge; with height 300 and a
				// wrapped two-row line of 20 each, y drops from 300 to 260 for the next one.
				ListIterator<CharSequence> textIter = text.listIterator(lastLine + 1);
				while (textIter.hasPrevious() && labelIter.hasPrevious() && y > 0) {
					CharSequence textLine = textIter.previous();
					Label lbl = labelIter.previous();
					lbl.setText(textLine);
					lbl.sizeToFit();
					lbl.setY(y);
					y -= lbl.getHeight();
				}
				// Labels left over once the top is reached or text runs out are blanked.
				while (labelIter.hasPrevious()) {
					labelIter.previous().setText(null);
				}
			}
			// Keeps the console above every other subview of its window.
			if (getWindow() != null && getWindow().getSubviewAtIndex(getWindow().getNumberOfChildren() - 1) != this) {
				getWindow().bringSubviewToFront(this);
			}
		}
	}

	private Label createLine() {
		Label lbl = new Label();
		lbl.setWidth(getWidth());
		lbl.setWraps(true);
		lbl.setAnchorPoint(0, 1);
		// Font comes from the "app.DevConsole" section of the default layout properties.
		lbl.setFont(Layout.getDefaultProperties().getChildDictionary("app.DevConsole", false).getFont("font"));
		labels.add(lbl);
		addSubview(lbl);
		return lbl;
	}

	@Override
	public void didMoveFromWindow(Window oldWindow) {
		// Runs on every attach from no window: labels are rebuilt to fit the current window, while
		// the scroller is created once and kept.
		if (oldWindow == null) {
			int lineHeight = (int) Label.labelFont().getLineHeight();
			// Row count is window height over line height, plus 0.5 before truncation so it rounds
			// to the nearest row.
			int lineCount = (int) (getWindow().getHeight() / lineHeight + 0.5f);

			for (Label l : labels) {
				l.removeFromParent();
			}
			labels.clear();
			for (int i = 0; i < lineCount; i++) {
				createLine();
			}
			if (consoleScroller == null) {
				consoleScroller = new ScrollController();
				consoleScroller.addScrollable(this);
				consoleScroller.setAllowsVerticalScrolling(true);
				consoleScroller.setPageHeight((int) Label.labelFont().getLineHeight());
			}
			consoleScroller.setPageCountY(text.size());
			// Height is a whole number of rows so labels fill the panel exactly.
			setSize(getWindow().getWidth(), lineCount * lineHeight);
		}
	}

	private void updateEditText() {
		// The input field appears only when input is enabled and the panel is pulled down at least
		// a quarter screen; it is built once and reused, sitting just below the panel.
		if (getY() >= Director.screenSize.height / 4 && inputEnabled) {
			if (textfieldWrapper == null) {
				textfieldWrapper = new DevConsoleTextView();
				textfieldWrapper.setDelegate(this);
			}
			addSubview(textfieldWrapper);
			textfieldWrapper.setY(getHeight());
		} else if (textfieldWrapper != null) {
			textfieldWrapper.removeFromParent();
		}
	}

	@Override
	public void inputTextChanged(String input) {

	}

	@Override
	public String[] getAutocompleteOptions() {
		return new String[] { "logcat" };
	}

	@Override
	public boolean processInputText(String input) {
		// "logcat = CSLog, Foo" splits the part after '=' on commas and spaces into ["CSLog",
		// "Foo"]; any logcat command echoes the current tags, and a new tag array makes the reader
		// restart after its next line.
		if (input.startsWith("logcat")) {
			if (input.contains("=")) {
				tags = input.substring(input.indexOf('=') + 1).trim().split("[, ]+");
			}
			addLine("Logcat tags: " + StringUtilities.componentsJoinedByString(Arrays.asList(tags), ", "));
		}
		return true;
	}

	private void showConsole() {
		// Attaching triggers didMoveFromWindow, which sizes the panel, and removing actions
		// cancels a running hide so removeFromParent doesn't fire.
		Director.getKeyWindow().addSubview(this);
		removeAllActions();
		scrollToBottom();
	}

	private void hideConsole() {
		removeAllActions();
		// Slides back to the origin over 0.125 seconds, then detaches.
		addAction(new MoveAction(instance, 0.125f, new Point(0, 0)).thenRun(this, "removeFromParent"));
	}

	public static void enableConsole() {
		// Repeat calls do nothing; the handler and reader thread are set up on the main thread.
		if (instance == null) {
			Sauron.setLogLevel(Sauron.LogLevel.VERBOSE);
			instance = new DevConsole();
			Director.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					if (instance != null) {
						Director.getKeyWindow().addEventHandler(instance.touchListener);
					}
					if (logcatThread == null) {
						logcatThread = new Thread("Dev Console Logcat") {
							@Override
							public void run() {
								appendLogcat();
							}
						};
						logcatThread.start();
					}
				}
			});
		}
	}

	/**
	 * Clearing logcatThread makes the reader stop after the next line it reads; logging is
	 * silenced only outside debug builds.
	 */
	public static void disableConsole() {
		if (instance != null) {
			if (!ConcreteApplication.isDebugBuild()) {
				Sauron.setLogLevel(Sauron.LogLevel.SILENT);
			}
			if (Director.getKeyWindow() != null) {
				Director.getKeyWindow().removeEventHandler(instance.touchListener);
			}
			instance.hideConsole();
			instance = null;
			logcatThread = null;
		}
	}

	public static boolean isConsoleEnabled() {
		return instance != null;
	}

	public static void enableConsoleInput() {
		inputEnabled = true;
		if (instance != null) {
			instance.updateEditText();
		}
	}

	public static void disableConsoleInput() {
		inputEnabled = false;
		if (instance != null) {
			instance.updateEditText();
		}
	}

	public static boolean isConsoleInputEnabled() {
		return inputEnabled;
	}

	private static void appendLogcat() {
		try {

			// Snapshot of the tags so a later change is seen as a different reference.
			String[] myTags = tags;
			StringBuilder command = new StringBuilder("logcat -v tag");
			if (myTags.length > 0) {
				for (String tag : myTags) {
					// Empty tags, as from "logcat =", add no filter.
					if (tag.length() > 0) {
						command.append(" -s ");
						command.append(tag.replace("\"", "\\\""));
					}
				}
			}
			Process process = Runtime.getRuntime().exec(command.toString());
			InputStream processStream = process.getInputStream();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(processStream));
			String line;
			boolean restart = false;
			// Lines look like "I/CSLog: Game: started": index 0 is the level, the tag runs from
			// index 2 to the first colon, giving tag "CSLog" and message "Game: started".
			while ((line = bufferedReader.readLine()) != null) {
				char type = line.charAt(0);
				int baseTagEnd = line.indexOf(':');
				if (baseTagEnd < 0) {
					continue;
				}
				String tag = line.substring(2, baseTagEnd).trim();
				line = line.substring(baseTagEnd + 2);
				if (!tag.equals("CSLog")) {
					line = tag + ": " + line;
				}
				// In that example tagEnd is 4, so "Game:" is colored by level (green for I) and a
				// hanging indent starts at index 6; lines from other tags get a "tag: " prefix and
				// no color.
				int tagEnd = line.indexOf(':');
				if (!tag.equals("CSLog") || tagEnd <= 0) {
					addLine(line);
				} else {
					SpannableString formatted = new SpannableString(line);
					RGBAColor color = new RGBAColor(1, 1, 1, 1);
					switch (type) {
						case 'V':
							color.set(0.75f, 0.75f, 0.75f, 1);
							break;
						case 'D':
							color.set(0.5f, 0.5f, 1, 1);
							break;
						case 'I':
							color.set(0.5f, 1, 0.5f, 1);
							break;
						case 'W':
							color.set(1, 1, 0.5f, 1);
							break;
						case 'E':
							color.set(1, 0.5f, 0.5f, 1);
							break;
					}
					formatted.setSpan(color, 0, tagEnd + 1, 0);
					if (tagEnd + 2 < formatted.length()) {
						formatted.setSpan(new Font.HangingIndentSpan(), tagEnd + 2, tagEnd + 2, 0);
					}
					addLine(formatted);
				}
				// Stop checks run only after a line arrives: a replaced thread just ends, while
				// changed tags clear the log buffer with "logcat -c" and start over with the new
				// filters.
				if (Thread.currentThread() != logcatThread) {
					restart = false;
					break;
				} else if (myTags != tags) {
					restart = true;
					break;
				}
			}
			process.destroy();
			if (restart) {
				Runtime.getRuntime().exec("logcat -c").destroy();
				appendLogcat();
			}
		} catch (IOException e) {
		}
	}

	@Override
	public void setScrollLocation(float pageX, float pageY) {
		// The scroller's vertical page is a line index, so it becomes the bottom line.
		scrollToLine((int) pageY, false);
	}

	@Override
	public void willStartScrolling() {
		// Turns on per-frame updates for the scroll animation.
		if (!needsUpdates())
			setNeedsUpdates(true);
	}

	@Override
	public void didFinishScrolling() {
		// Updates are turned off only if neither the view nor the scroller still needs them.
		if (!needsUpdates())
			setNeedsUpdates(false);
	}

	@Override
	public boolean needsUpdates() {
		return super.needsUpdates() || (consoleScroller != null && consoleScroller.needsUpdates());
	}

	@Override
	protected void update(float dt) {
		super.update(dt);
		// Drives the scroller's animation each frame; the scroller exists whenever the console is
		// attached.
		consoleScroller.update(dt);
	}

	@Override
	public boolean touchEvent(Touch[] touches, TouchEvent event) {
		// Finger up in pass-through mode turns interaction off again so later touches fall
		// through.
		if (passThrough && event.getPhase() == TouchEvent.TouchPhase.UP) {
			setInteractionEnabled(false);
		}
		return consoleScroller.touchEvent(touches, event);
	}
}
