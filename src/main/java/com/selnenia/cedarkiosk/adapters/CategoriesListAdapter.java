package com.selnenia.cedarkiosk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selnenia.cedarkiosk.R;
import com.selnenia.cedarkiosk.data.entities.Category;

import java.util.List;

/**
 * The category panel's list: each category's name in a row (categories_list_item).
 */
public class CategoriesListAdapter extends ArrayAdapter<Category> {

    public CategoriesListAdapter(Context context, List<Category> categories) {
        // Resource id 0 is never read, because getView inflates its own layout.
        super(context, 0, categories);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.categories_list_item, parent, false);
        }
        // The row is a single TextView.
        ((TextView) convertView).setText(getItem(position).getName());
        return convertView;
    }
}
