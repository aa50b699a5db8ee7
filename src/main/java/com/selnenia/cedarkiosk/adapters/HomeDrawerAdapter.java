package com.selnenia.cedarkiosk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selnenia.cedarkiosk.R;

import java.util.List;

/**
 * The drawer's entries: each MenuItem as a row (home_drawer_item) with its icon and title.
 */
public class HomeDrawerAdapter extends ArrayAdapter<MenuItem> {

    public HomeDrawerAdapter(Context context, List<MenuItem> items) {
        // Resource id 0 is never read, because getView inflates its own layout.
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.home_drawer_item, parent, false);
        }
        // The row is a single TextView showing the icon on its left.
        MenuItem item = getItem(position);
        TextView row = (TextView) convertView;
        row.setText(item.getTitle());
        row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
        return convertView;
    }
}
