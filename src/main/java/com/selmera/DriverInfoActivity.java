/*
 * Shows one driver in two tabs: a profile list, and a stats tab holding season stats and per-team
 * races. The driver id comes from a ResultEntry "entity" extra (results rows open on the stats
 * tab) or from a DriverEntry "driver" extra (opens on the profile tab). F1DB fills the lists
 * passed to it. The code then binds the lists to adapters and reads the header text, photo, flag
 * and star count from fixed positions.
 */
package com.selmera;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.selmera.db.DriverEntry;
import com.selmera.db.ResultEntry;
import com.selmera.db.TeamSeasonEntry;
import com.selmera.db.adapter.ProfileAdapter;
import com.selmera.db.adapter.ProfileRacesAdapter;

import java.util.ArrayList;

public class DriverInfoActivity extends BaseActivity {

	/**
	 * setupTab creates each TabSpec through this field, so it must be assigned before the tabs are
	 * added.
	 */
	private TabHost myTabHost;
	private ResultEntry re;
	private DriverEntry de;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.driver_info);
		re = (ResultEntry)getIntent().getSerializableExtra("entity");
		int cur_tab = 0;
		int driverID = 0;

		// The "entity" extra wins when both are present. With neither, the else branch reads de
		// without a null check, so one of the two extras must be supplied.
		if (re != null) {
			driverID = re.Id;
			// Index 1 is the second tab added below, Stats.
			cur_tab = 1;
		} else {
			de = (DriverEntry)getIntent().getSerializableExtra("driver");
			driverID = de.driver_id;
		}

		setTitle(getString(R.string.driver));

        myTabHost = (TabHost) findViewById(R.id.TabHost);
        myTabHost.setup();
        myTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
        
        // The order of these calls fixes the tab indices: Profile is 0 and Stats is 1, which
        // cur_tab relies on.
        setupTab(myTabHost, getString(R.string.Profile_t), R.id.tab_profile);
        setupTab(myTabHost, getString(R.string.Stats_t), R.id.tab_stats);

        // This must come after both addTab calls, or index 1 would not exist yet.
        myTabHost.setCurrentTab(cur_tab);

        F1DB db = F1DB.getInstance(getApplicationContext());
        ListView profile_lv = (ListView) findViewById(R.id.tab_profile);
        ListView stats_lv = (ListView) findViewById(R.id.list_stats);
        ListView races_lv = (ListView) findViewById(R.id.list_races);
        races_lv.setDivider(null);
        races_lv.setDividerHeight(0);
        
        ArrayList<String> profile_info = new ArrayList<>();
        ArrayList<String> profile_data = new ArrayList<>();
        ArrayList<String> stats_data = new ArrayList<>();
        ArrayList<TeamSeasonEntry> team_data = new ArrayList<>();

        // These calls return nothing useful; they fill the empty lists passed in, and every read
        // below depends on what they put there.
        db.getDriverProfile(driverID, profile_info, profile_data);
        db.getDriverStats(driverID, stats_data, team_data);

        profile_lv.setAdapter(new ProfileAdapter(this, R.layout.profile_row, profile_data, ProfileAdapter.PROFILE, ProfileAdapter.DRIVER));
        stats_lv.setAdapter(new ProfileAdapter(this, R.layout.profile_row, stats_data, ProfileAdapter.SEASON, ProfileAdapter.DRIVER));
    	races_lv.setAdapter(new ProfileRacesAdapter(this, R.layout.profile_race_row, team_data, ProfileRacesAdapter.RACES_DRIVER));
    	
    	((TextView)findViewById(R.id.di_teamname)).setText(profile_info.get(0));
    	((TextView)findViewById(R.id.di_drivername)).setText(profile_info.get(1) + " " + profile_info.get(2));
    	
    	// Entries 3 and 4 of profile_info are passed on as image names for the photo and the flag;
    	// entries 0 to 2 fill the team and name texts.
    	ImageView di_image = (ImageView)findViewById(R.id.di_photo);
    	Utils.setImage(getApplicationContext(), di_image, profile_info.get(3), "dummy_driver.png");
    	ImageView di_flag = (ImageView)findViewById(R.id.di_driverflag);
    	di_flag.setImageResource(Utils.getImageID(getApplicationContext(), profile_info.get(4)));
    	
    	// The star count is entry 4 of profile_data, read only when the list has more than four
    	// entries. Otherwise it stays 0 and all stars are hidden. A non-numeric value makes
    	// parseInt throw.
    	int numStars = 0;
    	if (profile_data.size() > 4) {
    		numStars = Integer.parseInt(profile_data.get(4));
    	}

    	// Star k shows when numStars is at least k. For example, 3 shows stars 1 to 3 and hides 4
    	// to 6. INVISIBLE keeps their space, and counts above six show all six.
    	findViewById(R.id.di_star1).setVisibility( (numStars>0) ? RelativeLayout.VISIBLE:RelativeLayout.INVISIBLE);
    	findViewById(R.id.di_star2).setVisibility( (numStars>1) ? RelativeLayout.VISIBLE:RelativeLayout.INVISIBLE);
    	findViewById(R.id.di_star3).setVisibility( (numStars>2) ? RelativeLayout.VISIBLE:RelativeLayout.INVISIBLE);
    	findViewById(R.id.di_star4).setVisibility( (numStars>3) ? RelativeLayout.VISIBLE:RelativeLayout.INVISIBLE);
    	findViewById(R.id.di_star5).setVisibility( (numStars>4) ? RelativeLayout.VISIBLE:RelativeLayout.INVISIBLE);
    	findViewById(R.id.di_star6).setVisibility( (numStars>5) ? RelativeLayout.VISIBLE:RelativeLayout.INVISIBLE);
    }
    
    /**
     * The tag doubles as the tab's label, and id names a view already in the layout that becomes
     * the tab content. newTabSpec uses the field while addTab uses the parameter; the only caller
     * passes the field, so both are the same host.
     */
    private void setupTab(final TabHost tabHost, final String tag, final int id) {
        View tabview = createTabView(tabHost.getContext(), tag);
        TabSpec spec = myTabHost.newTabSpec(tag).setIndicator(tabview);
        spec.setContent(id);
        tabHost.addTab(spec);
    }

    /**
     * Inflated without a parent; the tab widget attaches the view when the spec is added.
     */
    private static View createTabView(final Context context, final String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);
        return view;
    }

	@Override
	public void dataUpdated() {}
}
