/*
 * Lists teams from F1DB and opens TeamInfoActivity for the tapped row, passing the TeamEntry under
 * the key "team". dataUpdated redraws the rows through the adapter once onCreate has set it.
 */
package com.selmera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selmera.db.TeamEntry;
import com.selmera.db.adapter.ListTeamAdapter;

import java.util.ArrayList;

public class ListTeamsActivity extends BaseActivity {
	
	private ListTeamAdapter adapter = null;

	@Override
	public void dataUpdated() {
        // Guards against updates that arrive before onCreate, or after a failed onCreate, when no
        // adapter exists.
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_teams);
        setTitle(getString(R.string.teams));
        // Errors while loading teams are printed only, and no adapter is attached.
        try {
			F1DB db = F1DB.getInstance(getApplicationContext());
        	ArrayList<TeamEntry> list = new ArrayList<TeamEntry>();
        	db.getTeamsList(list);
        	final ListView lv = (ListView)findViewById(R.id.teams_view);
        	adapter = new ListTeamAdapter(this, 0, list);
            lv.setAdapter(adapter);
            
        	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        			Intent intent = new Intent(ListTeamsActivity.this, TeamInfoActivity.class);
        			TeamEntry entry = (TeamEntry)lv.getItemAtPosition(position);
        			// The whole entry goes in the intent, so TeamEntry must be a type putExtra
        			// accepts.
        			intent.putExtra("team", entry);
        			startActivity(intent);
        	    } 
        	});
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
}
