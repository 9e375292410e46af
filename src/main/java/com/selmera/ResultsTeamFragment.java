/*
 * Builds the team standings page, mirroring the driver page. F1DB loads the results, and the team
 * result list is shown through a ResultsAdapter in team mode under a team label. Outside race
 * mode, tapping a row opens TeamInfoActivity with the tapped ResultEntry as "entity".
 * TeamInfoActivity takes the team id from it and opens on its Stats tab.
 */
package com.selmera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selmera.db.ResultEntry;
import com.selmera.db.adapter.ResultsAdapter;

public class ResultsTeamFragment extends Fragment {
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With no container, the fragment has no place in the layout, so no view is inflated.
		if (container == null) {
			return null;
		}
		View view = inflater.inflate(R.layout.result_view, container, false);

		final Activity activity = getActivity();
		F1DB db = F1DB.getInstance(activity.getApplicationContext());
		db.loadResultsDS(false);
		ResultsAdapter resultsAdapter = new ResultsAdapter(
				activity.getApplicationContext(), 0, db.getTeamResDS(), ResultsAdapter.RESULTS_TEAM);
		final ListView listView = (ListView) view.findViewById(R.id.result_view);
		listView.setAdapter(resultsAdapter);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	         @Override
	         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        // In race mode taps are ignored.
		        if (!Utils.getRaceMode()) {
		        	Intent intent = new Intent(activity, TeamInfoActivity.class);
		        	// getItemAtPosition returns Object, so the cast is needed for putExtra;
		        	// TeamInfoActivity reads the row back with getSerializableExtra.
		        	intent.putExtra("entity", (ResultEntry)listView.getItemAtPosition(position));
		        	startActivity(intent);			        	        	
		        }
	         }
		});
				
		TextView textView = (TextView) view.findViewById(R.id.rv_type);
		textView.setText(activity.getApplicationContext().getString(R.string.team));
		
		return view;
	}
}
