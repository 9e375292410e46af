/*
 * Lists drivers with name, team, picture, flag and up to six title stars. Each row's views,
 * including the six star images, are cached in a ViewHolder; binding passes the picture name and
 * dummy_driver.png to Utils.setImage and toggles star visibility so a recycled row never keeps
 * stars from another driver.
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
import com.selmera.db.DriverEntry;

import java.util.ArrayList;

public class ListDriverAdapter extends ArrayAdapter<DriverEntry>{

    static class ViewHolder {
        TextView name;
        TextView team;
        ImageView picture;
        ImageView flag;
        /**
         * One slot per star, sized by MAX_NUM_STARS; a static nested class may read the outer
         * class's private constant.
         */
        ImageView stars[] = new ImageView[MAX_NUM_STARS];
    }

    private LayoutInflater mInflater = null;
    /**
     * Number of star views in list_driver_row; the bind loops and the stars array both use it, so
     * it must match the ldr_star ids filled in getView.
     */
    private static final int MAX_NUM_STARS = 6;

    public ListDriverAdapter(Context context, int row_layout, ArrayList<DriverEntry> lines) {
        super(context, row_layout, lines);
        mInflater = LayoutInflater.from(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        DriverEntry dr = getItem(position);
        ViewHolder viewHolder;

        if(convertView == null)
        {
            convertView = mInflater.inflate(R.layout.list_driver_row, null);

            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.ldr_name);
            viewHolder.team = (TextView) convertView.findViewById(R.id.ldr_team);
            viewHolder.picture = (ImageView) convertView.findViewById(R.id.ldr_image);
            viewHolder.flag = (ImageView) convertView.findViewById(R.id.ldr_flag);

            viewHolder.stars[0] = (ImageView) convertView.findViewById(R.id.ldr_star1);
            viewHolder.stars[1] = (ImageView) convertView.findViewById(R.id.ldr_star2);
            viewHolder.stars[2] = (ImageView) convertView.findViewById(R.id.ldr_star3);
            viewHolder.stars[3] = (ImageView) convertView.findViewById(R.id.ldr_star4);
            viewHolder.stars[4] = (ImageView) convertView.findViewById(R.id.ldr_star5);
            viewHolder.stars[5] = (ImageView) convertView.findViewById(R.id.ldr_star6);

            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) convertView.getTag();

        viewHolder.name.setText(dr.driver);
        viewHolder.team.setText(dr.team);

        Utils.setImage(convertView.getContext(), viewHolder.picture, dr.picture, "dummy_driver.png");
        int id = Utils.getImageID(convertView.getContext(), dr.flag);
        // The flag drawable id is resolved by name each bind.
        viewHolder.flag.setImageResource(id);

        // one visible star per title, remaining stars hidden
        int i = 0;
        // Titles beyond six show six stars; with 2 titles, stars 0 and 1 become visible and the
        // second loop, starting where this one stopped, hides 2 to 5. Zero or negative titles hide
        // all.
        for(; i < dr.titles && i < MAX_NUM_STARS; i++)
            viewHolder.stars[i].setVisibility(View.VISIBLE);

        for(; i < MAX_NUM_STARS; i++)
            viewHolder.stars[i].setVisibility(View.INVISIBLE);

        return convertView;
    }
}
