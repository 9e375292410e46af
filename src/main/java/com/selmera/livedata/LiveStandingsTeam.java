/*
 * Shows the live team standings for one calendar event as a pager page. The list holds
 * LiveDriverEntry items filled by getLiveTeam, and LiveTeamAdapter displays them. onCreateView
 * does the first load and binds the adapter. updateData, which the base class calls on each update
 * broadcast, reloads the same list and notifies the adapter. Set the calendar id before the view
 * is created.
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
import com.selmera.db.LiveDriverEntry;
import com.selmera.db.adapter.LiveTeamAdapter;

import java.util.ArrayList;

public class LiveStandingsTeam extends LiveDataBase {
	private int calendarId;
	private ArrayList<LiveDriverEntry> liveData = new ArrayList<>();
	private LiveTeamAdapter adapter;
	
	public void setCalendarId(int id) {
		calendarId = id;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.activity_live_view_page3, container, false);

		try {
			Activity activity = getActivity();
			F1DB db = F1DB.getInstance(activity.getApplicationContext());
			// The list is filled in the same object that the adapter is given, so the refresh in
			// updateData reaches the screen.
			db.getLiveTeam(liveData, calendarId);
			
			ListView listView = (ListView) mView.findViewById(R.id.lvp3_list);
			adapter = new LiveTeamAdapter(activity.getApplicationContext(), 0, liveData);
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
		db.getLiveTeam(liveData, calendarId);

		adapter.notifyDataSetChanged();
	}
}
