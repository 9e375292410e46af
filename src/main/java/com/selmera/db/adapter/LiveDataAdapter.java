/*
 * Binds LiveDataEntry items to rows of the live_entry_row layout, with one row per entry. getView
 * inflates a row only when no recycled view is passed in. It caches the row's child views in a
 * ViewHolder stored as the view's tag, then fills every field from the entry at that position.
 * Tyre codes become image names through getTyresImageName, and Utils.getImageID turns those names
 * into drawable IDs.
 */
package com.selmera.db.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmera.R;
import com.selmera.Utils;
import com.selmera.db.LiveDataEntry;

import java.util.ArrayList;

public class LiveDataAdapter extends ArrayAdapter<LiveDataEntry> {
	/**
	 * Created once in the constructor from the adapter's context and reused for every row that has
	 * to be inflated.
	 */
	private LayoutInflater mInflater = null;

	/**
	 * Holds the row's child views so a recycled row does not have to look them up again.
	 */
	private static class ViewHolder {
		TextView laptime;
		TextView interval;
		TextView tyres_age;
		TextView driver;
		TextView team;
		TextView pos_change;
		TextView pos;
		TextView pit;
		ImageView tyre;
	}

	public LiveDataAdapter(Context context, int resource, ArrayList<LiveDataEntry> items ) {
		super(context, resource, items);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LiveDataEntry item = getItem(position);

		// A null convertView means no recycled row is available, so the holder is built once here
		// and attached as the tag. Later calls that reuse this row read the holder back and skip
		// the findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.live_entry_row, null);

			holder = new ViewHolder();
			holder.pos = (TextView) convertView.findViewById(R.id.le_pos);
			holder.pos_change = (TextView) convertView.findViewById(R.id.le_pos_change);
			holder.driver = (TextView) convertView.findViewById(R.id.le_name);
			holder.team = (TextView) convertView.findViewById(R.id.le_team);
			holder.laptime = (TextView) convertView.findViewById(R.id.le_time);
			holder.interval = (TextView) convertView.findViewById(R.id.le_interval);
			holder.pit = (TextView) convertView.findViewById(R.id.le_pit);
			holder.tyre = (ImageView) convertView.findViewById(R.id.le_tyre);
			holder.tyres_age = (TextView) convertView.findViewById(R.id.le_tyres_age);

			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every field is written again on each call, because a recycled row still shows the values
		// of the entry it displayed before.
		if (item!= null) {
			holder.pos.setText(Integer.toString(item.position)+".");
			// Both branches set a colour, so a recycled row that showed the fastest driver in
			// green is reset to white.
			if (item.fastest_driver)
				holder.driver.setTextColor(getContext().getResources().getColor(R.color.green));
			else
				holder.driver.setTextColor(getContext().getResources().getColor(R.color.white));
			holder.driver.setText(item.driver);
			holder.team.setText(item.team);
			// A blank or whitespace-only time1 shows "-" instead of an empty cell.
			if (item.time1.trim().equals("")) holder.laptime.setText("-");
			else holder.laptime.setText(item.time1);
			// The first row shows no interval. Other rows prefix the gap with "+", so a time2 of
			// "1.234" appears as "+1.234", and a blank time2 shows "-".
			if (position == 0) holder.interval.setText("");
			else if (item.time2.trim().equals("")) holder.interval.setText("-");
			else holder.interval.setText("+"+item.time2);
			holder.pit.setText(Integer.toString(item.pit));

			int id = Utils.getImageID(convertView.getContext(), getTyresImageName(item.tyres));
			holder.tyre.setImageResource(id);

            // A lower position number means places gained. Position 3 with prev_pos 5 gives diff
            // -2 and shows "+2" in green. Position 5 with prev_pos 3 gives diff 2 and shows "-2"
            // in red. An unchanged position shows a grey dash.
            int diff = item.position - item.prev_pos;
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
			holder.tyres_age.setText(String.valueOf(item.tyres_age));
		}

		return convertView;
	}

	private String getTyresImageName(String tyres) {
		if ("S".equals(tyres)) return "tyre_dry_soft19.png";
		else if ("M".equals(tyres)) return "tyre_dry_medium19.png";
		else if ("H".equals(tyres)) return "tyre_dry_hard19.png";
		else if ("I".equals(tyres)) return "tyre_intermediate_i_t_72.png";
		else if ("W".equals(tyres)) return "tyre_wet_w_t_72.png";
		else return "tyre_dry_s_t_72.png";

	}
}
