package com.welronix.ginrummy;

import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import com.welronix.ginrummy.node.DevConsole;
import com.welronix.ui.Director;
import com.welronix.ui.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 developer console: enabled by ten logo taps, pulled down from the top centre, typed commands. */
@RunWith(RobolectricTestRunner.class)
public class DevConsoleTest {
	@After
	public void inputOff() {
		DevConsole.disableConsoleInput();
	}

	@Test
	public void tenLogoTapsToggleTheConsoleWhichPullsDownAndTakesCommands() throws Exception {
		Screen s = Screen.launch(false);
		s.tap("About");
		s.frames(60);
		View logo = SettingsTest.field(s.scene(), "csLogo");
		for (int i = 0; i < 10; i++)
			s.tap(logo);
		assertNotNull(s.find(Strings.getString("CONSOLE_ENABLED")));
		s.tap("OK");
		assertTrue(DevConsole.isConsoleEnabled());

		DevConsole.addLine("Dealt 10 cards");
		s.drag(320, 5, 0, 200);
		assertNotNull(s.find("Dealt 10 cards"));
		assertFalse(lastNativeView() instanceof AutoCompleteTextView);
		s.tapAt(320, 300);
		s.frames(30);
		assertNull(s.find("Dealt 10 cards"));

		DevConsole.enableConsoleInput();
		s.drag(320, 5, 0, 200);
		s.frames(10);
		AutoCompleteTextView field = (AutoCompleteTextView) lastNativeView();
		type(s, field, "logcat=A, B");
		assertNotNull(s.find("logcat=A, B"));
		assertNotNull(s.find("Logcat tags: A, B"));
		type(s, field, "logcat= C,,D  E");
		assertNotNull(s.find("Logcat tags: C, D, E"));
		SettingsTest.shot("console");
		for (Thread t : Thread.getAllStackTraces().keySet())
			assertFalse("the logcat reader ended (no logcat here)", t.getName().equals("Dev Console Logcat"));

		s.tapAt(320, 300);
		s.frames(30);
		for (int i = 0; i < 10; i++)
			s.tap(logo);
		assertNotNull(s.find(Strings.getString("CONSOLE_DISABLED")));
		s.tap("OK");
		assertFalse(DevConsole.isConsoleEnabled());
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
