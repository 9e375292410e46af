/*
 * Tests CalendarSyncActivity against the CalendarProvider content provider, which is registered
 * anew before each test. They check that a sync writes one event and one reminder per session, and
 * that syncing again updates events instead of duplicating them. Turning practice off removes the
 * practice sessions, and the chosen settings survive a new activity. The tests also cover the
 * error shown when no calendar exists and the run-time permission request. HomeActivity must
 * re-sync existing events when a download carries a newer calendar version. Season data and
 * activity start-up come from TestSupport.
 */
package com.selmera;

import static com.selmera.TestSupport.SEASON;
import static com.selmera.TestSupport.f1db;
import static com.selmera.TestSupport.served;
import static com.selmera.TestSupport.servedSeason;
import static com.selmera.TestSupport.start;
import static com.selmera.TestSupport.waitFor;
import static com.selmera.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.widget.Spinner;
import android.widget.Switch;

import com.selmera.stubs.CalendarProvider;
import com.selmera.stubs.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;


/** Syncing the season into the device calendar, and re-syncing it after a newer download. */
@RunWith(RobolectricTestRunner.class)
public class CalendarSyncTest {
	/**
	 * READ_CALENDAR is granted for every test, while this permission is granted or denied test by
	 * test.
	 */
	private static final String WRITE = Manifest.permission.WRITE_CALENDAR;

	@Before
	public void calendars() {
		CalendarProvider.register();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
	}

	/** The event of the calendar "Races" with the given uid. */
	private static Cursor event(String uid) {
		// Calendar id 2 is the calendar that the spinner lists at position 1, "Races", as the
		// first test checks.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(CalendarContract.Events.CONTENT_URI,
				new String[] {"dtstart", "title"}, "calendar_id = 2 and uid2445 = ?", new String[] {uid}, null);
		// The cursor is left on its first row; the caller reads it and must close it.
		c.moveToFirst();
		return c;
	}

	/**
	 * With a null selection every row of the URI is counted.
	 */
	private static int count(android.net.Uri uri, String selection, String... values) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, values, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Picks the calendar "Races", a 15-minute alert and the practice switch, then syncs. */
	private static void sync(CalendarSyncActivity screen, boolean practice) {
		((Spinner) screen.findViewById(R.id.cs_calendar)).setSelection(1);
		((Spinner) screen.findViewById(R.id.cs_alert)).setSelection(2);
		((Switch) screen.findViewById(R.id.cs_switch_pr)).setChecked(practice);
		// sync is called as its click handler would be, with no view.
		screen.sync(null);
		synced();
	}

	/** Waits until the running sync has closed its progress dialog. */
	private static void synced() {
		// The latest dialog is taken right after sync starts, so it is that sync's progress
		// dialog; waiting then ends when it closes.
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> !progress.isShowing());
	}

	@Test
	public void syncWritesEachSessionWithItsReminderUpdatesItAndKeepsTheSettings() {
		write(SEASON);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
		ActivityController<CalendarSyncActivity> controller = Robolectric.buildActivity(CalendarSyncActivity.class).setup();
		CalendarSyncActivity screen = controller.get();
		assertEquals("Races", ((Spinner) screen.findViewById(R.id.cs_calendar)).getAdapter().getItem(1));

		sync(screen, true);
		// With practice on, the season in SEASON gives 10 events in "Races", each with a 15-minute
		// reminder, the alert chosen at spinner position 2.
		assertEquals(10, count(CalendarContract.Events.CONTENT_URI, "calendar_id = ?", "2"));
		assertEquals(10, count(CalendarContract.Reminders.CONTENT_URI, "minutes = ?", "15"));
		Cursor q = event("1_4");
		// The qualifying time is stored as epoch milliseconds of the same instant that
		// Utils.convertToDate parses.
		assertEquals(Utils.convertToDate("2020-07-04 15:00:00 +0200").getTime(), q.getLong(0));
		assertEquals("F1 Qualifying - Austria GP", q.getString(1));
		q.close();

		sync(screen, true);
		// Syncing again with the same settings still gives 10 events, so existing events are
		// replaced or updated, not added twice.
		assertEquals(10, count(CalendarContract.Events.CONTENT_URI, "calendar_id = ?", "2"));
		sync(screen, false);
		// Turning practice off drops the count from 10 to 4, and the reminders of the removed
		// events go with them.
		assertEquals(4, count(CalendarContract.Events.CONTENT_URI, "calendar_id = ?", "2"));
		assertEquals(4, count(CalendarContract.Reminders.CONTENT_URI, null));

		// A fresh activity must restore all three choices from the last sync: practice off, alert
		// 2, calendar 1.
		controller.pause().stop().destroy();
		CalendarSyncActivity again = start(CalendarSyncActivity.class);
		assertFalse(((Switch) again.findViewById(R.id.cs_switch_pr)).isChecked());
		assertEquals(2, ((Spinner) again.findViewById(R.id.cs_alert)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) again.findViewById(R.id.cs_calendar)).getSelectedItemPosition());
	}

	@Test
	public void syncWithoutACalendarShowsItsError() {
		write(SEASON);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
		// Deleting every calendar leaves nothing to sync into, which must end in the
		// CannotSynchronize message.
		RuntimeEnvironment.getApplication().getContentResolver().delete(CalendarContract.Calendars.CONTENT_URI, null, null);
		CalendarSyncActivity screen = start(CalendarSyncActivity.class);
		screen.sync(null);
		synced();
		assertEquals(screen.getString(R.string.CannotSynchronize),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void syncAsksForThePermissionAndRunsOnceGranted() {
		write(SEASON);
		// With WRITE_CALENDAR denied, sync only asks for it and writes no event.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE);
		CalendarSyncActivity screen = start(CalendarSyncActivity.class);
		screen.sync(null);
		assertEquals(WRITE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals(0, count(CalendarContract.Events.CONTENT_URI, null));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
		// The grant is recorded in the shadow before the result is delivered with request code 28,
		// just as the system would have granted it.
		screen.onRequestPermissionsResult(28, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_GRANTED});
		synced();
		// The sync that starts from the permission result writes the 4 events.
		assertEquals(4, count(CalendarContract.Events.CONTENT_URI, null));
	}

	@Test
	public void homeResyncsExistingEventsWhenTheDownloadHasANewerCalendarVersion() throws Exception {
		servedSeason();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
		ActivityController<CalendarSyncActivity> controller = Robolectric.buildActivity(CalendarSyncActivity.class).setup();
		sync(controller.get(), true);
		controller.pause().stop();
		Cursor q = event("1_4");
		long before = q.getLong(0);
		q.close();
		// Storing an ical_version of 2 while the changed download reports 3 makes the downloaded
		// calendar version the newer one.
		RuntimeEnvironment.getApplication().getSharedPreferences(Utils.F1_PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putInt("ical_version", 2).commit();

		// The statements shift every q time by one hour, set the calendar version to 3 and raise
		// the timestamp, so the home download takes the database as new.
		served(StandInServer.PLAIN_DB, () -> {
			TestSupport.startHome();
			assertEquals(3, f1db().getCalendarVersion());
			waitFor(() -> {
				Cursor moved = event("1_4");
				long now = moved.getLong(0);
				moved.close();
				// 3600000 ms is the one-hour shift, so the event has moved exactly as the database
				// did.
				return now == before + 3600000;
			});
		}, "UPDATE calendar SET q = strftime('%Y-%m-%d %H:%M:%S +0000', substr(q, 1, 19), '+1 hours')",
				"UPDATE options SET value = '3' WHERE option = 'ical_version'",
				"UPDATE options SET value = value + 1 WHERE option = 'timestamp'");
		// Re-syncing keeps five sessions per race, so no event is duplicated or lost.
		assertEquals(5 * TestSupport.seasonRaces(), count(CalendarContract.Events.CONTENT_URI, "calendar_id = ?", "2"));
	}
}
