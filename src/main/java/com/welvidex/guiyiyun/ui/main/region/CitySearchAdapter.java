package com.welvidex.guiyiyun.ui.main.region;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvidex.business.model.City;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results: the cities of the given list whose name holds the query or whose pinyin starts
 * with it (filter), or the cities a search found (setCities).
 */
class CitySearchAdapter extends BaseAdapter {
    private final Context context;
    private final List source;
    private List<City> shown = new ArrayList<City>();

    CitySearchAdapter(Context context, List cities) {
        this.context = context;
        this.source = cities;
    }

    /**
     * Keeps the chosen city as the user's city and closes the picker with RESULT_OK and the
     * city's name (extra "city").
     */
    static void choose(BaseActivity activity, City city) {
        activity.getLoginInfo().setCity(city);
        activity.getLoginInfo().save();
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("city", city.getName()));
        activity.finish();
    }

    /** Shows the cities of the list that match the query; returns how many. */
    int filter(String query) {
        String key = query.trim().toLowerCase();
        List<City> result = new ArrayList<City>();
        for (Object o : source) {
            City city = (City) o;
            if (key.length() > 0 && (city.getName().contains(key) || city.getPinyin().startsWith(key))) {
                result.add(city);
            }
        }
        setCities(result);
        return result.size();
    }

    void setCities(List<City> cities) {
        shown = cities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public City getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.common_region_search_item, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getName());
        return convertView;
    }
}
