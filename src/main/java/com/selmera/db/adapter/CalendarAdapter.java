/*
 * Shows calendar events in a list, choosing a larger row layout with an extra winner field for
 * events whose winner is set. getItemViewType reports the same split as 0 or 1, so the list only
 * hands getView a recycled row of the matching layout; getView then fills date, time, place, name
 * and the flag image looked up by resource name.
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
import com.selmera.db.CalendarEntry;

import java.util.ArrayList;

public class CalendarAdapter extends ArrayAdapter<CalendarEntry> {

    private LayoutInflater mInflater = null;

    public CalendarAdapter(Context context, int row_layout, ArrayList<CalendarEntry> lines) {
        super(context, row_layout, lines);
        mInflater = LayoutInflater.from(context);
    }

    @Override public int getViewTypeCount() {
        return 2;
    }

    /**
     * Must match the layout choice in getView: type 0 uses calendar_row, type 1
     * calendar_row_large; changing one without the other would recycle rows with the wrong views.
     */
    @Override public int getItemViewType(int position) {
        CalendarEntry cr = getItem(position);

        return (cr.winner == null) ? 0 : 1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CalendarEntry cr = getItem(position);
        ViewHolder viewHolder;

        if(convertView == null)
        {
            if(cr.winner == null)
                convertView = mInflater.inflate(R.layout.calendar_row, null);
            else
                convertView = mInflater.inflate(R.layout.calendar_row_large, null);

            viewHolder = new ViewHolder();
            viewHolder.date = (TextView) convertView.findViewById(R.id.ce_date);
            viewHolder.time = (TextView) convertView.findViewById(R.id.ce_time);
            viewHolder.place = (TextView) convertView.findViewById(R.id.ce_place);
            viewHolder.name = (TextView) convertView.findViewById(R.id.ce_name);
            viewHolder.flag = (ImageView) convertView.findViewById(R.id.ce_flag);

            // Only the large layout has the winner view, so the holder keeps null for small rows.
            if(cr.winner == null)
                viewHolder.winner = null;
            else
                viewHolder.winner = (TextView) convertView.findViewById(R.id.ce_winner);

            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) convertView.getTag();

        if (cr != null) {
            viewHolder.date.setText(Utils.getShortDate(cr.date));
            viewHolder.time.setText(Utils.getShortTime(cr.date));
            viewHolder.place.setText(cr.place);
            viewHolder.name.setText(cr.name);

            // The flag is resolved from its name to a drawable resource id at bind time.
            int id = Utils.getImageID(convertView.getContext(), cr.country_flag);
            viewHolder.flag.setImageResource(id);

            // A winner is written only when the holder has a winner view, which only large rows
            // have.
            if(cr.winner != null  &&  viewHolder.winner != null)
                viewHolder.winner.setText(cr.winner);
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView date;
        TextView time;
        TextView place;
        TextView name;
        ImageView flag;
        TextView winner;
    }

}
