/*
 * Fills live_driver_row rows with driver standings from LiveDriverEntry items, reusing recycled
 * rows through a ViewHolder kept in the view tag. Each row shows position, driver, team and total
 * points. It also shows the change in place since prev_pos and the points gained since
 * prev_points, each coloured by direction.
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

public class LiveDriverAdapter extends ArrayAdapter<LiveDriverEntry>  {
	private LayoutInflater mInflater = null;

	/**
	 * Caches the row's child views so a reused row skips the findViewById lookups.
	 */
	private static class ViewHolder {
		TextView driver;
        TextView team;
        TextView pos;
		TextView pos_change;
		TextView points;
		TextView points_new;
	}

	public LiveDriverAdapter(Context context, int resource, ArrayList<LiveDriverEntry> items ) {
		super(context, resource, items);
        mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LiveDriverEntry item = getItem(position);

		// The holder is created only for a newly inflated row. A reused row carries its holder as
		// the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.live_driver_row, null);

			holder = new ViewHolder();
			holder.pos = (TextView) convertView.findViewById(R.id.ld_pos);
			holder.pos_change = (TextView) convertView.findViewById(R.id.ld_pos_change);
			holder.driver = (TextView) convertView.findViewById(R.id.ld_name);
			holder.team = (TextView) convertView.findViewById(R.id.ld_team);
            holder.points = (TextView) convertView.findViewById(R.id.ld_points);
            holder.points_new = (TextView) convertView.findViewById(R.id.ld_points_new);

			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (item!= null) {
            holder.pos.setText(Integer.toString(item.pos)+".");
			holder.driver.setText(item.driver);
			holder.team.setText(item.team);

            // Points print with no decimals, so a fractional total is rounded to a whole number by
            // String.format.
            holder.points.setText(String.format("%.0f", item.points));

            // The sign is inverted for display: pos 2 with prev_pos 4 gives diff -2 and shows "+2"
            // in green. A drop shows a red "-n", and no change shows a grey dash.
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

            // Only a positive gain is shown. For example, 25 points now against 18 before shows
            // "+7" in green. Zero or a negative difference shows a grey dash.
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
