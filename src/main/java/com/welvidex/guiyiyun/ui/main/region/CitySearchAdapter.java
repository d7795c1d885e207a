package com.welvidex.guiyiyun.ui.main.region;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welvidex.business.model.City;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results: the cities of the given list whose name holds the query or whose pinyin starts
 * with it (filter), or the cities a search found (setCities).
 */
class CitySearchAdapter extends CityNameAdapter {
    private final List source;

    CitySearchAdapter(Context context, List cities) {
        super(context, R.layout.common_region_search_item);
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
}
