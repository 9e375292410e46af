/*
 * Shows circuit facts as label and value rows with alternating red backgrounds. Each position's
 * label comes from a string resource looked up by name in titles_circuit, and the value is the
 * list item at the same position.
 */
package com.selmera.db.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selmera.R;
import com.selmera.Utils;

import java.util.ArrayList;

public class CircuitInfoAdapter extends ArrayAdapter<String> {

    static class ViewHolder {
        TextView title;
        TextView text;
    }

    /**
     * Resource names of the row labels in order; the item list must hold at most five values, as a
     * sixth position throws ArrayIndexOutOfBoundsException here.
     */
    private String[] titles_circuit = {"Name_t", "Laps_t", "Length_t", "Distance_t", "LapRecord_t"};
    private LayoutInflater mInflater = null;

    public CircuitInfoAdapter(Context context, int row_layout, ArrayList<String> lines) {
        super(context, row_layout, lines);
        mInflater = LayoutInflater.from(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        if(convertView == null)
        {
            convertView = mInflater.inflate(R.layout.circuit_profile_row, null);

            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.cpr_title);
            viewHolder.text = (TextView) convertView.findViewById(R.id.cpr_text);

            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) convertView.getTag();

        viewHolder.title.setText(Utils.getStringID(convertView.getContext(), titles_circuit[position]));
        viewHolder.text.setText(getItem(position));

        // Even positions use red_alpha225 and odd ones red_dark_alpha225; the color is reset on
        // every bind because rows are recycled.
        if(position % 2 == 0)  convertView.setBackgroundColor(convertView.getResources().getColor(R.color.red_alpha225));
        else  convertView.setBackgroundColor(convertView.getResources().getColor(R.color.red_dark_alpha225));

        return convertView;
    }
}
