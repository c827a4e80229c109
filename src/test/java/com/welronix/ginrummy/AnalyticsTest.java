/*
 * Starting a game sends a "Game Started" event carrying the win score and difficulty taken from
 * preferences. Taking the activity through pause, stop and destroy sends variables that must equal
 * the static Statistics counters.
 */
package com.welronix.ginrummy;

import com.welronix.system.analytics.Analytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** A game started sends its settings; leaving the app sends the statistics and the game's score (PlayGameTest counts the other events). */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	@Test
	public void aGameStartedSendsItsSettingsAndLeavingTheAppSendsTheTotals() {
		Screen.setPreference("DidShowTutorialPrompt", "true");
		Screen.setPreference("win_score", "250");
		// A difficulty of 2 falls into beginGame's default branch, a HardPlayer, reported as
		// "Hard".
		Screen.setPreference("difficulty", "2");
		// Only the events after this count are searched, so events recorded earlier are ignored.
		int before = Analytics.getEvents().size();
		Screen screen = Screen.launch(false);
		screen.tap("Play");
		screen.frames(60);
		List<Analytics.Event> events = Analytics.getEvents().subList(before, Analytics.getEvents().size());
		Analytics.Event started = null;
		for (Analytics.Event e : events)
			if (e.name.equals("Game Started"))
				started = e;
		assertEquals("250", started.parameters.get("winScore"));
		assertEquals("Hard", started.parameters.get("difficulty"));
		screen.controller.pause().stop().destroy();
		Map<String, Integer> vars = Analytics.getVariables();
		assertEquals(Statistics.totalGamesPlayed, (int) vars.get("games_played"));
		assertEquals(Statistics.gamesWon, (int) vars.get("games_won"));
		assertEquals(Statistics.totalDifficulty, (int) vars.get("total_difficulty"));
		assertEquals(0, (int) vars.get("current_game_score"));
	}
}
