/*
 * Tests each job that downloads from StandInServer, which is started before every test. Covered
 * are the home start-up download and refresh, with their results shown and their failures
 * reported, and the menu hidden in race mode. Also covered are the main screen's database refresh
 * with right and wrong credentials, practice results, team logos, circuit pictures and live-timing
 * polls. The helpers served, without, StandInServer.dropped and StandInServer.credentials change
 * what the server answers for one step, and each is restored afterwards. Failed downloads must
 * leave the stored data and the screens as they were.
 */
package com.selmera;

import static com.selmera.TestSupport.click;
import static com.selmera.TestSupport.f1db;
import static com.selmera.TestSupport.row;
import static com.selmera.TestSupport.served;
import static com.selmera.TestSupport.servedSeason;
import static com.selmera.TestSupport.start;
import static com.selmera.TestSupport.text;
import static com.selmera.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.selmera.db.CalendarEntry;
import com.selmera.livedata.LiveViewActivity;
import com.selmera.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.Authenticator;
import java.nio.file.Files;
import java.time.Duration;

/** The jobs that download from the app's servers, here the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

	@Before
	public void server() throws Exception {
		StandInServer.start();
	}

	@After
	public void authenticator() {
		// Authenticator.setDefault is process-wide, so it is cleared after each test and no
		// credentials carry into the next one.
		Authenticator.setDefault(null);
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no dialog has been shown, so a waitFor condition using it simply stays
		// false.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/** Runs the given step while a file of the stand-in server is missing. */
	private static void without(String file, Runnable step) {
		File served = StandInServer.file(file), away = new File(served.getPath() + ".away");
		// The file is renamed aside rather than deleted, and the finally block puts it back even
		// if the step fails.
		assertTrue(served.renameTo(away));
		try {
			step.run();
		} finally {
			away.renameTo(served);
		}
	}

	@Test
	public void homeDownloadsOnStartShowsTheNextRaceAndTellsOpenScreens() {
		// The calendar screen is opened before home; its list adapter reporting a change shows
		// that the open screen heard of home's download.
		CalendarActivity calendar = start(CalendarActivity.class);
		boolean[] told = {false};
		((ListView) calendar.findViewById(R.id.calendar_view)).getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told[0] = true;
			}
		});
		HomeActivity home = TestSupport.startHome();
		ListView previous = home.findViewById(R.id.prev_races_list);
		// The previous-races list is checked only after the download has been announced, when it
		// holds 3 races.
		waitFor(() -> told[0]);
		assertEquals(3, previous.getCount());

		assertEquals("Spain", text(home, R.id.hv_place));
		assertEquals("  Circuit de Barcelona-Catalunya", text(home, R.id.hv_circuit));
		assertEquals("Niko Laine", text(home, R.id.hv_pole_pos));
		// The race's live marker is visible and the t1 marker hidden, and the qualifying time is
		// drawn in the dimmed colour.
		assertEquals(View.VISIBLE, home.findViewById(R.id.hv_live_race).getVisibility());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.hv_live_t1).getVisibility());
		int dimmed = home.getResources().getColor(R.color.MY_YELLOW_DARK);
		assertEquals(dimmed, ((android.widget.TextView) home.findViewById(R.id.hv_q_time)).getCurrentTextColor());
		View hungary = row(previous, 0);
		assertEquals("Hungary", text(hungary, R.id.pre_lr_place));
		assertEquals("Marco Bellini", text(hungary, R.id.pre_p1_3));
		assertEquals("Carlos Vidal", text(hungary, R.id.pre_p4_3));

		// Clicking the first previous race, Hungary, opens its overview with calendar id 3, and
		// the next-race button opens live view for the next event, id 4.
		Intent overview = click(previous, 0);
		assertEquals(EventOverviewActivity.class.getName(), overview.getComponent().getClassName());
		assertEquals(3, ((CalendarEntry) overview.getSerializableExtra("event")).calendar_id);
		home.showNextRace(null);
		Intent live = shadowOf(home).getNextStartedActivity();
		assertEquals(LiveViewActivity.class.getName(), live.getComponent().getClassName());
		assertEquals(4, ((CalendarEntry) live.getSerializableExtra("event")).calendar_id);
	}

	@Test
	public void homeRefreshShowsUpdatedOrCannotDownloadAndKeepsTheData() throws Exception {
		HomeActivity home = TestSupport.startHome();
		assertEquals("Spain", text(home, R.id.hv_place));
		// A raised timestamp makes the refreshed database count as new, so the dialog reports a
		// successful update.
		served(StandInServer.PLAIN_DB, () -> {
			shadowOf(home).clickMenuItem(R.id.action_refresh);
			waitFor(() -> home.getString(R.string.SuccessfullyUpdated_t).equals(dialogMessage()));
		}, "UPDATE options SET value = value + 1 WHERE option = 'timestamp'");

		// With the database file missing, the refresh must report CannotDownload.
		without(StandInServer.PLAIN_DB, () -> {
			shadowOf(home).clickMenuItem(R.id.action_refresh);
			waitFor(() -> home.getString(R.string.CannotDownload).equals(dialogMessage()));
		});
		// Clearing the dialogs keeps the next wait from matching the CannotDownload dialog that is
		// already shown.
		ShadowAlertDialog.reset();
		// A refresh while StandInServer.dropped names the database must also report
		// CannotDownload; the field is cleared in finally.
		StandInServer.dropped = StandInServer.PLAIN_DB;
		try {
			shadowOf(home).clickMenuItem(R.id.action_refresh);
			waitFor(() -> home.getString(R.string.CannotDownload).equals(dialogMessage()));
		} finally {
			StandInServer.dropped = null;
		}
		// After both failures the screen and the stored race count are unchanged.
		assertEquals("Spain", text(home, R.id.hv_place));
		assertEquals(TestSupport.seasonRaces(), f1db().getCalendarDS().size());
	}

	@Test
	public void homeMenuOpensItsScreensAndRaceModeHidesThree() throws Exception {
		HomeActivity home = TestSupport.startHome();
		int[] items = {R.id.action_standings, R.id.action_calendar, R.id.action_info, R.id.action_teams, R.id.action_circuits,
				R.id.action_drivers, R.id.action_rules, R.id.action_news, R.id.action_sync};
		Class<?>[] screens = {ResultsActivity.class, CalendarActivity.class, InfoActivity.class, ListTeamsActivity.class,
				ListCircuitsActivity.class, ListDriversActivity.class, RulesActivity.class, NewsActivity.class, CalendarSyncActivity.class};
		// items and screens pair up by index: each menu item must start the activity at the same
		// position.
		for (int i = 0; i < items.length; i++) {
			shadowOf(home).clickMenuItem(items[i]);
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		assertTrue(home.myMenu.findItem(R.id.action_teams).isVisible());
		// The inserted v47 option turns race mode on after refresh, which hides drivers, teams and
		// circuits but keeps news.
		served(StandInServer.PLAIN_DB, () -> {
			shadowOf(home).clickMenuItem(R.id.action_refresh);
			waitFor(() -> !home.myMenu.findItem(R.id.action_drivers).isVisible());
		}, "INSERT INTO options VALUES ('v47', '1')", "UPDATE options SET value = value + 1 WHERE option = 'timestamp'");
		assertFalse(home.myMenu.findItem(R.id.action_teams).isVisible());
		assertFalse(home.myMenu.findItem(R.id.action_circuits).isVisible());
		assertTrue(home.myMenu.findItem(R.id.action_news).isVisible());
		// Race mode is switched back off so later tests see the full menu.
		Utils.setRaceMode(false);
	}

	@Test
	public void mainRefreshDecodesTheDatabaseOrShowsItsErrorForAWrongPassword() {
		MainActivity main = start(MainActivity.class);
		// The main screen starts with an empty calendar and fills it with the season's races on
		// refresh.
		assertEquals(0, f1db().getCalendarDS().size());
		shadowOf(main).clickMenuItem(R.id.action_refresh);
		waitFor(() -> f1db().getCalendarDS().size() == TestSupport.seasonRaces());

		// With different server credentials the refresh fails with the wrong-password message; the
		// credentials are restored in finally and the data already stored stays.
		StandInServer.credentials = "111:changed";
		try {
			shadowOf(main).clickMenuItem(R.id.action_refresh);
			waitFor(() -> "wrong password or username".equals(dialogMessage()));
		} finally {
			StandInServer.credentials = "111:222";
		}
		assertEquals(TestSupport.seasonRaces(), f1db().getCalendarDS().size());
	}

	@Test
	public void practiceResultsAreDownloadedThenListed() throws Exception {
		servedSeason();
		// The first practice of event 3 has no stored database before the screen opens, and has
		// one once its results are listed.
		Intent intent = new Intent().putExtra("event", f1db().getEventWithId(3)).putExtra("event_type", EventActivity.EVENT_P1);
		assertFalse(f1db().practiceDBexists(f1db().getEventWithId(3), 1));
		EventActivity practice = start(EventActivity.class, intent);
		ListView list = practice.findViewById(R.id.event_results_view);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(8, list.getCount());
		assertEquals("Marco Bellini", text(row(list, 0), R.id.ev_name));
		// The 8 rows are in result order, each after the first showing its gap to the leader.
		assertEquals("+0.211", text(row(list, 1), R.id.ev_gap));
		assertTrue(f1db().practiceDBexists(f1db().getEventWithId(3), 1));
	}

	@Test
	public void teamLogoIsDownloadedThenShown() throws Exception {
		servedSeason();
		File logo = new File(f1db().getPracticeDBFullName("falcon.png"));
		assertFalse(logo.exists());
		// The double-brace subclass gives a TeamEntry with only its id set to 1; the logo file
		// must be written while the activity starts and shown as a bitmap.
		TeamInfoActivity team = start(TeamInfoActivity.class, new Intent().putExtra("team", new com.selmera.db.TeamEntry() {{ id = 1; }}));
		assertTrue(logo.exists());
		assertTrue(((ImageView) team.findViewById(R.id.ti_logo)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void circuitPicturesAreLoadedIntoThePager() throws Exception {
		servedSeason();
		CircuitInfoActivity circuit = start(CircuitInfoActivity.class, new Intent().putExtra("circuit_id", 2));
		ViewPager pager = circuit.findViewById(R.id.ci_viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		// The first page is done once its progress bar is hidden; its picture must then differ
		// from the news_bgr placeholder.
		waitFor(() -> pager.getChildCount() > 0
				&& pager.getChildAt(0).findViewById(R.id.cip_progressBar).getVisibility() == View.INVISIBLE);
		ImageView picture = pager.getChildAt(0).findViewById(R.id.cip_image);
		Bitmap placeholder = ((BitmapDrawable) circuit.getDrawable(R.drawable.news_bgr)).getBitmap();
		assertFalse(placeholder.sameAs(((BitmapDrawable) picture.getDrawable()).getBitmap()));
	}

	@Test
	public void liveTimingPollsTheLiveDatabaseAndRefreshesItsPages() throws Exception {
		servedSeason();
		// The order list stays empty until the first poll.
		LiveViewActivity live = start(LiveViewActivity.class, new Intent().putExtra("event", f1db().getEventWithId(4)));
		assertEquals("Spain GP", text(live, R.id.hr_place));
		ListView order = live.findViewById(R.id.lvp1_list);
		assertEquals(0, order.getCount());

		// Advancing the main looper's clock by 5 s lets the next poll run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> order.getCount() == 8);
		assertEquals("23/66", text(live, R.id.hr_lap));
		assertEquals("24°", text(live, R.id.hr_degree));
		assertEquals("Niko Laine", text(row(order, 0), R.id.le_name));
		assertEquals("+1", text(row(order, 1), R.id.le_pos_change));
		ListView drivers = live.findViewById(R.id.lvp2_list);
		assertEquals("Marco Bellini", text(row(drivers, 0), R.id.ld_name));
		assertEquals("+12", text(row(drivers, 0), R.id.ld_points_new));
		((ViewPager) live.findViewById(R.id.pager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Vortex Motorsport", text(row((ListView) live.findViewById(R.id.lvp3_list), 0), R.id.lt_name));

		// With curr_lap raised to 24 in the served live database, the next poll must show 24/66.
		served(StandInServer.FILES + F1DB.getLiveDbName(4), () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			waitFor(() -> "24/66".equals(text(live, R.id.hr_lap)));
		}, "UPDATE live_data SET curr_lap = 24");

		File stored = new File(f1db().getPracticeDBFullName(F1DB.getLiveDbName(4)));
		byte[] kept = Files.readAllBytes(stored.toPath());
		// While the live database is dropped, a poll must leave the stored file byte for byte as
		// it was and the lap at 24/66.
		StandInServer.dropped = StandInServer.FILES + F1DB.getLiveDbName(4);
		try {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		} finally {
			StandInServer.dropped = null;
		}
		assertArrayEquals(kept, Files.readAllBytes(stored.toPath()));
		assertEquals("24/66", text(live, R.id.hr_lap));

		// Live view started without an event and polled once must not throw; nothing else is
		// checked.
		start(LiveViewActivity.class, new Intent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}
}
