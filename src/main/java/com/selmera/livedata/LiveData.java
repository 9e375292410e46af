/*
 * Shows the live data list for one calendar event as a pager page. onCreateView reads the rows for
 * calendarId from the database into a list and binds that list to the list view's adapter.
 * updateData runs when the base class gets an update broadcast; it refills the same list and
 * notifies the adapter. setCalendarId has to be called before the view is created.
 */
package com.selmera.livedata;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selmera.F1DB;
import com.selmera.R;
import com.selmera.db.LiveDataEntry;
import com.selmera.db.adapter.LiveDataAdapter;

import java.util.ArrayList;

public class LiveData extends LiveDataBase {
	private int calendarId;
	private ArrayList<LiveDataEntry> liveData = new ArrayList<>();
	private LiveDataAdapter adapter;
	
	public void setCalendarId(int id) {
		calendarId = id;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.activity_live_view_page1, container, false);

		try {
			Activity activity = getActivity();
			F1DB db = F1DB.getInstance(activity.getApplicationContext());
			// The list passed here is the same object handed to the adapter below, so later
			// refills in updateData show up through notifyDataSetChanged.
			db.getLiveData(liveData, calendarId);
			
			ListView listView = (ListView) mView.findViewById(R.id.lvp1_list);
			adapter = new LiveDataAdapter(activity.getApplicationContext(), 0, liveData);
			listView.setAdapter(adapter);
			listView.setDivider(null);
			listView.setDividerHeight(0);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return mView;
	}

	@Override
	protected void updateData() {
		F1DB db = F1DB.getInstance(getActivity().getApplicationContext());
		db.getLiveData(liveData, calendarId);

		adapter.notifyDataSetChanged();
	}
}
