/*
 * Backs the tile-size spinner from a list of maps. getCount and getItem read the list directly and
 * the row id is the position. The closed view and the dropdown rows both come from getNameView,
 * each with its own framework layout.
 */
package com.dradato.tzfe.cmon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * A spinner over maps holding "code" and "name": it shows the name, and getItem returns the map.
 */
public class CustomSpinnerAdapter extends BaseAdapter {

    private final Context context;
    private final List<Map<String, String>> items;

    public CustomSpinnerAdapter(Context context, List<Map<String, String>> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Map<String, String> getItem(int position) {
        // Returns the whole map, which MainActivity casts to read the "code" entry.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getNameView(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getNameView(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    /**
     * Inflates only when no recycled view is offered, then sets the name text; the cast holds
     * because both framework spinner layouts are a single TextView.
     */
    private View getNameView(int layout, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        ((TextView) convertView).setText(items.get(position).get("name"));
        return convertView;
    }
}
