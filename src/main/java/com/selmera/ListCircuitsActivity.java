/*
 * Lists circuits from F1DB in a ListView and opens CircuitInfoActivity for the tapped row, passing
 * that entry's calendar_id under the key "circuit_id". dataUpdated redraws the rows through the
 * adapter once onCreate has set it.
 */
package com.selmera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selmera.db.CalendarEntry;
import com.selmera.db.adapter.ListCircuitAdapter;

import java.util.ArrayList;

public class ListCircuitsActivity extends BaseActivity {

    private ListCircuitAdapter adapter = null;

    @Override
    public void dataUpdated() {
        // The adapter stays null if onCreate failed before building it, so an update then does
        // nothing.
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_circuits);
        setTitle(getString(R.string.circuits));
        // Any exception while loading the list is only printed, and the screen stays without rows.
        try {
			F1DB db = F1DB.getInstance(getApplicationContext());
        	ArrayList<CalendarEntry> list = new ArrayList<CalendarEntry>();
        	db.getCircuitsList(list);
        	final ListView lv = (ListView)findViewById(R.id.circuits_view);
        	adapter = new ListCircuitAdapter(this, 0, list);
            lv.setAdapter(adapter);
        	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        			Intent intent = new Intent(ListCircuitsActivity.this, CircuitInfoActivity.class);
        			// The clicked row's item comes from the ListView, so it matches the adapter's
        			// list.
        			CalendarEntry circuit = (CalendarEntry)lv.getItemAtPosition(position);
        			intent.putExtra("circuit_id", circuit.calendar_id);
        			startActivity(intent);
        	    } 
        	});
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
}
