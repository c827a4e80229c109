/*
 * Drives the settings screen through Screen the way a user would, with taps, drags and the back
 * key, then checks what is shown, what lands in Preferences and what the next game uses.
 * Engine-side views are only read inside Screen.onEngine, and private fields of the setup scene
 * are read through the reflective field helpers. answerName works on the Android AlertDialog that
 * the name editor opens. thumb relies on a slider's third subview holding its parts, with the
 * thumb last.
 */
package com.welronix.ginrummy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.welronix.ginrummy.game.GinRummyGame;
import com.welronix.ginrummy.game.players.HardPlayer;
import com.welronix.ginrummy.node.NotchSlider;
import com.welronix.ginrummy.scene.GameScene;
import com.welronix.ginrummy.scene.GameSetupScene;
import com.welronix.ginrummy.scene.MainScene;
import com.welronix.system.Preferences;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.control.ScrollView;
import com.welronix.util.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: name, avatar, difficulty and win score, saved on leaving and used by the next game. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Test
	public void choicesAreSavedOnLeavingAndUsedByTheNextGame() throws Exception {
		Screen s = Screen.launch(false);
		s.tap("Settings");
		s.frames(60);
		s.tap("Edit Name");
		// The dialog's field keeps at most 12 characters (answerName asserts this), so the
		// 20-character name is stored and shown as "Alexandra Lo".
		assertEquals("Alexandra Lo", answerName(s, "Alexandra Longfellow"));
		assertNotNull(s.find("Alexandra Lo"));

		s.tap(thumb(s, "Medium")); // a tap on the thumb moves it a notch on
		assertNotNull(s.find("Hard"));
		Point p = Screen.center(thumb(s, "100"));
		// Dragging the win-score thumb 300 pixels to the right moves it from the 100 notch to the
		// 300 notch.
		s.drag(p.x, p.y, 300, 0);
		assertNotNull(s.find("300"));
		p = Screen.center(thumb(s, "300"));
		s.tapAt(p.x - 80, p.y); // a tap left of the thumb moves it back one
		assertNotNull(s.find("250"));

		final GameSetupScene setup = (GameSetupScene) s.scene();
		// Each 30-pixel leftward drag on the avatar strip, followed by 30 frames of settling,
		// moves the scene's scroll index on by one: first to 1, then to 2.
		ScrollView avatars = field(setup, "avatarImagesContainer");
		p = Screen.center(avatars);
		s.drag(p.x, p.y, -30, 0);
		s.frames(30);
		assertEquals(1, (int) field(setup, "currentScrollLocation"));
		s.drag(p.x, p.y, -30, 0);
		s.frames(30);
		assertEquals(2, (int) field(setup, "currentScrollLocation"));
		final List<View> views = field(setup, "avatarImageViews");
		// the selected avatar, in full colour, hosts the animation; the others are dimmed
		assertTrue(Screen.onEngine(() -> views.get(2).getNumberOfChildren() > 0 && views.get(2).getColor().r == 1 && views.get(1).getColor().r < 1));
		// Writes target/shots/settings.png so the screen can be looked at after the run.
		shot("settings");

		// Because choices changed, leaving shows the SETTINGS_ON_NEXT_NEW_GAME notice, and the
		// main menu only comes back after OK.
		s.back();
		assertNotNull(s.find(Strings.getString("SETTINGS_ON_NEXT_NEW_GAME")));
		s.tap("OK");
		s.frames(60);
		assertTrue(s.scene() instanceof MainScene);
		Preferences prefs = Preferences.getSharedPreferences();
		// Difficulty 2 is the "Hard" the thumb moved to (0 shows as "Easy" in the next test), and
		// avatar index 2 is where the strip was scrolled.
		assertEquals(2, prefs.getInt("difficulty"));
		assertEquals(250, prefs.getInt("win_score"));
		assertEquals(2, prefs.getInt("avatar_index"));

		s.tap("Play");
		s.tap("No"); // the tutorial prompt
		s.frames(120);
		assertTrue(s.scene() instanceof GameScene);
		GinRummyGame game = s.app.getCurrentGame();
		// Player 1 is the computer opponent, made a HardPlayer from difficulty 2, and player 0's
		// image follows avatar index 2.
		assertTrue(game.getPlayer(1) instanceof HardPlayer);
		assertEquals(250, game.getWinScore());
		assertEquals("character_claude", game.getPlayer(0).getImage());
		assertNotNull(s.find("Alexandra Lo"));
	}

	@Test
	public void storedChoicesShowAndStayWhenNothingMoves() {
		// Preferences are written as strings before launch so the settings scene reads them on
		// opening.
		Screen.setPreference("username", "Maximilianus Smith");
		Screen.setPreference("difficulty", "0");
		Screen.setPreference("win_score", "150");
		Screen.setPreference("avatar_index", "3");
		Screen s = Screen.launch(false);
		s.tap("Settings");
		s.frames(60);
		// The stored "Maximilianus Smith" shows as its first 12 characters, and the stored value
		// already holds that form before the dialog is answered.
		assertNotNull(s.find("Maximilianus"));
		assertNotNull(s.find("Easy"));
		assertNotNull(s.find("150"));
		s.tap("Edit Name");
		assertEquals("Maximilianus", Preferences.getSharedPreferences().getString("username"));
		// An empty answer keeps the name already stored.
		assertEquals("Maximilianus", answerName(s, ""));
		assertNotNull(s.find("Maximilianus"));

		s.back();
		// With nothing moved, back goes straight to the main menu with no notice, and the stored
		// values are left as they were.
		assertNull(s.find(Strings.getString("SETTINGS_ON_NEXT_NEW_GAME")));
		assertTrue(s.scene() instanceof MainScene);
		Preferences prefs = Preferences.getSharedPreferences();
		assertEquals(0, prefs.getInt("difficulty"));
		assertEquals(150, prefs.getInt("win_score"));
		assertEquals(3, prefs.getInt("avatar_index"));
	}

	@Test
	public void aSliderGivenMoreItemsHasANotchBetweenEachAndSelectsTheLast() {
		Screen s = Screen.launch(false);
		s.tap("Settings");
		s.frames(60);
		// The "Medium" value label sits directly inside the NotchSlider, so its superview is the
		// slider.
		final NotchSlider slider = (NotchSlider) s.find("Medium").getSuperview();
		Screen.onEngine(() -> {
			slider.setItems(new String[] { "A", "B", "C", "D" });
			// Selecting index 3 after replacing the items makes the value label show "D".
			slider.setSelectedItemIndex(3);
			return null;
		});
		assertNotNull(s.find("D"));
		// the back, the border, three notches and the thumb
		assertEquals(6, (int) Screen.onEngine(() -> slider.getSubviews().get(2).getNumberOfChildren()));
	}

	/** Types the text into the name dialog, answers OK and gives the stored name. */
	private static String answerName(Screen s, String text) {
		// A few frames let the engine open the name dialog before it is looked up.
		s.frames(5);
		// The most recently shown AlertDialog is taken to be the name dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText field = (EditText) shadowOf(dialog).getView();
		field.setText(text);
		assertTrue(field.getText().length() <= 12);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the click's message, which hands the answer to the engine
		s.frames(10);
		// The answer is read back from Preferences only after engine frames have run, so the
		// returned name is what the engine stored.
		return Preferences.getSharedPreferences().getString("username");
	}

	/** The thumb of the slider whose value label shows this text. */
	private static View thumb(Screen s, String value) {
		// The label is found on the test thread, and the view tree is walked on the engine thread.
		final View label = s.find(value);
		return Screen.onEngine(() -> {
			List<View> parts = label.getSuperview().getSubviews().get(2).getSubviews();
			return parts.get(parts.size() - 1);
		});
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception {
		return field(o.getClass(), o, name);
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Class<?> c, Object o, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	static void shot(String name) throws Exception {
		// The path is relative to the working directory, and mkdirs creates target/shots if it is
		// missing.
		File png = new File("target/shots/" + name + ".png");
		png.getParentFile().mkdirs();
		Director.writeScreenshot(png);
	}
}
