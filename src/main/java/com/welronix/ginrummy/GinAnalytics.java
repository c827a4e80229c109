/*
 * Reports gameplay events and running totals to the shared Analytics service, through static calls
 * made by the game at points of play. Events go through private wrappers to Analytics.logEvent,
 * optionally with a map of string parameters. Counters are read straight from the static fields of
 * Statistics and pushed with setVariable. The saveVarsBeforeExiting task repeats those counter
 * pushes and also sends player 0's score when a current game exists.
 */
package com.welronix.ginrummy;

import com.welronix.system.Preferences;
import com.welronix.system.analytics.Analytics;

import java.util.HashMap;

public class GinAnalytics
{
	public static Runnable saveVarsBeforeExiting = new Runnable()
	{
		public void run()
		{
			setVariable("games_played", Statistics.totalGamesPlayed);
			setVariable("games_won", Statistics.gamesWon);
			setVariable("total_difficulty", Statistics.totalDifficulty);
			// Both null checks are needed because there may be no current game, or no player at
			// index 0, and getScore would then throw a NullPointerException.
			if (MainApplication.getMainApplication().getCurrentGame() != null)
			{
				if (MainApplication.getMainApplication().getCurrentGame().getPlayer(0) != null)
					setVariable("current_game_score", MainApplication.getMainApplication().getCurrentGame().getPlayer(0).getScore());
			}
		}
	};

	public static void gameStarted()
	{
		Preferences prefs = Preferences.getSharedPreferences();
		HashMap<String, String> values = new HashMap<String, String>();

		int win_score = prefs.getInt("win_score");
		values.put("winScore", Integer.toString(win_score));
		
		int difficulty = prefs.getInt("difficulty");
		String diff;
		// Only 0 and 1 get their own labels, so any other stored value, such as 2 or -1, is
		// reported as Hard.
		if (difficulty == 0)
			diff = "Easy";
		else if (difficulty == 1)
			diff = "Medium";
		else
			diff = "Hard";
		values.put("difficulty", diff);
		
		logEvent("Game Started", values);

	}

	public static void gameCompleted(boolean hasWon)
	{

		HashMap<String, String> values = new HashMap<String, String>();

		values.put("Won", hasWon ? "true" : "false");
		
		logEvent("Game Completed", values);
		
		// These values are read from Statistics at call time, so they include this game only if
		// Statistics.gameOver or recordGamePlayed ran before this method.
		setVariable("games_played", Statistics.totalGamesPlayed);
		setVariable("total_difficulty", Statistics.totalDifficulty);
		if (hasWon)
			setVariable("games_won", Statistics.gamesWon);
	}

	public static void handStarted()
	{
		logEvent("Hand Started");
	}

	public static void handCompleted()
	{
		logEvent("Hand Completed");
	}

	public static void showView(String viewName)
	{
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("viewname", viewName);
		logEvent("View Shown", values);
	}

	public static void hideView(String viewName)
	{
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("viewname", viewName);
		logEvent("View Hidden", values);
	}
	
	private static void logEvent(String message)
	{
		Analytics.logEvent(message);
	}
	private static void logEvent(String message, HashMap<String, String> values)
	{
		Analytics.logEvent(message, values);
	}
	private static void setVariable(String key, int value)
	{
		Analytics.setVariable(key, value);
	}

}
