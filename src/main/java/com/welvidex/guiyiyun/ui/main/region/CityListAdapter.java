/*
 * Turns the ordered city list into rows for the city picker. At construction it also builds the
 * activity's letter index once, and getView reads that index to decide where the letter headers
 * go.
 */
package com.welvidex.guiyiyun.ui.main.region;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvidex.business.model.City;
import com.welvidex.guiyiyun.R;

import java.util.List;

/**
 * All cities (ordered by pinyin), each letter's first city under a letter header. Fills the
 * activity's letters (each row's index letter) and indexMap (letter to the row of its first city),
 * which the letter bar uses.
 */
class CityListAdapter extends BaseAdapter {
    private final CityListActivity activity;
    private final Context context;
    private final List data;

    CityListAdapter(CityListActivity activity, Context context, List data) {
        this.activity = activity;
        this.context = context;
        this.data = data;
        // Rebuilt whole each time an adapter is made, so letters always has exactly one entry per
        // row.
        activity.letters = new String[data.size()];
        activity.indexMap.clear();
        for (int i = 0; i < data.size(); i++) {
            String pinyin = ((City) data.get(i)).getPinyin();
            // The index letter is the pinyin's first letter in upper case, so "beijing" gives "B";
            // an empty pinyin gives "#".
            activity.letters[i] = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
            // Only the first row of each letter is kept: with B at rows 3, 4 and 5, indexMap maps
            // B to 3.
            if (!activity.indexMap.containsKey(activity.letters[i])) {
                activity.indexMap.put(activity.letters[i], i);
            }
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public City getItem(int position) {
        return (City) data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.common_region_city_item, parent, false);
        }
        TextView letter = (TextView) convertView.findViewById(R.id.txtLetter);
        String current = activity.letters[position];
        // A header appears where the letter differs from the row above, so rows with letters B, B,
        // C show it on the first and the third.
        boolean first = position == 0 || !current.equals(activity.letters[position - 1]);
        letter.setVisibility(first ? View.VISIBLE : View.GONE);
        letter.setText(current);
        ((TextView) convertView.findViewById(R.id.txtCity)).setText(getItem(position).getName());
        return convertView;
    }
}
