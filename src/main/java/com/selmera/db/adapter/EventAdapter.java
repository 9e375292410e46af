/*
 * Lists a session's result rows for one event type given at construction. Grid rows alternate
 * between two layouts on an asphalt background, are disabled, and show short driver names; every
 * other type uses one layout, enabled only for race and qualifying, with the full name.
 * getItemViewType mirrors the layout choice so recycled rows keep the right layout.
 */
package com.selmera.db.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selmera.EventActivity;
import com.selmera.R;
import com.selmera.Utils;
import com.selmera.db.EventEntry;

import java.util.ArrayList;

public class EventAdapter extends ArrayAdapter<EventEntry> {

    private LayoutInflater mInflater = null;
    /**
     * Event type from EventActivity's constants; fixed for the adapter's life, so all rows take
     * the same branch.
     */
    private int event_type;

    public EventAdapter(Context context, int row_layout, int type, ArrayList<EventEntry> lines) {
        super(context, row_layout, lines);
        event_type = type;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Grid rows are not selectable.
     */
    @Override
    public boolean isEnabled(int position) {
        if(event_type == EventActivity.EVENT_GRID)  return false;
        return true;
    }

    /**
     * Types 0 and 1 alternate for the grid, type 2 covers every other event type.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if(event_type != EventActivity.EVENT_GRID)  return 2;
        // Position 0 gives type 0 (event_row_q1), position 1 type 1 (event_row_q2), position 2
        // type 0 again; this must match the inflation test in getView.
        return (position % 2 == 0) ? 0 : 1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A null item leaves a recycled row showing its previous values.
        EventEntry er = getItem(position);
        ViewHolder viewHolder;

        if(convertView == null)
        {
            if(event_type == EventActivity.EVENT_GRID)   {
                if (position % 2 == 0)
                    convertView = mInflater.inflate(R.layout.event_row_q1, null);
                else convertView = mInflater.inflate(R.layout.event_row_q2, null);
                // Set only when inflating; reused grid views keep the background and disabled
                // state.
                convertView.setBackgroundResource(R.drawable.asphalt);
                convertView.setEnabled(false);
            } else  {
                convertView = mInflater.inflate(R.layout.event_row, null);
                // The other layout is enabled only for race and qualifying.
                convertView.setEnabled((event_type == EventActivity.EVENT_RACE || event_type == EventActivity.EVENT_QUALIFYING));
            }

            viewHolder = new ViewHolder();
            viewHolder.position = (TextView) convertView.findViewById(R.id.ev_pos);
            viewHolder.name = (TextView) convertView.findViewById(R.id.ev_name);
            viewHolder.time = (TextView) convertView.findViewById(R.id.ev_time);
            viewHolder.team = (TextView) convertView.findViewById(R.id.ev_team);
            viewHolder.gap = (TextView) convertView.findViewById(R.id.ev_gap);

            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) convertView.getTag();

        if (er != null) {
            // Position 3 shows as "3.".
            viewHolder.position.setText(Integer.toString(er.position) + ".");

            // Grid rows pass the driver through Utils.getShortDriverName; other types show it
            // unchanged.
            if(event_type != EventActivity.EVENT_GRID) viewHolder.name.setText(er.driver);
            else viewHolder.name.setText(Utils.getShortDriverName(er.driver));

            // An empty time becomes "-" except for the grid; a null time is passed through
            // unchanged.
            if(er.time != null && er.time.isEmpty() && event_type != EventActivity.EVENT_GRID) viewHolder.time.setText("-");
            else viewHolder.time.setText(er.time);

            // Gap is set only when the layout has an ev_gap view.
            if(viewHolder.gap != null) viewHolder.gap.setText(er.gap);

            viewHolder.team.setText(er.team);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView position;
        TextView name;
        TextView time;
        TextView team;
        TextView gap;
    }

}
