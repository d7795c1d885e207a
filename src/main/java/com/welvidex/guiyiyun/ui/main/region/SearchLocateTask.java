package com.welvidex.guiyiyun.ui.main.region;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.welvidex.business.model.City;

import java.util.List;

/**
 * Finds the located city among the server's cities (by its name without the "市" suffix; when it
 * is not there, by lastCity) and shows it in the location row, where a tap picks it. City names
 * are unique, so the province is not needed.
 */
class SearchLocateTask extends AsyncTask<Void, Void, City> {
    private final CityListActivity activity;
    private final String city;
    private final String lastCity;

    SearchLocateTask(CityListActivity activity, String province, String city, String lastCity) {
        this.activity = activity;
        this.city = city;
        this.lastCity = lastCity;
    }

    private City find(String name) throws Exception {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String key = name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
        List<City> found = activity.getAppClient().searchCity(key);
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    protected City doInBackground(Void... params) {
        try {
            City found = find(city);
            return found != null ? found : find(lastCity);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(City found) {
        activity.locatingProgress.setVisibility(View.GONE);
        activity.reloadButton.setEnabled(true);
        activity.city = found;
        activity.locationText.setText(found != null ? found.getName() : "定位失败");
    }
}
