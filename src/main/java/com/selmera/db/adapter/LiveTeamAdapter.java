/*
 * Renders team standings rows from LiveDriverEntry items into live_team_row, reusing recycled rows
 * through a ViewHolder kept in the view tag. Each row shows position, team name and total points.
 * It also shows the movement since prev_pos and the points gained since prev_points, with the same
 * green, red and grey colouring as the driver rows.
 */
package com.selmera.db.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selmera.R;
import com.selmera.db.LiveDriverEntry;

import java.util.ArrayList;

public class LiveTeamAdapter extends ArrayAdapter<LiveDriverEntry>  {
	private LayoutInflater mInflater = null;

	/**
	 * Caches the row's child views so a reused row skips the lookups. There is no driver field,
	 * because team rows show only the team.
	 */
	private static class ViewHolder {
        TextView team;
        TextView pos;
		TextView pos_change;
		TextView points;
		TextView points_new;
	}

	public LiveTeamAdapter(Context context, int resource, ArrayList<LiveDriverEntry> items ) {
		super(context, resource, items);
        mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Team rows reuse LiveDriverEntry. Only team, pos, prev_pos, points and prev_points are
		// read from it.
		LiveDriverEntry item = getItem(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.live_team_row, null);

			holder = new ViewHolder();
			holder.pos = (TextView) convertView.findViewById(R.id.lt_pos);
			holder.pos_change = (TextView) convertView.findViewById(R.id.lt_pos_change);
            holder.team = (TextView) convertView.findViewById(R.id.lt_name);
            holder.points = (TextView) convertView.findViewById(R.id.lt_points);
            holder.points_new = (TextView) convertView.findViewById(R.id.lt_points_new);

			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (item!= null) {
            holder.pos.setText(Integer.toString(item.pos)+".");
			holder.team.setText(item.team);

            // The total is printed with zero decimals, so a fractional total is rounded to a whole
            // number.
            holder.points.setText(String.format("%.0f", item.points));

            // Moving from prev_pos 5 to pos 2 gives diff -3 and shows "+3" in green. Moving the
            // other way shows "-3" in red, and an equal position shows a grey dash.
            int diff = item.pos - item.prev_pos;
            if (diff< 0) {
                holder.pos_change.setText("+"+(-diff));
                holder.pos_change.setTextColor(getContext().getResources().getColor(R.color.green));
            }   else
                if (diff>0) {
                    holder.pos_change.setText("-"+(diff));
                    holder.pos_change.setTextColor(getContext().getResources().getColor(R.color.red));
                } else {
                    holder.pos_change.setText("-");
                    holder.pos_change.setTextColor(getContext().getResources().getColor(R.color.grey));
                }

            // A points increase such as 40 against 22 shows "+18" in green. No gain, or a loss,
            // shows a grey dash.
            double diff_points = item.points - item.prev_points;
            if (diff_points>0) {
                holder.points_new.setText(String.format("+%.0f", diff_points));
                holder.points_new.setTextColor(getContext().getResources().getColor(R.color.green));
            }  else {
                holder.points_new.setText("-");
                holder.points_new.setTextColor(getContext().getResources().getColor(R.color.grey));
            }
		}

		return convertView;
	}

}
