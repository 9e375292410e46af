/*
 * Drives each screen under Robolectric against the small season that TestSupport writes before
 * every test, and checks what the screens draw and which screen a tap starts. Rows are drawn
 * straight from each list's adapter. Taps are read back as the next intent the shadow activity
 * recorded, so no tapped screen is ever started. Screens that need an event get the calendar entry
 * that F1DB returns, under the same extra the calendar list passes on.
 */
package com.selmera;

import static com.selmera.TestSupport.SEASON;
import static com.selmera.TestSupport.click;
import static com.selmera.TestSupport.f1db;
import static com.selmera.TestSupport.row;
import static com.selmera.TestSupport.start;
import static com.selmera.TestSupport.text;
import static com.selmera.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selmera.db.CalendarEntry;
import com.selmera.db.DriverEntry;
import com.selmera.db.ResultEntry;
import com.selmera.db.TeamEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The screens that show the season database, from rows written into it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Runs before each test. write also reloads the calendar and results that F1DB keeps in
	 * memory, so every screen built afterwards sees these rows.
	 */
	@Before
	public void season() {
		write(SEASON);
	}

	/**
	 * Builds the intent that the event screens are started with, which carries the calendar entry
	 * for this id under the key "event", as the calendar list sends it.
	 */
	private static Intent event(int calendarId) {
		return new Intent().putExtra("event", f1db().getEventWithId(calendarId));
	}

	@Test
	public void calendarListsTheSeasonWithWinnersAndOpensARace() {
		CalendarActivity calendar = start(CalendarActivity.class);
		ListView list = calendar.findViewById(R.id.calendar_view);
		// SEASON holds two calendar rows, and only the first has race results.
		assertEquals(2, list.getCount());
		View raced = row(list, 0);
		assertEquals("Austria", text(raced, R.id.ce_place));
		assertEquals("Red Bull Ring", text(raced, R.id.ce_name));
		assertEquals("Max Berger", text(raced, R.id.ce_winner));
		// The unraced row has no ce_winner view at all, rather than an empty one, so its layout
		// differs from a raced row.
		assertNull(row(list, 1).findViewById(R.id.ce_winner));
		// The unraced second row still opens the overview, which carries calendar id 2.
		Intent opened = click(list, 1);
		assertEquals(EventOverviewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(2, ((CalendarEntry) opened.getSerializableExtra("event")).calendar_id);
	}

	@Test
	public void overviewGreysSessionsWithoutDataAndOpensTheOthers() {
		EventOverviewActivity overview = start(EventOverviewActivity.class, event(1));
		assertEquals("Austria", text(overview, R.id.ev_name));
		assertEquals("Red Bull Ring", text(overview, R.id.ev_circuit));
		// SEASON has no practice rows for race 1, so the practice rows are not clickable and drawn
		// in grey. Qualifying and race rows do have data and respond to taps.
		assertFalse(overview.findViewById(R.id.ev_p1_row).isClickable());
		int grey = overview.getResources().getColor(R.color.grey);
		assertEquals(grey, ((TextView) overview.findViewById(R.id.p2_name)).getCurrentTextColor());
		assertTrue(overview.findViewById(R.id.ev_q_row).isClickable());
		assertTrue(overview.findViewById(R.id.ev_r_row).isClickable());

		overview.findViewById(R.id.ev_q_row).performClick();
		// getNextStartedActivity takes the intent off the shadow's queue, so each click is read
		// exactly once.
		Intent session = shadowOf(overview).getNextStartedActivity();
		assertEquals(EventActivity.class.getName(), session.getComponent().getClassName());
		assertEquals(EventActivity.EVENT_QUALIFYING, session.getIntExtra("event_type", 0));
		overview.findViewById(R.id.ev_map_row).performClick();
		Intent map = shadowOf(overview).getNextStartedActivity();
		assertEquals(CircuitInfoActivity.class.getName(), map.getComponent().getClassName());
		// Circuit id 1 is the second column of calendar row 1, which is the circuit the race is
		// held at.
		assertEquals(1, map.getIntExtra("circuit_id", 0));

		// With race mode on, the map row starts nothing. Race mode is switched back before the
		// assertion, so a failing check does not leave it on for the tests that follow.
		Utils.setRaceMode(true);
		overview.findViewById(R.id.ev_map_row).performClick();
		Utils.setRaceMode(false);
		assertNull(shadowOf(overview).getNextStartedActivity());
	}

	@Test
	public void sessionResultsComeFromTheMainDatabaseAndOpenTheDriver() {
		// The qualifying table puts driver 2 first with 1:02.939, so Tom Ashford heads the list.
		// Tapping row 1 opens driver 1.
		EventActivity qualifying = start(EventActivity.class, event(1).putExtra("event_type", EventActivity.EVENT_QUALIFYING));
		assertEquals("Austria GP", text(qualifying, R.id.ev_gp_name));
		assertEquals("Qualifying", text(qualifying, R.id.ev_gp_type));
		ListView list = qualifying.findViewById(R.id.event_results_view);
		assertEquals("Tom Ashford", text(row(list, 0), R.id.ev_name));
		assertEquals("1:02.939", text(row(list, 0), R.id.ev_time));
		assertEquals("Falcon Racing", text(row(list, 0), R.id.ev_team));
		Intent driver = click(list, 1);
		assertEquals(DriverInfoActivity.class.getName(), driver.getComponent().getClassName());
		assertEquals(1, ((ResultEntry) driver.getSerializableExtra("entity")).Id);

		EventActivity grid = start(EventActivity.class, event(1).putExtra("event_type", EventActivity.EVENT_GRID));
		list = grid.findViewById(R.id.event_results_view);
		// On the grid, driver 1 starts second and is shown as initial plus surname. Grid rows are
		// disabled, so they open nothing.
		assertEquals("M. Berger", text(row(list, 1), R.id.ev_name));
		assertFalse(list.getAdapter().isEnabled(1));

		EventActivity race = start(EventActivity.class, event(1).putExtra("event_type", EventActivity.EVENT_RACE));
		list = race.findViewById(R.id.event_results_view);
		assertEquals("1.", text(row(list, 0), R.id.ev_pos));
		// Race 1 stores the gap "+2.700s" for the second-placed driver, and the time column shows
		// it unchanged.
		assertEquals("+2.700s", text(row(list, 1), R.id.ev_time));
	}

	@Test
	public void standingsShowDriversAndTeamsAndOpenTheirStats() {
		ResultsActivity results = start(ResultsActivity.class);
		ViewPager pager = results.findViewById(R.id.results_pager);
		assertEquals("Drivers", pager.getAdapter().getPageTitle(0));
		// The pager's fragments are fetched through instantiateItem, because setup has already
		// built the first page and its view.
		View drivers = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
		ListView list = drivers.findViewById(R.id.result_view);
		View first = row(list, 0);
		assertEquals("Max Berger", text(first, R.id.rs_name));
		// The expected points text has a leading space, so the column pads the number.
		assertEquals(" 26", text(first, R.id.rs_points));
		// The arrow is compared by the resource it was created from, which getImageID resolves
		// from the same file name.
		assertEquals(Utils.getImageID(results, "up_pos.png"), shadowOf(((android.widget.ImageView) first.findViewById(R.id.rs_pos_change)).getDrawable()).getCreatedFromResId());
		Intent stats = click(list, 1);
		assertEquals(DriverInfoActivity.class.getName(), stats.getComponent().getClassName());
		assertEquals(2, ((ResultEntry) stats.getSerializableExtra("entity")).Id);

		// The pager is moved to the teams page before its fragment's view is read.
		pager.setCurrentItem(1);
		View teams = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
		list = teams.findViewById(R.id.result_view);
		assertEquals("Falcon Racing", text(row(list, 0), R.id.rs_name));
		// The team row joins the full names of the team's two drivers with a slash.
		assertEquals("Max Berger/Tom Ashford", text(row(list, 0), R.id.rs_team_name));
		assertEquals(TeamInfoActivity.class.getName(), click(list, 0).getComponent().getClassName());
	}

	@Test
	public void driversListOpensAProfileWithStats() {
		ListDriversActivity drivers = start(ListDriversActivity.class);
		ListView list = drivers.findViewById(R.id.drivers_view);
		View berger = row(list, 0);
		assertEquals("Max Berger", text(berger, R.id.ldr_name));
		assertEquals(View.VISIBLE, berger.findViewById(R.id.ldr_star2).getVisibility());
		assertEquals(View.INVISIBLE, berger.findViewById(R.id.ldr_star3).getVisibility());
		Intent opened = click(list, 0);
		assertEquals(1, ((DriverEntry) opened.getSerializableExtra("driver")).driver_id);

		DriverInfoActivity profile = start(DriverInfoActivity.class, opened);
		// The header puts the car number from driver_in_team, 33, before the name.
		assertEquals("33 Max Berger", text(profile, R.id.di_drivername));
		assertEquals("Falcon Racing", text(profile, R.id.di_teamname));
		ListView info = profile.findViewById(R.id.tab_profile);
		assertEquals("Nationality", text(row(info, 0), R.id.pv_title));
		assertEquals("Austrian", text(row(info, 0), R.id.pv_text));
		// The stored "Junior Team|Test Team" is shown in the twelfth profile row, with the bar
		// turned into a line break.
		assertEquals("Junior Team\nTest Team", text(row(info, 11), R.id.pv_text));
		ListView stats = profile.findViewById(R.id.list_stats);
		assertEquals("26", text(row(stats, 1), R.id.pv_text));
		ListView races = profile.findViewById(R.id.list_races);
		assertEquals("Austria", text(row(races, 0), R.id.prv_race));
		// No factor row exists here, so race 1 gives 26 points: 25 for the win plus one for the
		// fastest lap, matching the season total.
		assertEquals("26", text(row(races, 0), R.id.prv_points));
	}

	@Test
	public void teamsListOpensAProfileWithAllItsRows() {
		ListTeamsActivity teams = start(ListTeamsActivity.class);
		ListView list = teams.findViewById(R.id.teams_view);
		assertEquals("M. Berger", text(row(list, 0), R.id.ltr_driver1_name));
		assertEquals("T. Ashford", text(row(list, 0), R.id.ltr_driver2_name));
		Intent opened = click(list, 0);
		assertEquals(1, ((TeamEntry) opened.getSerializableExtra("team")).id);

		TeamInfoActivity team = start(TeamInfoActivity.class, opened);
		assertEquals("Falcon Racing", team.getTitle().toString());
		assertEquals("33 Max Berger", text(team, R.id.ti_driver1));
		ListView profile = team.findViewById(R.id.tab_profile);
		// The team profile has twelve rows. The last one shows team_info's final column, 198.
		assertEquals(12, profile.getCount());
		assertEquals("Races completed", text(row(profile, 11), R.id.pv_title));
		assertEquals("198", text(row(profile, 11), R.id.pv_text));
		ListView stats = team.findViewById(R.id.list_stats);
		assertEquals("44", text(row(stats, 1), R.id.pv_text));
		// Stats row 3 lists the team's two placings in race 1, one first and one second, in the
		// same form RulesTest expects for a driver.
		assertEquals("2 (1x 1, 1x 2)", text(row(stats, 3), R.id.pv_text));
	}

	@Test
	public void circuitsListOpensTheCircuitData() {
		ListCircuitsActivity circuits = start(ListCircuitsActivity.class);
		ListView list = circuits.findViewById(R.id.circuits_view);
		// Circuits are listed in id order, so row 1 is circuit 2.
		assertEquals("Hungary", text(row(list, 1), R.id.lcr_country));
		Intent opened = click(list, 0);
		assertEquals(1, opened.getIntExtra("circuit_id", 0));

		CircuitInfoActivity circuit = start(CircuitInfoActivity.class, opened);
		assertEquals("Austria", circuit.getTitle().toString());
		ListView data = circuit.findViewById(R.id.ci_data);
		assertEquals("Red Bull Ring", text(row(data, 0), R.id.cpr_text));
		assertEquals("71", text(row(data, 1), R.id.cpr_text));
		// Row 3 is the race distance: 71 laps times 4.318 gives 306.578, formatted as %7.3f
		// exactly as the screen is expected to format it.
		assertEquals(String.format("%7.3f", 71 * 4.318), text(row(data, 3), R.id.cpr_text));
		assertEquals("Lap record", text(row(data, 4), R.id.cpr_title));
		// circuit_pics_a holds one picture for circuit 1, so the picture pager has a single page.
		assertEquals(1, ((ViewPager) circuit.findViewById(R.id.ci_viewpager)).getAdapter().getCount());
	}

	@Test
	public void rulesLoadTheBundledPage() {
		RulesActivity rules = start(RulesActivity.class);
		WebView page = rules.findViewById(R.id.rv_webview);
		// The rules are loaded from the app's bundled assets rather than fetched over the network.
		assertEquals("file:///android_asset/rules_2020_en.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void infoShowsTheVersion() {
		assertEquals("Version 4.6.0", text(start(InfoActivity.class), R.id.iv_version));
	}

	@Test
	public void mapIsAnEmptyScreen() {
		// The map screen is only checked to start and stay open.
		assertFalse(start(MapActivity.class).isFinishing());
	}

	@Test
	public void purchaseAsksForAccountsThenStartsTheUnpaidPurchase() {
		PurchaseActivity purchase = start(PurchaseActivity.class);
		View buy = purchase.findViewById(R.id.premium_access);
		assertTrue(buy.isEnabled());
		buy.performClick();
		ShadowActivity shadow = shadowOf(purchase);
		// Tapping buy first asks for GET_ACCOUNTS, and the screen stays open while the request is
		// pending.
		assertEquals(Manifest.permission.GET_ACCOUNTS, shadow.getLastRequestedPermission().requestedPermissions[0]);
		assertFalse(purchase.isFinishing());
		purchase.onRequestPermissionsResult(29, new String[] {Manifest.permission.GET_ACCOUNTS}, new int[] {PackageManager.PERMISSION_GRANTED});
		assertTrue(purchase.isFinishing());
	}

	@Test
	public void mainMenuHasEightTilesThatOpenTheirScreens() {
		MainActivity main = start(MainActivity.class);
		GridView grid = main.findViewById(R.id.mv_grid);
		assertEquals(8, grid.getCount());
		// The grid's adapter draws each tile as a bare TextView, and tile 4 reads Drivers.
		assertEquals("Drivers", ((TextView) grid.getAdapter().getView(4, null, grid)).getText().toString());
		Class<?>[] screens = {HomeActivity.class, CalendarActivity.class, ResultsActivity.class, NewsActivity.class,
				ListDriversActivity.class, ListTeamsActivity.class, ListCircuitsActivity.class, RulesActivity.class};
		for (int i = 0; i < screens.length; i++) {
			// onItemClick is called directly with a null view, using position i and id i. Each
			// tile's position must start the screen at the same index of screens.
			main.onItemClick(grid, null, i, i);
			assertEquals(screens[i].getName(), shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
