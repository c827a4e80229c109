/*
 * Checks the first and later starts, the exit confirmation and the game's modal dialogs through
 * Screen. Whether a start counts as first depends on the FirstTimeSetupCharacterKey preference
 * that Screen.launch sets or leaves unset. ask builds a YES/NO dialog on the engine thread without
 * waiting, answers it with a tap or Escape from the test thread, then reads the result the dialog
 * kept.
 */
package com.welronix.ginrummy;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;

import com.welronix.ginrummy.node.GinDialog;
import com.welronix.ginrummy.scene.GameSetupScene;
import com.welronix.ginrummy.scene.MainScene;
import com.welronix.ui.Director;
import com.welronix.ui.control.DialogView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, exit, dialogs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void firstStartOffersSetupThenSettingsWithTheNameDialog() {
		// With the first-run preference unset, the main menu comes up with a prompt, and OK on it
		// leads to the setup scene with the name dialog already open.
		Screen screen = Screen.launch(true);
		assertTrue(screen.scene() instanceof MainScene);
		screen.tap("OK");
		screen.frames(60);
		assertTrue(screen.scene() instanceof GameSetupScene);
		AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(nameDialog);
		assertTrue(shadowOf(nameDialog).getView() instanceof EditText);
	}

	@Test
	public void laterStartOpensOnTheMenuWithPlay() {
		Screen screen = Screen.launch(false);
		assertTrue(screen.scene() instanceof MainScene);
		assertNull(screen.find(Strings.getString("FIRST_SETUP_STR")));
		assertNotNull(screen.find("Play"));
		// No game is in progress, so Play is the only entry and neither Resume nor New Game
		// appears.
		assertNull(screen.find("Resume"));
		assertNull(screen.find("New Game"));
	}

	@Test
	public void backAsksBeforeExiting() {
		Screen screen = Screen.launch(false);
		// Back on the main menu asks CONFIRM_EXIT: "No" leaves the activity running, and "Yes"
		// finishes it.
		screen.back();
		assertNotNull(screen.find(Strings.getString("CONFIRM_EXIT")));
		screen.tap("No");
		screen.frames(30);
		assertNull(screen.find(Strings.getString("CONFIRM_EXIT")));
		assertTrue(screen.scene() instanceof MainScene);
		assertFalse(screen.app.isFinishing());
		screen.back();
		screen.tap("Yes");
		screen.frames(30);
		assertTrue(screen.app.isFinishing());
	}

	@Test
	public void dialogAnswersWithTheButtonTappedOrEscape() {
		Screen screen = Screen.launch(false);
		assertEquals(DialogView.DialogResult.NO, ask(screen, "No"));
		assertEquals(DialogView.DialogResult.ESCAPE, ask(screen, null));
	}

	/** Opens a YES/NO dialog as the game does, and answers it by tapping the button, or by Escape. */
	private DialogView.DialogResult ask(Screen screen, String button) {
		final AtomicReference<DialogView> dialog = new AtomicReference<DialogView>();
		// runOnMainThread does not wait here, because showModal only returns once the dialog is
		// answered.
		Director.runOnMainThread(new Runnable() {
			public void run() {
				DialogView d = DialogView.createDialog(DialogView.DialogType.YES_NO, "Really?");
				assertTrue(d instanceof GinDialog);
				dialog.set(d.showModal());
			}
		});
		screen.frames(30);
		// Still null after 30 frames shows showModal has not returned while the dialog is up.
		assertNull(dialog.get());
		if (button != null)
			screen.tap(button);
		else
			screen.key(KeyEvent.KEYCODE_ESCAPE);
		screen.frames(60);
		// After the answer, the reference holds the dialog view, which must no longer be attached
		// to any superview.
		assertNull(Screen.onEngine(() -> dialog.get().getSuperview())); // gone from the window too
		return dialog.get().getResult();
	}
}
