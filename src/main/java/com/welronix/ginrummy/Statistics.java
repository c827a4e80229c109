/*
 * Keeps the player's lifetime gin rummy statistics in static fields. handOver updates them after a
 * hand, gameOver after a game, and recordGamePlayed adds to the running totals. save writes the
 * fields in a fixed order as version 3 data, and load reads them back in that same order, so a new
 * field has to be added to both at the same position. Older data lacks the two totals, so load
 * derives them from the completed-game count and the average difficulty. The session fields live
 * only in memory.
 */
package com.welronix.ginrummy;

import com.welronix.system.ConcreteApplication;
import com.welronix.system.saving.StateSaverException;
import com.welronix.system.saving.Store;
import com.welronix.system.saving.ordered.OrderedStateLoader;
import com.welronix.system.saving.ordered.OrderedStateSaver;

public class Statistics 
{
	/**
	 * load reads any lower version with the older layout, and ignores any higher version entirely.
	 */
	private static final int DATA_VERSION = 3;
	public static final int DIFF_EASY = 1;
	public static final int DIFF_MEDIUM = 2;
	public static final int DIFF_HARD = 3;
	
	public static final String storeName = "statistics";

	public static double avgGameScore;
	public static double avgHandScore;
	
	public static int gins;
	public static int bigGins;
	public static int undercuts;
	public static int shutouts;

	public static int handsCompleted;
	public static int handsWon;
	
	public static int highTotalScore;
	public static int highHandScore;

	public static int gamesCompleted;
	public static int gamesWon;
	
	public static int currentStreak;
	public static int longestWinningStreak;
	public static int longestLosingStreak;
	
	private static double avgDifficulty;	
	
	private static int gameTimePlayed;
	private static double sessionAvgDifficulty;
	private static int sessionGamesCompleted;
	
	public static int totalDifficulty;
	public static int totalGamesPlayed;

	public static void save()
	{
		OrderedStateSaver result = new OrderedStateSaver(DATA_VERSION, 100);
	
		// Each double is stored as its raw 64-bit pattern and restored with longBitsToDouble, so
		// the value comes back exactly.
		result.write(Double.doubleToRawLongBits(avgGameScore));
		result.write(Double.doubleToRawLongBits(avgHandScore));
		result.write(gins);
		result.write(bigGins);
		result.write(undercuts);
		result.write(shutouts);
		result.write(handsCompleted);
		result.write(handsWon);
		result.write(highTotalScore);
		result.write(highHandScore);
		result.write(gamesCompleted);
		result.write(gamesWon);
		result.write(Statistics.currentStreak);
		result.write(Statistics.longestWinningStreak);
		result.write(Statistics.longestLosingStreak);
		result.write(Double.doubleToRawLongBits(Statistics.avgDifficulty));	
		result.write(gameTimePlayed);	

		result.write(totalDifficulty);
		result.write(totalGamesPlayed);
		
		Store.writeData(result.getData(), storeName);
	}
	
	public static void load() throws StateSaverException 
	{
		byte[] data = Store.readData(storeName);
		// The previous framework's storage is consulted only when the store has no data and the
		// last build number is 0.
		if (data == null && ConcreteApplication.getConcreteApplication().getLastBuildNumber() == 0)
			data = Store.upgradeFromPreviousFramework(storeName);
		
		// Null or empty data leaves every field at its current value, which is zero on a fresh
		// start.
		if(data != null && data.length != 0) 
		{
			OrderedStateLoader result = new OrderedStateLoader(data);
		
			// The older layout has one extra int before avgDifficulty and does not store the two
			// totals.
			if(result.getDataVersion() < DATA_VERSION) 
			{
				avgGameScore = Double.longBitsToDouble(result.readLong());
				avgHandScore = Double.longBitsToDouble(result.readLong());
				gins = result.readInt();			
				bigGins = result.readInt();
				undercuts = result.readInt();
				shutouts = result.readInt();
				handsCompleted = result.readInt();
				handsWon = result.readInt();
				highTotalScore = result.readInt();
				highHandScore = result.readInt();
				gamesCompleted = result.readInt();
				gamesWon = result.readInt();
				currentStreak = result.readInt();
				longestWinningStreak = result.readInt();
				longestLosingStreak = result.readInt();
				
				// This value is discarded, but it has to be read so that avgDifficulty and
				// gameTimePlayed are taken from the right offsets.
				result.readInt();
				avgDifficulty = Double.longBitsToDouble(result.readLong());
				gameTimePlayed = result.readInt();

				
				// The totals are rebuilt from the average: for example, 10 games at an average
				// difficulty of 1.74 give round(17.4) = 17.
				totalDifficulty =  (int)Math.round(gamesCompleted * avgDifficulty);
				totalGamesPlayed = gamesCompleted;
			} 
			else if(result.getDataVersion() == DATA_VERSION) 
			{					

				avgGameScore = Double.longBitsToDouble(result.readLong());
				avgHandScore = Double.longBitsToDouble(result.readLong());
				gins = result.readInt();			
				bigGins = result.readInt();
				undercuts = result.readInt();
				shutouts = result.readInt();
				handsCompleted = result.readInt();
				handsWon = result.readInt();
				highTotalScore = result.readInt();
				highHandScore = result.readInt();
				gamesCompleted = result.readInt();
				gamesWon = result.readInt();
				currentStreak = result.readInt();
				longestWinningStreak = result.readInt();
				longestLosingStreak = result.readInt();
				avgDifficulty = Double.longBitsToDouble(result.readLong());
				gameTimePlayed = result.readInt();
				totalDifficulty = result.readInt();
				totalGamesPlayed = result.readInt();
				
			}
		}
	}
	
	/**
	 * Only the hand and game counts, the averages, the longest streaks, highTotalScore and
	 * shutouts are cleared. highHandScore, currentStreak, avgDifficulty, gameTimePlayed and the
	 * two totals keep their values.
	 */
	public static void reset() 
	{
		avgHandScore = 0;
		avgGameScore = 0;
		longestLosingStreak = 0;
		longestWinningStreak = 0;
		gamesWon = 0;
		gamesCompleted = 0;
		highTotalScore = 0;
		handsWon = 0;
		handsCompleted = 0;		
		shutouts = 0;
		undercuts = 0;
		bigGins = 0;		
		gins = 0;
	}

	/**
	 * This is an incremental mean: avg - avg/n + value/n. For example, an average of 10 over 2
	 * items plus a third value of 16 gives 10 - 10/3 + 16/3 = 12. totalItems must already count
	 * the new value, and with 0 the division yields NaN or infinity.
	 */
	private static double addAverage(double avg, int value, int totalItems) 
	{
		avg -= (avg / totalItems);
		avg += ((double)value / totalItems);
		return avg;
	}
		
	public static void handOver(int handScore, boolean winner, boolean gin, boolean bigGin, boolean undercut) 
	{
		handsCompleted++;
		
		// Only one of undercut, bigGin and gin is counted per hand
		if(undercut)
		{
			undercuts++;
		}
		else if(bigGin) 
		{
			bigGins++;
		}
		else if(gin) 
		{
			gins++;
		}
				
		if(winner) 
			handsWon++;
		
		// handsCompleted was incremented above, so it already includes this hand, as addAverage
		// needs.
		avgHandScore = addAverage(avgHandScore, handScore, handsCompleted);
		
		// check for high hand score
		if(handScore > highHandScore) 
		{
			highHandScore = handScore;
		}
	}
		
	public static void gameOver(boolean winner, boolean shutout, int finalScore, int difficulty)		
	{
		gamesCompleted += 1;
		sessionGamesCompleted += 1;
		
		if(winner) 
		{
			gamesWon++;
			if(shutout)
				shutouts++;
			
			// A positive streak counts consecutive wins and a negative one counts consecutive
			// losses. A win after losses restarts at 1, so -3 becomes 1.
			if(currentStreak < 0) 
				currentStreak = 1;
			else 
				currentStreak++;
			
			if(currentStreak > longestWinningStreak) 
				longestWinningStreak = currentStreak;
		} 
		else 
		{
			// A loss after wins restarts at -1, and the streak's magnitude is compared with
			// longestLosingStreak.
			if(currentStreak > 0)
				currentStreak = -1;
			else 
				currentStreak--;
			if(-currentStreak > longestLosingStreak) 
			{
				longestLosingStreak = -currentStreak;
			}
		}
		
		if(currentStreak > 0 && currentStreak % 5 == 0) 
		{
		}
		
		avgGameScore = addAverage(avgGameScore, finalScore, gamesCompleted);		
		avgDifficulty = addAverage(avgDifficulty, difficulty, gamesCompleted);
		// sessionGamesCompleted was incremented at the top of this method, so it is at least 1
		// here.
		sessionAvgDifficulty = addAverage(sessionAvgDifficulty, difficulty, sessionGamesCompleted);
		gameTimePlayed = 0;
		
		// check for high total score
		if(finalScore > highTotalScore) 
		{
			highTotalScore = finalScore;
		}
	}
	
	/**
	 * This is separate from gameOver and feeds only the two totals that GinAnalytics reports.
	 */
	public static void recordGamePlayed(int difficulty)
	{
		totalGamesPlayed++;
		totalDifficulty += difficulty;
	}

}
