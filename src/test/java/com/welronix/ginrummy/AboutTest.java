/*
 * Robolectric tests that drive the app through the Screen helper. Ten taps on the About logo
 * enable the developer console. About shows the version, statistics computed from the hands played
 * and credits whose order changes between visits. Help paragraphs collapse and the text below
 * moves up, and help opened from the tutorial prompt leads into a game. Each test launches a fresh
 * Screen, and clearStatistics resets the static Statistics and the console afterwards, since these
 * statics outlive a test.
 */
package com.welronix.ginrummy;

import com.welronix.ginrummy.node.DevConsole;
import com.welronix.ginrummy.scene.AboutScene;
import com.welronix.ginrummy.scene.InstructionsScene;
import com.welronix.ginrummy.scene.GameScene;
import com.welronix.ginrummy.scene.MainScene;
import com.welronix.system.layout.Layout;
import com.welronix.ui.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** About (version, statistics, shuffled credits) and help (collapsible paragraphs, leaving). */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	@After
	public void clearStatistics() {
		Statistics.reset();
		Statistics.highHandScore = 0;
		// The console is switched off on the engine thread through Screen.onEngine, like every
		// other engine-side call here.
		Screen.onEngine(() -> {
			DevConsole.disableConsole();
			return null;
		});
	}

	@Test
	public void tenLogoTapsEnableTheConsoleAndBackLeavesForTheMainMenu() throws Exception {
		Screen s = Screen.launch(false);
		View logo = s.aboutLogo();
		for (int i = 0; i < 10; i++)
			s.tap(logo);
		// After the taps an OK has to be dismissed before Back can leave About.
		s.tap("OK");
		s.back();
		s.frames(60);
		assertTrue(s.scene() instanceof MainScene);
		assertTrue(DevConsole.isConsoleEnabled());
	}

	@Test
	public void aboutShowsVersionStatisticsAndShuffledCredits() throws Exception {
		Screen s = Screen.launch(false);
		Screen.onEngine(() -> {
			Statistics.reset();
			// Two hands scoring 30 and 12, the first won: one win in two gives "50.00%", and (30 +
			// 12) / 2 gives the "21.00" average checked below.
			Statistics.handOver(30, true, true, false, false);
			Statistics.handOver(12, false, false, false, false);
			return null;
		});
		List<String> credits = Strings.getStringArray("CREDITS_TEXT");
		Set<String> orders = new HashSet<String>();
		// Up to six visits, stopping as soon as two different credit orders have been seen. The
		// final assertion requires that two were seen.
		for (int visit = 0; visit < 6 && orders.size() < 2; visit++) {
			s.tap("About");
			s.frames(60);
			assertTrue(s.scene() instanceof AboutScene);
			assertNotNull(s.find("Version " + s.app.getVersionName() + " " + Layout.getBuild().getString("buildversion") + s.app.getBuildLetters()));
			assertNotNull(s.find("50.00%")); // hands won
			assertNotNull(s.find("21.00")); // average hand score
			List<Float> ys = new ArrayList<Float>();
			// Each credit's y is recorded in string-array order. Walking the sorted ys and
			// appending each one's index gives the order on screen: ys [50, 10, 30] sort to 10,
			// 30, 50 and give "120".
			for (String c : credits)
				ys.add(Screen.center(s.find(c)).y);
			StringBuilder order = new StringBuilder();
			for (float y : new java.util.TreeSet<Float>(ys))
				order.append(ys.indexOf(y));
			orders.add(order.toString());
			if (visit == 0) {
				// The drag and screenshot are taken only on the first visit.
				s.drag(320, 320, 0, -250); // scrolled down to the credits
				SettingsTest.shot("about");
			}
			s.back();
			s.frames(60);
			assertTrue(s.scene() instanceof MainScene);
		}
		assertEquals(2, orders.size());
	}

	@Test
	public void helpParagraphsCollapseAndTheRestMovesUp() throws Exception {
		Screen s = Screen.launch(false);
		s.tap("Help");
		s.frames(60);
		String body = Strings.getInstructionsString("MELDS_DEADWOOD_BODY");
		float deal = Screen.center(s.find("The Deal")).y;
		View bodyLabel = s.find(body);
		// The label's height is read on the engine thread before collapsing. Collapsing must then
		// move "The Deal" up by exactly that height, within 1 point.
		float bodyHeight = Screen.onEngine(() -> bodyLabel.getHeight());
		s.tap("Melds and Deadwood");
		assertNull(s.find(body));
		assertEquals(deal - bodyHeight, Screen.center(s.find("The Deal")).y, 1);
		SettingsTest.shot("help-collapsed");
		s.tap("Melds and Deadwood");
		assertNotNull(s.find(body));
		assertEquals(deal, Screen.center(s.find("The Deal")).y, 1);
		s.back();
		s.frames(60);
		assertTrue(s.scene() instanceof MainScene);
	}

	@Test
	public void helpFromTheTutorialPromptStartsTheGameOnLeaving() {
		Screen s = Screen.launch(false);
		s.tap("Play");
		s.tap("Yes");
		s.frames(60);
		assertTrue(s.scene() instanceof InstructionsScene);
		// Help reached from the prompt has no game yet. One exists only after help is left.
		assertNull(s.app.getCurrentGame());
		s.back();
		s.frames(120);
		assertTrue(s.scene() instanceof GameScene);
		assertNotNull(s.app.getCurrentGame());
	}
}
