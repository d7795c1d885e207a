package com.welvidex.guiyiyun.ui.main.region;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvidex.business.model.City;
import com.welvidex.guiyiyun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The hot cities' grid above the city list.
 */
class HotCityAdapter extends BaseAdapter {
    private final CityListActivity activity;
    private List<City> cities = new ArrayList<City>();

    HotCityAdapter(CityListActivity activity) {
        this.activity = activity;
    }

    void setCities(List<City> cities) {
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
            convertView = LayoutInflater.from(activity).inflate(R.layout.common_region_hot_city_item, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getName());
        return convertView;
    }
}
