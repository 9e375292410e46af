/*
 * Renders one row per past race from PrevRaceEntry items, showing the place, a short date and a
 * large flag. Below these come three result lines, plus a fourth line filled from a fourth entry
 * when one exists. Rows are inflated against the parent without being attached, and their child
 * views are cached in a ViewHolder on the view tag. Flag names become drawable IDs through
 * Utils.getImageID, and Utils.getBigFlagName chooses the name used for the race flag.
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
import com.selmera.db.PrevRaceEntry;
import com.selmera.db.ResultEntry;

import java.util.ArrayList;

public class PrevRacesAdapter extends ArrayAdapter<PrevRaceEntry>  {

	private LayoutInflater mInflater = null;

    /**
     * One group of flag, name and time views for each of the four result lines, plus the race
     * header views.
     */
    static class ViewHolder {
        TextView country;
        TextView date;
        ImageView flag;
        TextView driver1;
        TextView time1;
        ImageView flag1;
        TextView driver2;
        TextView time2;
        ImageView flag2;
        TextView driver3;
        TextView time3;
        ImageView flag3;
        TextView driver_fl;
        TextView time_fl;
        ImageView flag4;
    }
	
	public PrevRacesAdapter(Context context, int resource, ArrayList<PrevRaceEntry> items ) {
		super(context, resource, items);
        mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
		PrevRaceEntry item = getItem(position);

		if (convertView == null) {
            // Passing the parent with attachToRoot false lets the row take its layout parameters
            // from the list without being added to it. The list adds the row itself.
            LayoutInflater vi = LayoutInflater.from(parent.getContext());
            convertView = vi.inflate(R.layout.prev_race_row, parent, false);

            holder = new ViewHolder();
            holder.country = (TextView) convertView.findViewById(R.id.pre_lr_place);
            holder.date = (TextView) convertView.findViewById(R.id.pre_lr_date);
            holder.flag = (ImageView) convertView.findViewById(R.id.pre_lr_flag);
            // The four result lines map to the pre_p1 to pre_p4 views: suffix _2 is the flag, _3
            // the name and _4 the second text.
            holder.flag1 = (ImageView) convertView.findViewById(R.id.pre_p1_2);
            holder.driver1 = (TextView) convertView.findViewById(R.id.pre_p1_3);
            holder.time1 = (TextView) convertView.findViewById(R.id.pre_p1_4);
            holder.flag2 = (ImageView) convertView.findViewById(R.id.pre_p2_2);
            holder.driver2 = (TextView) convertView.findViewById(R.id.pre_p2_3);
            holder.time2 = (TextView) convertView.findViewById(R.id.pre_p2_4);
            holder.flag3 = (ImageView) convertView.findViewById(R.id.pre_p3_2);
            holder.driver3 = (TextView) convertView.findViewById(R.id.pre_p3_3);
            holder.time3 = (TextView) convertView.findViewById(R.id.pre_p3_4);
            holder.flag4 = (ImageView) convertView.findViewById(R.id.pre_p4_2);
            holder.driver_fl = (TextView) convertView.findViewById(R.id.pre_p4_3);
            holder.time_fl = (TextView) convertView.findViewById(R.id.pre_p4_4);

            convertView.setTag(holder);
		}
        else {
            holder = (ViewHolder) convertView.getTag();
        }
		if (item!= null) {
			holder.country.setText(item.place);
			// The date is shortened by Utils.getShortDate before display, and the flag name is
			// passed through Utils.getBigFlagName before its ID is resolved.
			holder.date.setText(Utils.getShortDate(item.date));
			int id = Utils.getImageID(convertView.getContext(), Utils.getBigFlagName(item.flag));
			holder.flag.setImageResource(id);

            // The three result lines are filled only when at least three entries exist. A null
            // list, or one with two or fewer entries, clears every result field, so a recycled row
            // does not keep another race's results.
            if (item.drivers != null && item.drivers.size()>2) {
                ResultEntry res = item.drivers.get(0);
                holder.driver1.setText(res.driver);
                // The second text on each line comes from the entry's driver2 field.
                holder.time1.setText(res.driver2);
                // The entry's flag field is used directly as an image name.
                id = Utils.getImageID(convertView.getContext(), res.flag);
                holder.flag1.setImageResource(id);

                res = item.drivers.get(1);
                holder.driver2.setText(res.driver);
                holder.time2.setText(res.driver2);
                id = Utils.getImageID(convertView.getContext(), res.flag);
                holder.flag2.setImageResource(id);

                res = item.drivers.get(2);
                holder.driver3.setText(res.driver);
                holder.time3.setText(res.driver2);
                id = Utils.getImageID(convertView.getContext(), res.flag);
                holder.flag3.setImageResource(id);

                // A fourth entry fills the last line. Without one, that line shows "n/a" and "-"
                // and its flag is cleared.
                if (item.drivers.size()>3) {
                    res = item.drivers.get(3);

                    holder.driver_fl.setText(res.driver);
                    holder.time_fl.setText(res.driver2);
                    // An empty flag name clears the image with resource 0 instead of looking up an
                    // ID.
                    if (res.flag.equals(""))
                        holder.flag4.setImageResource(0);
                    else {
                    id = Utils.getImageID(convertView.getContext(), res.flag);
                    holder.flag4.setImageResource(id);
                    }
                } else {
                    holder.driver_fl.setText("n/a");
                    holder.time_fl.setText("-");
                    holder.flag4.setImageResource(0);
                }
            }  else {
                holder.driver1.setText("");
                holder.time1.setText("");
                holder.flag1.setImageResource(0);
                holder.driver2.setText("");
                holder.time2.setText("");
                holder.flag2.setImageResource(0);
                holder.driver3.setText("");
                holder.time3.setText("");
                holder.flag3.setImageResource(0);
                holder.driver_fl.setText("");
                holder.time_fl.setText("");
                holder.flag4.setImageResource(0);
            }
		}

		return convertView;
	}
}
