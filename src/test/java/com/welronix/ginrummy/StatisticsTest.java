/*
 * Checks that Statistics survives a save and reload, reads version 2 data with derived totals, and
 * imports the previous framework's file only once. Statistics keeps its counters in static fields,
 * so setUp zeroes them by reflection, and tests clear them again before a reload. start recreates
 * ConcreteApplication after writing lastBuildNumber into the "ConcreteApplication" preferences,
 * the value that decides whether the previous framework's file is consulted. savedFields selects
 * the static, non-final fields not named session*, and values snapshots them for comparison.
 */
package com.welronix.ginrummy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.welronix.system.ConcreteApplication;
import com.welronix.system.saving.Store;
import com.welronix.system.saving.ordered.OrderedStateSaver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** The statistics are kept across restarts, older data versions included. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
	/**
	 * The activity of the latest start, destroyed before the next start and after each test.
	 */
	private ActivityController<ConcreteApplication> app;

	@Before
	public void setUp() throws Exception {
		// Zeroing the counters makes every test begin from an empty record.
		clearStatics();
	}

	@After
	public void tearDown() {
		if (app != null)
			app.destroy();
	}

	/** A (re)start of the app whose previous run had that build number. */
	private void start(int lastBuildNumber) {
		if (app != null)
			app.destroy();
		// Written before create so the new activity sees this build number when it starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("ConcreteApplication", Context.MODE_PRIVATE).edit().putInt("lastBuildNumber", lastBuildNumber).commit();
		app = Robolectric.buildActivity(ConcreteApplication.class).create();
	}

	/** The saved fields (the session ones are not saved). */
	private static List<Field> savedFields() {
		List<Field> ret = new ArrayList<Field>();
		for (Field f : Statistics.class.getDeclaredFields()) {
			int m = f.getModifiers();
			// Final statics (such as DIFF_HARD) and session* fields are excluded; the rest are
			// private, hence setAccessible.
			if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getName().startsWith("session")) {
				f.setAccessible(true);
				ret.add(f);
			}
		}
		return ret;
	}

	private static Object[] values() throws Exception {
		List<Field> fields = savedFields();
		Object[] ret = new Object[fields.size()];
		for (int i = 0; i < ret.length; i++)
			ret[i] = fields.get(i).get(null);
		return ret;
	}

	private static Object field(String name) throws Exception {
		Field f = Statistics.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** What the previous framework left: its record file of the statistics. */
	private static void writePreviousFrameworkFile(byte[] data) throws Exception {
		try (FileOutputStream out = new FileOutputStream(Store.getFile(Statistics.storeName, Store.StoreLocationType.FILES))) {
			out.write(data);
		}
	}

	private static void clearStatics() throws Exception {
		for (Field f : savedFields()) {
			// Saved fields are assumed to be int or double, so setDouble is only reached for the
			// double ones.
			if (f.getType() == int.class)
				f.setInt(null, 0);
			else
				f.setDouble(null, 0);
		}
	}

	/** Data as the legacy layout (version 2) has it: the extra int after the streaks, no totals. */
	private static byte[] legacyData(int gins, int gamesCompleted, double avgDifficulty) {
		// Layout written: two doubles, fourteen ints, the average difficulty as a double, then 77.
		// Of the ints, the first is gins, the third the losing streak, the ninth gamesCompleted
		// and the trailing 99 the legacy extra int.
		OrderedStateSaver s = new OrderedStateSaver(2, 100);
		s.write(Double.doubleToRawLongBits(45.5));
		s.write(Double.doubleToRawLongBits(12.25));
		int[] ints = { gins, 2, 3, 4, 30, 17, 250, 61, gamesCompleted, 6, 2, 4, 3, 99 };
		for (int v : ints)
			s.write(v);
		s.write(Double.doubleToRawLongBits(avgDifficulty));
		s.write(77);
		return s.getData();
	}

	@Test
	public void saveThenLoadGivesBackEveryCounter() throws Exception {
		start(0);
		Statistics.handOver(25, true, true, false, false);
		Statistics.handOver(40, false, false, true, true);
		Statistics.recordGamePlayed(Statistics.DIFF_HARD);
		Statistics.gameOver(false, false, 80, Statistics.DIFF_HARD);
		Statistics.recordGamePlayed(Statistics.DIFF_EASY);
		Statistics.gameOver(true, true, 130, Statistics.DIFF_EASY);
		// Snapshot taken before save; after zeroing and a start with build 1, load must restore
		// every value exactly.
		Object[] before = values();
		Statistics.save();

		clearStatics();
		start(1);
		Statistics.load();
		assertArrayEquals(before, values());
	}

	@Test
	public void olderDataVersionLoadsWithDerivedTotals() throws Exception {
		start(0);
		Store.writeData(legacyData(9, 10, 1.6), Statistics.storeName);
		Statistics.load();
		assertEquals(9, Statistics.gins);
		assertEquals(10, Statistics.gamesCompleted);
		assertEquals(3, Statistics.longestLosingStreak);
		// Totals are derived from version 2 data: totalDifficulty = 1.6 average × 10 games = 16,
		// and totalGamesPlayed = gamesCompleted = 10.
		assertEquals(16, Statistics.totalDifficulty);
		assertEquals(10, Statistics.totalGamesPlayed);
		// The fields after the legacy int are still in place.
		assertEquals(1.6, field("avgDifficulty"));
		// 77 landing in gameTimePlayed shows the legacy 99 was skipped rather than read into a
		// later field.
		assertEquals(77, field("gameTimePlayed"));
	}

	@Test
	public void previousFrameworkIsAskedOnlyWhenNothingStoredAndLastBuildIsZero() throws Exception {
		// A nonzero last build (5) means the previous framework's file is ignored, so gins stays
		// 0.
		start(5);
		writePreviousFrameworkFile(legacyData(7, 3, 2));
		Statistics.load();
		assertEquals(0, Statistics.gins);

		// Build 0 with nothing stored imports the file (gins 7) and writes it into Store.
		start(0);
		Statistics.load();
		assertEquals(7, Statistics.gins);
		assertNotNull(Store.readData(Statistics.storeName));

		// A new file with gins 8 is ignored because Store now holds data, so gins stays 7.
		writePreviousFrameworkFile(legacyData(8, 3, 2));
		clearStatics();
		start(0);
		Statistics.load();
		assertEquals(7, Statistics.gins);
	}

	@Test
	public void aStringTooLongForTheSavedLayoutIsRefused() {
		OrderedStateSaver s = new OrderedStateSaver(3, 100);
		// A 70000-character string is refused with IllegalArgumentException instead of being
		// written.
		assertThrows(IllegalArgumentException.class, () -> s.write("x".repeat(70000)));
	}
}
