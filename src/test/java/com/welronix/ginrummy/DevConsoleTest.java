package com.welronix.ginrummy;

import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import com.welronix.ginrummy.node.DevConsole;
import com.welronix.system.ResourceLoader;
import com.welronix.ui.Director;
import com.welronix.ui.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Developer console: enabled by ten logo taps, pulled down from the top centre, the game's log, typed commands. */
@RunWith(RobolectricTestRunner.class)
public class DevConsoleTest {
	@Test
	public void tenLogoTapsToggleTheConsoleWhichPullsDownShowsTheGamesLogAndTakesCommands() throws Exception {
		Screen s = Screen.launch(false);
		View logo = s.aboutLogo();
		for (int i = 0; i < 10; i++)
			s.tap(logo);
		assertNotNull(s.find(Strings.getString("CONSOLE_ENABLED")));
		s.tap("OK");
		assertTrue(DevConsole.isConsoleEnabled());

		// The game logs a remote resource that fails (a CSLog line with its exception); the device's log hands it on
		load("nope");
		s.drag(320, 5, 0, 200);
		waitFor(s, "RemoteResource: Invalid URL.");
		assertNotNull(s.find("java.net.MalformedURLException: unknown protocol: nope"));
		SettingsTest.shot("console");
		AutoCompleteTextView field = (AutoCompleteTextView) lastNativeView();
		type(s, field, "logcat=Sauron");
		assertNotNull(s.find("logcat=Sauron"));
		assertNotNull(s.find("Logcat tags: Sauron"));
		// The reader moves to the new tags after its next line: the entry's first line, not its exception
		load("fresh");
		Thread.sleep(1000);
		s.frames(10);
		assertNull(s.find("java.net.MalformedURLException: unknown protocol: fresh"));

		s.tapAt(320, 300);
		s.frames(30);
		assertNull(s.find("Logcat tags: Sauron"));
		for (int i = 0; i < 10; i++)
			s.tap(logo);
		assertNotNull(s.find(Strings.getString("CONSOLE_DISABLED")));
		s.tap("OK");
		assertFalse(DevConsole.isConsoleEnabled());
	}

	/** The game loads a remote resource, as its loaders do, off the engine thread. */
	private static void load(final String protocol) throws InterruptedException {
		Thread loader = new Thread(() -> ResourceLoader.getInstance().loadResourceNamed(protocol + "://news.png"));
		loader.start();
		loader.join();
	}

	/** Waits (up to ten seconds) for the console to show a line that the device's log hands it. */
	private static void waitFor(Screen s, String line) throws InterruptedException {
		for (int i = 0; i < 200 && s.find(line) == null; i++) {
			Thread.sleep(50);
			s.frames(1);
		}
		assertNotNull(line + " not shown:\n" + Director.describeScreen(), s.find(line));
	}

	private static android.view.View lastNativeView() {
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = (ViewGroup) Director.getView().getParent();
		return content.getChildAt(content.getChildCount() - 1);
	}

	/** Types a line into the console's field and presses Done. */
	private static void type(Screen s, AutoCompleteTextView field, String line) {
		field.setText(line);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		s.frames(10);
	}
}
