/*
 * Shows a team in two tabs: a profile list, and a stats tab holding season stats and a race list.
 * Around them it shows logos, the two drivers and the team name as the title. The team id comes
 * from a ResultEntry "entity" extra, which opens Stats, or otherwise from a TeamEntry "team"
 * extra, which opens Profile. F1DB fills the lists and a fresh TeamEntry through out-parameters,
 * and only afterwards are adapters, images and texts set from them.
 */
package com.selmera;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.selmera.db.ResultEntry;
import com.selmera.db.TeamEntry;
import com.selmera.db.TeamSeasonEntry;
import com.selmera.db.adapter.ProfileAdapter;
import com.selmera.db.adapter.ProfileRacesAdapter;

import java.util.ArrayList;

public class TeamInfoActivity extends BaseActivity {
	private ResultEntry re;
	private TabHost myTabHost;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_info);

		re = (ResultEntry) getIntent().getSerializableExtra("entity");
		int teamId = 0;
		int tab = 0;
		// Tab index 1 is Stats because the tabs are added profile first, then stats.
		if (re==null) {
			TeamEntry te = (TeamEntry) getIntent().getSerializableExtra("team");
			teamId = te.id;			
		} else {
			teamId = re.Id;
			tab = 1;
		}
		myTabHost = (TabHost) findViewById(R.id.TabHost);
		// setup must run before addTab because the TabHost comes from the layout rather than a
		// TabActivity.
		myTabHost.setup();		
		myTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);

		setupTab(myTabHost, getString(R.string.Profile_t), R.id.tab_profile);
		setupTab(myTabHost, getString(R.string.Stats_t), R.id.tab_stats);

		// Runs after both tabs exist, so index 0 or 1 is valid.
		myTabHost.setCurrentTab(tab);

		F1DB db = F1DB.getInstance(getApplicationContext());
		ListView profile_lv = (ListView) findViewById(R.id.tab_profile);
		ListView stats_lv = (ListView) findViewById(R.id.list_stats);
		ListView races_lv = (ListView) findViewById(R.id.list_races);
		races_lv.setDivider(null);
		races_lv.setDividerHeight(0);

		ArrayList<String> profile_data = new ArrayList<String>();
		ArrayList<String> stats_data = new ArrayList<String>();
		ArrayList<TeamSeasonEntry> team_data = new ArrayList<TeamSeasonEntry>();
		TeamEntry team = new TeamEntry();

		// getTeamProfile fills team and profile_data, and getTeamStats fills stats_data and
		// team_data. The adapters, logos and driver lines below read these, so both calls must
		// come first.
		db.getTeamProfile(teamId, team, profile_data);
		db.getTeamStats(teamId, stats_data, team_data);

		profile_lv.setAdapter(new ProfileAdapter(this, R.layout.profile_row, profile_data, ProfileAdapter.PROFILE, ProfileAdapter.TEAM));
		stats_lv.setAdapter(new ProfileAdapter(this, R.layout.profile_row, stats_data, ProfileAdapter.SEASON, ProfileAdapter.TEAM));
		races_lv.setAdapter(new ProfileRacesAdapter(this, R.layout.profile_race_row, team_data, ProfileRacesAdapter.RACES_TEAM));

		ImageView biglogo = (ImageView) findViewById(R.id.ti_big_logo);
		Utils.setImage(getApplicationContext(), biglogo, team.big_logo, null, 5000L);
		
		ImageView logo = (ImageView) findViewById(R.id.ti_logo);
		Utils.setImage(getApplicationContext(), logo, team.logo, null, 5000L);
		
		TextView d1 = (TextView) findViewById(R.id.ti_driver1);
		d1.setText(team.driver1_num + " " + team.driver1);
		TextView d2 = (TextView) findViewById(R.id.ti_driver2);
		d2.setText(team.driver2_num + " " + team.driver2);
		
		setTitle(team.team_name);
	}
	
	/**
	 * The label text also serves as the tab tag. setupTab is only called with myTabHost, so the
	 * spec built from myTabHost and the addTab on tabHost use the same host.
	 */
	private void setupTab(TabHost tabHost, String tabID, int content) {
		View tabview = createTabView(tabHost.getContext(), tabID);

		TabHost.TabSpec tabSpec = myTabHost.newTabSpec(tabID);
		tabSpec.setIndicator(tabview);
		tabSpec.setContent(content);
		tabHost.addTab(tabSpec);
	}

	private static View createTabView(final Context context, final String text) {
		// Inflated with a null parent because setIndicator takes the view and the tab widget
		// attaches it.
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		return view;
	}

	@Override
	public void dataUpdated() {
	}
}
