/*
 * Shows label and value rows for a driver or team profile, or for season statistics. The
 * constructor fixes which label array is used. PROFILE with DRIVER picks the driver labels,
 * PROFILE with any other entity type picks the team labels, and any adapter type other than
 * PROFILE picks the stats labels. getView looks up each label's string resource by name through
 * Utils.getStringID, puts the list value beside it and alternates two background colours row by
 * row.
 */
package com.selmera.db.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selmera.R;
import com.selmera.Utils;

import java.util.ArrayList;

public class ProfileAdapter extends ArrayAdapter<String> {
    /**
     * The adapter-type and entity-type constants share the values 1 and 2. They are compared
     * against separate fields, so equal values do not clash.
     */
    public static final int PROFILE = 1;
    public static final int SEASON = 2;
    public static final int DRIVER = 1;
    public static final int TEAM = 2;

	private LayoutInflater mInflater = null;
    private int mAdapterType;
    private int mEntityType;

    /**
     * Resource names of the row labels, indexed by row position. A position at or beyond an
     * array's length makes the lookup throw, so each array must cover every row the list shows.
     */
    private String[] titles_profile_driver = {"Nationality_t", "Podiums_t", "Points_t", "Starts_t", "Titles_t",
            "Wins_t", "PolePositions_t", "Birth_Date_t", "Birth_Place_t", "Height_t", "Weight_t", "F1Career_t"
            };
    private String[] titles_profile_team = {"Base_t", "Principal_t", "TechChief_t", "Chassis_t", "Engine_t", "Tyres_t",
            "Debut_t", "Titles_t", "Wins_t", "PolePositions_t", "FastestLaps_t", "RacesCompleted_t"};

    private String[] titles_stats = {"Position_t", "Points_t", "Wins_t", "Podiums_t", "Top10_t", "PolePositions_t",
    "FastestLaps_t"};

	static class ViewHolder {
        TextView title;
		TextView text;
	}

	/**
	 * adapter_type and entity_type are stored once and decide the label array for every row.
	 */
	public ProfileAdapter(Context context, int resource, ArrayList<String> items, int adapter_type, int entity_type) {
		super(context, resource, items);
		mInflater = LayoutInflater.from(context);
        mAdapterType = adapter_type;
        mEntityType = entity_type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.profile_row, null);

			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.pv_title);
			holder.text = (TextView) convertView.findViewById(R.id.pv_text);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
        String item = "-";
        // The value defaults to "-" when the position is not below getCount().
        if (position < getCount())
            item = getItem(position);
        if (PROFILE == mAdapterType) {
            if (DRIVER == mEntityType) {
                holder.title.setText(Utils.getStringID(convertView.getContext(), titles_profile_driver[position]));
            }   else {
                holder.title.setText(Utils.getStringID(convertView.getContext(), titles_profile_team[position]));
            }
            holder.text.setText(item);
        } else {
            holder.title.setText(Utils.getStringID(convertView.getContext(), titles_stats[position]));
            holder.text.setText(item);
        }
        // Even rows use red_alpha225 and odd rows use red_dark_alpha225. The colour is set on
        // every call, so a recycled row takes the right shade for its new position.
        if (position%2 == 0)
            convertView.setBackgroundColor(convertView.getResources().getColor(R.color.red_alpha225));
        else
            convertView.setBackgroundColor(convertView.getResources().getColor(R.color.red_dark_alpha225));
		return convertView;
	}

}
