package com.selmera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selmera.stubs.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** What the tests share: writing the app's database, starting screens, waiting for background work. */
final class TestSupport {
	/** A small 2020 season: two races, the first raced; two drivers of one team. */
	static final String[] SEASON = {
		"INSERT INTO circuit VALUES (1, 'Austria', 'Red Bull Ring', 'at.png', 'at_big.png'), (2, 'Hungary', 'Hungaroring', 'hu.png', 'hu_big.png')",
		"INSERT INTO circuit_info VALUES (1, 47.2, 14.7, 71, 4.318, '1:05.619'), (2, 47.5, 19.2, 70, 4.381, '1:16.627')",
		"INSERT INTO circuit_pics_a VALUES (1, 'at_track.png')",
		"INSERT INTO calendar VALUES (1, 1, '2020-07-05 15:10:00 +0200', '2020-07-03 11:00:00 +0200', '2020-07-03 12:30:00 +0200',"
			+ " '2020-07-03 15:00:00 +0200', '2020-07-03 16:30:00 +0200', '2020-07-04 12:00:00 +0200', '2020-07-04 13:00:00 +0200',"
			+ " '2020-07-04 15:00:00 +0200'), (2, 2, '2020-07-19 15:10:00 +0200', '2020-07-17 11:00:00 +0200', '2020-07-17 12:30:00 +0200',"
			+ " '2020-07-17 15:00:00 +0200', '2020-07-17 16:30:00 +0200', '2020-07-18 12:00:00 +0200', '2020-07-18 13:00:00 +0200',"
			+ " '2020-07-18 15:00:00 +0200')",
		"INSERT INTO driver VALUES (1, 'Max Berger', 'berger.png'), (2, 'Tom Ashford', 'ashford.png')",
		"INSERT INTO driver_info VALUES (1, 'at.png', 'at_big.png', 2, 'Austrian', 40, 1510.5, 120, 22, 18, '1995-04-02', 'Graz', 1.78, 70),"
			+ " (2, 'gb.png', 'gb_big.png', 0, 'British', 25, 980, 140, 9, 11, '1992-11-23', 'Leeds', 1.81, 72)",
		"INSERT INTO driver_prev_teams VALUES (1, 'Junior Team|Test Team')",
		"INSERT INTO team VALUES (1, 'Falcon Racing', 'falcon.png')",
		"INSERT INTO team_info VALUES (1, 'gb.png', 'falcon_big.png', 'Brackley', 'Ann Cole', 'Rob Hale', 'FR-20', 'Falcon V6', 'Pirelli',"
			+ " '2010', '3', '41', '52', '30', '198')",
		"INSERT INTO team_order VALUES (1, 2020, 1)",
		"INSERT INTO driver_in_team VALUES (1, 1, 2020, 33, 1), (2, 1, 2020, 44, 1)",
		"INSERT INTO race VALUES (1, 1, 1, '1:30:55.739'), (1, 2, 2, '+2.700s')",
		"INSERT INTO qualifying VALUES (1, 2, 1, '1:02.939'), (1, 1, 2, '1:03.015')",
		"INSERT INTO grid VALUES (1, 2, 1), (1, 1, 2)",
		"INSERT INTO fastest_lap VALUES (1, 1, 1, '1:07.475')",
		"INSERT INTO pos_points VALUES (2020, 1, 25), (2020, 2, 18)",
		"INSERT INTO results_driver VALUES (2020, 1, 1, 26, 2), (2020, 2, 2, 18, 1)",
		"INSERT INTO results_team VALUES (2020, 1, 1, 44, 1)",
	};

	/**
	 * The stand-in server's season, taken in as HomeActivity takes a download in. HomeActivity, the
	 * first screen, also loads the native helper that the pinned downloads need.
	 */
	static void servedSeason() throws Exception {
		StandInServer.start();
		Class.forName(HomeActivity.class.getName());
		Context app = RuntimeEnvironment.getApplication();
		Utils.copyRawFile(app, StandInServer.file(StandInServer.PLAIN_DB).getPath(), f1db().getPracticeDBFullName(F1DB.DB_NAME_TMP));
		f1db().checkDatabaseAfterDownload();
		f1db().loadCalendarDS(true);
		f1db().loadResultsDS(true);
	}

	/** How many races of the served season fall in its year, as the app's calendar counts them. */
	static int seasonRaces() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(StandInServer.file(StandInServer.PLAIN_DB).getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("select count(*) from calendar where date like (select value from options where option = 'year') || '%'", null);
		c.moveToFirst();
		int races = c.getInt(0);
		c.close();
		db.close();
		return races;
	}

	/** Runs the step while a database file of the stand-in server is changed by the statements. */
	static void served(String file, Runnable step, String... statements) throws Exception {
		File served = StandInServer.file(file);
		byte[] original = Files.readAllBytes(served.toPath());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(served.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		for (String statement : statements)
			db.execSQL(statement);
		db.close();
		try {
			step.run();
		} finally {
			Files.write(served.toPath(), original);
		}
	}

	static F1DB f1db() {
		return F1DB.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Runs the statements on the app's database, then reloads what the app keeps in memory. */
	static void write(String... statements) {
		SQLiteDatabase db = f1db().getDatabase();
		for (String statement : statements)
			db.execSQL(statement);
		db.close();
		f1db().loadCalendarDS(true);
		f1db().loadResultsDS(true);
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Row i of a list, as its adapter draws it. */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	static Intent click(ListView list, int i) {
		list.performItemClick(row(list, i), i, i);
		return shadowOf((Activity) list.getContext()).getNextStartedActivity();
	}

	/** Starts HomeActivity and waits until its start-up download has been taken in and announced. */
	static HomeActivity startHome() {
		boolean[] updated = {false};
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updated[0] = true;
			}
		};
		Context app = RuntimeEnvironment.getApplication();
		app.registerReceiver(receiver, new IntentFilter("com.selmera.DATA_UPDATED"));
		HomeActivity home = start(HomeActivity.class);
		waitFor(() -> updated[0]);
		app.unregisterReceiver(receiver);
		return home;
	}

	/** Runs the main looper until the condition holds; background work runs on its own threads. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}
}
