/*
 * Lists circuits from calendar entries, showing the event place, its name and the country flag
 * drawable resolved from the flag name.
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

public class ListCircuitAdapter  extends ArrayAdapter<CalendarEntry> {
    private LayoutInflater mInflater = null;

    public ListCircuitAdapter(Context context, int row_layout, ArrayList<CalendarEntry> lines) {
        super(context, row_layout, lines);
        mInflater = LayoutInflater.from(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem returns the entry at this position in the list given to the constructor.
        CalendarEntry cr = getItem(position);
        ViewHolder viewHolder;

        if(convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            // Inflating against parent with attachToRoot false applies the row's layout parameters
            // without adding it; the list adds it.
            convertView = inflater.inflate(R.layout.list_circuit_row, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.country = (TextView) convertView.findViewById(R.id.lcr_country);
            viewHolder.name = (TextView) convertView.findViewById(R.id.lcr_circuit_name);
            viewHolder.flag = (ImageView) convertView.findViewById(R.id.lcr_flag);

            // Child views are cached in the tag so recycled rows skip findViewById.
            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) convertView.getTag();

        // A null entry leaves a recycled row with its previous texts and flag.
        if (cr != null) {
            viewHolder.country.setText(cr.place);
            viewHolder.name.setText(cr.name);

            // The drawable id is looked up by name on each bind.
            int id = Utils.getImageID(convertView.getContext(), cr.country_flag);
            viewHolder.flag.setImageResource(id);
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView country;
        TextView name;
        ImageView flag;
    }
}
