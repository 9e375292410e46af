/*
 * Lists per-race season results from TeamSeasonEntry items, one row per race showing grid
 * position, race position and points. RACES_DRIVER shows single positions. Any other adapter type
 * shows the positions of two entries joined by a comma. Colours for the race name and positions
 * depend on whether grid_pos is 0, points can turn green, and rows alternate two background
 * colours.
 */
package com.selmera.db.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selmera.R;
import com.selmera.db.TeamSeasonEntry;

import java.util.ArrayList;

public class ProfileRacesAdapter extends ArrayAdapter<TeamSeasonEntry> {

    public static final int RACES_DRIVER = 1;
    public static final int RACES_TEAM = 2;

	private LayoutInflater mInflater = null;
    /**
     * Compared only against RACES_DRIVER, so any other value takes the two-position branch.
     */
    private int mAdapterType;

	static class ViewHolder {
		TextView race;
		TextView grid_pos;
		TextView race_pos;
		TextView points;
	}

	public ProfileRacesAdapter(Context context, int resource, ArrayList<TeamSeasonEntry> items, int adapter_type) {
		super(context, resource, items);
		mInflater = LayoutInflater.from(context);
        mAdapterType = adapter_type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.profile_race_row, null);

			holder = new ViewHolder();
			holder.race = (TextView) convertView.findViewById(R.id.prv_race);
			holder.grid_pos = (TextView) convertView.findViewById(R.id.prv_gridpos);
			holder.race_pos = (TextView) convertView.findViewById(R.id.prv_racepos);
			holder.points = (TextView) convertView.findViewById(R.id.prv_points);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Colours are chosen before any text is set, so both position fields and the points can
		// fall back to the same posColor.
		TeamSeasonEntry item = getItem(position);
        int raceColor;
        int posColor;
        // A grid_pos of 0 gives both the race name and the positions MY_YELLOW_DARK. Otherwise the
        // race name is MY_YELLOW and the positions are white.
        if (item.grid_pos == 0) {
            raceColor = getContext().getResources().getColor(R.color.MY_YELLOW_DARK);
            posColor = raceColor;
        }
        else
        {
            raceColor = getContext().getResources().getColor(R.color.MY_YELLOW);
            posColor = getContext().getResources().getColor(R.color.white);
        }
        int fastestLapColor = getContext().getResources().getColor(R.color.green);

        holder.race.setText(item.race);
        holder.race.setTextColor(raceColor);

        if (RACES_DRIVER == mAdapterType)
        {
            // A position of 0 is shown as "-" instead of the number.
            if (item.grid_pos == 0)
                holder.grid_pos.setText("-");
            else
                holder.grid_pos.setText(Integer.toString(item.grid_pos));

            if (item.race_pos == 0)
                holder.race_pos.setText("-");
            else
                holder.race_pos.setText(Integer.toString(item.race_pos));
        }  else {
            if (item.grid_pos == 0)
                holder.grid_pos.setText("-");
            else
                holder.grid_pos.setText(Integer.toString(item.grid_pos)+","+Integer.toString(item.grid_pos2));

            if  (item.race_pos == 0)
                holder.race_pos.setText("-");
            else
                holder.race_pos.setText(Integer.toString(item.race_pos)+","+Integer.toString(item.race_pos2));
        }
        holder.grid_pos.setTextColor(posColor);
        holder.race_pos.setTextColor(posColor);

        // Zero points show "-". Whole values print without decimals, so 18.0 gives "18". The int
        // cast truncates, so any value with a fraction fails the equality and prints one decimal,
        // so 0.5 gives "0.5".
        if (item.points == 0)
            holder.points.setText("-");
        else if ((int)(item.points) == item.points)
            holder.points.setText(String.format("%.0f", item.points));
        else
            holder.points.setText(String.format("%.1f", item.points));
        // fastest_lap_points turns the points text green. Otherwise it uses the same colour as the
        // positions.
        if (item.fastest_lap_points)
            holder.points.setTextColor(fastestLapColor);
        else
            holder.points.setTextColor(posColor);
        // Alternates red_alpha225 on even rows and red_dark_alpha225 on odd rows, set on every
        // call so recycled rows are recoloured.
        if (position%2 == 0)
            convertView.setBackgroundColor(convertView.getResources().getColor(R.color.red_alpha225));
        else
            convertView.setBackgroundColor(convertView.getResources().getColor(R.color.red_dark_alpha225));
		return convertView;
	}

}
