/*
 * Binds standings rows from ResultEntry items to result_row, in driver or team mode fixed at
 * construction. Driver mode shows the driver name with the team below it. Any other type shows the
 * team name with both drivers joined by a slash. Points are formatted by
 * Utils.convertPointsToString, and the change in position is shown as one of three arrow images.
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
import com.selmera.db.ResultEntry;

import java.util.ArrayList;

public class ResultsAdapter extends ArrayAdapter<ResultEntry> {
    public static final int RESULTS_DRIVER = 1;
    public static final int RESULTS_TEAM = 2;

	private LayoutInflater mInflater = null;
    /**
     * Compared only against RESULTS_DRIVER, so any other value takes the team branch.
     */
    private int mAdapterType;

	static class ViewHolder {
		TextView name;
		TextView team;
		TextView pos;
		ImageView pos_change;
		TextView points;
		ImageView flag;
	}

	public ResultsAdapter(Context context, int resource, ArrayList<ResultEntry> items, int adapter_type) {
		super(context, resource, items);
		mInflater = LayoutInflater.from(context);
        mAdapterType = adapter_type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		ResultEntry item = getItem(position);

		// Inflation and the findViewById lookups run only for a new row. A reused row takes its
		// holder from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.result_row, null);

			holder = new ViewHolder();
			holder.pos = (TextView) convertView.findViewById(R.id.rs_pos);
			holder.pos_change = (ImageView) convertView.findViewById(R.id.rs_pos_change);
			holder.name = (TextView) convertView.findViewById(R.id.rs_name);
			holder.points = (TextView) convertView.findViewById(R.id.rs_points);
			holder.team = (TextView) convertView.findViewById(R.id.rs_team_name);
			holder.flag = (ImageView) convertView.findViewById(R.id.rs_flag);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (item!= null) {
			holder.pos.setText(Integer.toString(item.pos)+".");
            if (RESULTS_DRIVER == mAdapterType)
                holder.name.setText(item.driver);
            else
                holder.name.setText(item.team);

			holder.points.setText(Utils.convertPointsToString(item.points));
            if (RESULTS_DRIVER == mAdapterType)
                holder.team.setText(item.team);
            else
                holder.team.setText(item.driver+"/"+item.driver2);

			// The flag field already holds an image name and is resolved as it is.
			int id = Utils.getImageID(convertView.getContext(), item.flag);
			holder.flag.setImageResource(id);

            // A pos lower than prev_pos means the entry moved up and picks up_pos.png. A higher
            // pos picks down_pos.png, and an equal one picks same_pos.png.
            int id_pos;
            if (item.pos < item.prev_pos)
                id_pos = Utils.getImageID(convertView.getContext(), "up_pos.png");
            else
                if (item.pos > item.prev_pos)
                    id_pos = Utils.getImageID(convertView.getContext(), "down_pos.png");
                else
                    id_pos = Utils.getImageID(convertView.getContext(), "same_pos.png");
            holder.pos_change.setImageResource(id_pos);
		}

		return convertView;
	}

}
