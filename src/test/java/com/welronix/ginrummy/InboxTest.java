/*
 * Forces the static SDK level to KitKat, launches the app and checks the main menu shows an unread
 * badge "1"; a tap on Inbox opens an AlertDialog whose title and message are checked, and after
 * some frames the badge is gone. The real SDK level is restored in the finally block so later
 * tests in this JVM see it again.
 */
package com.welronix.ginrummy;

import android.app.AlertDialog;
import android.os.Build;
import android.widget.TextView;

import com.welronix.ui.Director;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Up to KitKat the main menu's Inbox button carries the unread count; a tap shows the inbox. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {
	@Test
	public void onKitKatTheMenuShowsTheInboxWithItsUnreadCountAndATapShowsIt() {
		int sdk = Build.VERSION.SDK_INT;
		// ReflectionHelpers writes the static final SDK_INT, so app code that reads
		// Build.VERSION.SDK_INT sees KitKat from here on.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
		try {
			Screen screen = Screen.launch(false);
			assertTrue(Director.describeScreen(), Director.describeScreen().contains("Label \"1\""));
			screen.tap("Inbox");
			AlertDialog inbox = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(inbox.isShowing());
			assertEquals("Inbox", shadowOf(inbox).getTitle().toString());
			assertTrue(((TextView) inbox.findViewById(android.R.id.message)).getText().toString().startsWith("Welcome to Gin Rummy"));
			screen.frames(30);
			assertFalse("read: the badge closes", Director.describeScreen().contains("Label \"1\""));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}
}
