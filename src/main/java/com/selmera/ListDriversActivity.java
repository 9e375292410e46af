/*
 * Lists drivers from F1DB and opens DriverInfoActivity for the tapped row, passing the whole
 * DriverEntry under the key "driver". dataUpdated redraws the rows through the adapter once
 * onCreate has set it.
 */
package com.selmera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selmera.db.DriverEntry;
import com.selmera.db.adapter.ListDriverAdapter;

import java.util.ArrayList;

public class ListDriversActivity extends BaseActivity {

	private ListDriverAdapter adapter = null;

    @Override
    public void dataUpdated() {
        // Null until onCreate builds the adapter; if loading fails it stays null and updates are
        // ignored.
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_drivers);
        setTitle(getString(R.string.drivers));
        // A failure while reading drivers is only printed, leaving an empty screen.
        try {
			F1DB db = F1DB.getInstance(getApplicationContext());
        	ArrayList<DriverEntry> list = new ArrayList<DriverEntry>();
        	db.getDriversList(list);
        	final ListView lv = (ListView)findViewById(R.id.drivers_view);
        	adapter = new ListDriverAdapter(this, 0, list);
            lv.setAdapter(adapter);
        	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        			Intent intent = new Intent(ListDriversActivity.this, DriverInfoActivity.class);
        			DriverEntry de = (DriverEntry)lv.getItemAtPosition(position);
        			// The entry travels in the intent, so DriverEntry has to be a type putExtra
        			// accepts, such as Serializable or Parcelable.
        			intent.putExtra("driver", de);
        			startActivity(intent);
        	    } 
        	});
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
}
