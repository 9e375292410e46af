/*
 * Builds each tile of a menu as a plain TextView with the item's icon drawn above its centred
 * white text, reusing a recycled tile when the list offers one.
 */
package com.selmera.db.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selmera.R;
import com.selmera.Utils;
import com.selmera.db.MenuItem;

import java.util.ArrayList;

/**
 * One tile per menu item: its icon above its text.
 */
public class MenuAdapter extends ArrayAdapter<MenuItem> {

    public MenuAdapter(Context context, ArrayList<MenuItem> items) {
        // The layout resource id is 0 because getView builds its own views and never inflates one.
        super(context, 0, items);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItem item = getItem(position);
        // The cast holds only because this adapter hands out nothing but TextViews.
        TextView tile = (TextView) convertView;
        if (tile == null) {
            tile = new TextView(getContext());
            tile.setGravity(Gravity.CENTER);
            // Gravity and colour are set only when a tile is created; text and icon are reset on
            // every call, since a recycled tile still shows its previous item.
            tile.setTextColor(getContext().getResources().getColor(R.color.white));
        }
        tile.setText(item.text);
        // The drawable id found for iconName goes in the second, top slot, so the icon sits above
        // the text.
        tile.setCompoundDrawablesWithIntrinsicBounds(0, Utils.getImageID(getContext(), item.iconName), 0, 0);
        return tile;
    }
}
