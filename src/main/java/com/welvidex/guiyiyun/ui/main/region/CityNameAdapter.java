/*
 * Base for the city lists that show names only. setCities swaps in a new list and redraws it, and
 * the root view of each row's inflated layout is the TextView that holds the name.
 */
package com.welvidex.guiyiyun.ui.main.region;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvidex.business.model.City;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of cities shown by name, one row (a text view of the given layout) a city.
 */
class CityNameAdapter extends BaseAdapter {
    private final Context context;
    private final int layout;
    /**
     * Starts empty, so the list can be shown before any cities are set.
     */
    private List<City> cities = new ArrayList<City>();

    CityNameAdapter(Context context, int layout) {
        this.context = context;
        this.layout = layout;
    }

    void setCities(List<City> cities) {
        // Keeps the caller's list itself rather than a copy, so the list must not be null.
        this.cities = cities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public City getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getName());
        return convertView;
    }
}
