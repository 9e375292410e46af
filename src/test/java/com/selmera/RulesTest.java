/*
 * Calls the rules the screens rest on directly. It checks how Utils words a news date against
 * today's local midnight, how it bounds a session's time window, and how F1DB totals driver and
 * team points once a race factor row is added.
 */
package com.selmera;

import static com.selmera.TestSupport.SEASON;
import static com.selmera.TestSupport.f1db;
import static com.selmera.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.format.DateUtils;

import com.selmera.db.TeamSeasonEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/** The rules that the screens rest on: dates of news and sessions, and season points. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void newsDatesReadTodayYesterdayOrTheDate() {
		Context context = RuntimeEnvironment.getApplication();
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		// The news dates are placed relative to today's local midnight, so the test holds at
		// whatever hour it runs.
		long today = midnight.getTimeInMillis();
		long hour = 3600000;
		assertTrue(Utils.getNewsDateAndTime(context, new Date(today + 1000)).startsWith("today, "));
		assertTrue(Utils.getNewsDateAndTime(context, new Date(today - hour)).startsWith("yesterday, "));
		// 25 hours before midnight falls before yesterday began, so the plain date-and-time format
		// with an abbreviated month is expected.
		long older = today - 25 * hour;
		assertEquals(DateUtils.formatDateTime(context, older,
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH),
				Utils.getNewsDateAndTime(context, new Date(older)));
	}

	@Test
	public void sessionWindowsIncludeTheirStartAndNotTheirEnd() {
		Date start = Utils.convertToDate("2020-07-05 15:10:00 +0200");
		assertTrue(Utils.containsDate(start, start, 60));
		// The 60-minute window includes its start and excludes its end. Minute 59 is inside, while
		// minute 60 and one millisecond before the start are both outside.
		assertTrue(Utils.containsDate(new Date(start.getTime() + 59 * 60000), start, 60));
		assertFalse(Utils.containsDate(new Date(start.getTime() + 60 * 60000), start, 60));
		assertFalse(Utils.containsDate(new Date(start.getTime() - 1), start, 60));
		// Two times one hour apart give 3600, so the interval is counted in seconds.
		assertEquals(3600, Utils.timeIntervalSinceDate(start, Utils.convertToDate("2020-07-05 16:10:00 +0200")));
	}

	@Test
	public void seasonPointsScaleByTheRaceFactorAndAddTheFastestLap() {
		write(SEASON);
		// With this factor row added, the driver's first race is expected to come to 51: twice the
		// 25 for a win, plus one for the fastest lap.
		write("INSERT INTO pos_points_factor VALUES (1, 2)");
		ArrayList<String> info = new ArrayList<>();
		ArrayList<TeamSeasonEntry> races = new ArrayList<>();
		f1db().getDriverStats(1, info, races);
		assertEquals(51, races.get(0).points, 0);
		assertTrue(races.get(0).fastest_lap_points);
		assertEquals(0, races.get(1).points, 0);
		assertEquals("1 (1x 1)", info.get(3));

		info.clear();
		races.clear();
		f1db().getTeamStats(1, info, races);
		// The team's race 1 total doubles both drivers' places, 25 and 18, then adds the single
		// fastest-lap point.
		assertEquals(2 * (25 + 18) + 1, races.get(0).points, 0);
	}
}
