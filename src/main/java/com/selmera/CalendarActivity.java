/*
 * Shows the race calendar from the shared F1DB instance as a list, opens EventOverviewActivity for
 * the tapped CalendarEntry, and keeps the scroll position across pauses. onCreate loads the
 * calendar data and records the screen height. On its first start only, onStart attaches a fresh
 * adapter and scrolls to the next upcoming event. onPause saves the first visible row and its
 * pixel offset, and onResume restores them.
 */
package com.selmera;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selmera.db.CalendarEntry;
import com.selmera.db.adapter.CalendarAdapter;

import java.util.Date;

public class CalendarActivity extends BaseActivity {
	private CalendarAdapter adapter = null;
	private int top;
	private int index;
	private int height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.calendar_view);
		setTitle(getString(R.string.CalendarTitle));

		final ListView listView = (ListView) findViewById(R.id.calendar_view);
		
		// A value of -1 in both fields means no position has been saved yet; onStart and onResume
		// test index against it.
		index = top = -1;
		
		try {
			F1DB db = F1DB.getInstance(getApplicationContext());

			// The calendar data must be loaded here, before onStart reads it through
			// getCalendarDS.
			db.loadCalendarDS(false);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(CalendarActivity.this, EventOverviewActivity.class);
					CalendarEntry entry = (CalendarEntry)listView.getItemAtPosition(position);
					intent.putExtra("event", entry);
					startActivity(intent);
				}
			});
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			// Screen height in pixels. onStart uses half of it minus 110 as the scroll offset, so
			// a height of 1920 puts the next event 850 pixels from the top.
			height = size.y;
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		final ListView listView = (ListView) findViewById(R.id.calendar_view);

		F1DB db = F1DB.getInstance(getApplicationContext());
		adapter = new CalendarAdapter(this, R.layout.calendar_row, db.getCalendarDS());
		listView.setAdapter(adapter);

		// index is -1 only before the first onPause; then it holds the first visible row, so the
		// jump to the next event happens once and onResume does not undo it.
		if(index == -1) {
			int next = db.getNextEventInd(db.getNextEvent(new Date()));
			if(next > -1) {
				listView.smoothScrollToPositionFromTop(next, height/2-110);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();  // Important!
		ListView listView = (ListView) findViewById(R.id.calendar_view);
		index = listView.getFirstVisiblePosition();
		View v = listView.getChildAt(0);
		// An empty list has no child row, so the offset falls back to 0.
		top = (v == null) ? 0 : v.getTop();
	}
	
    @Override
    public void onResume() {
    	super.onResume();  // Important!
		ListView listView = (ListView) findViewById(R.id.calendar_view);
		if(index > -1) {
			listView.setSelectionFromTop(index, top);
		}
    }
    
    @Override
    public void dataUpdated() {
    	// onStart may not have run yet, so the adapter can still be null.
    	if(adapter != null) adapter.notifyDataSetChanged();
    }
}
