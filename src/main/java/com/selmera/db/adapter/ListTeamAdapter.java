/*
 * Lists teams with both drivers' names and pictures and the team logo, caching each row's five
 * views in a ViewHolder. Pictures and logo are set through Utils.setImage; driver pictures pass
 * dummy_driver.png, while the logo passes null and 5000L as extra arguments.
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
import com.selmera.db.TeamEntry;

import java.util.ArrayList;

public class ListTeamAdapter  extends ArrayAdapter<TeamEntry> {
    static class ViewHolder {
        TextView driver1;
        ImageView picture1;
        TextView driver2;
        ImageView picture2;
        ImageView logo;
    }

    private LayoutInflater mInflater = null;

    public ListTeamAdapter(Context context, int row_layout, ArrayList<TeamEntry> lines) {
        super(context, row_layout, lines);
        mInflater = LayoutInflater.from(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // team must not be null, as its fields are read directly below.
        TeamEntry team = getItem(position);
        ViewHolder viewHolder;

        if(convertView == null)
        {
            // Inflated with no parent, so the root layout parameters from the row XML are not
            // applied.
            convertView = mInflater.inflate(R.layout.list_team_row, null);

            viewHolder = new ViewHolder();
            viewHolder.driver1 = (TextView) convertView.findViewById(R.id.ltr_driver1_name);
            viewHolder.picture1 = (ImageView) convertView.findViewById(R.id.ltr_driver1_image);
            viewHolder.driver2 = (TextView) convertView.findViewById(R.id.ltr_driver2_name);
            viewHolder.picture2 = (ImageView) convertView.findViewById(R.id.ltr_driver2_image);
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.ltr_logo);

            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) convertView.getTag();

        // Every view is written on each bind rather than only when inflating, since rows are
        // recycled across teams.
        viewHolder.driver1.setText(team.driver1);
        Utils.setImage(convertView.getContext(), viewHolder.picture1, team.driver1_pic, "dummy_driver.png");

        viewHolder.driver2.setText(team.driver2);
        Utils.setImage(convertView.getContext(), viewHolder.picture2, team.driver2_pic, "dummy_driver.png");

        // The logo uses the five-argument setImage, with null in place of dummy_driver.png and
        // 5000L as the fifth argument.
        Utils.setImage(convertView.getContext(), viewHolder.logo, team.logo, null, 5000L);

        return convertView;
    }
}
