package com.welvidex.guiyiyun.ui.main.region;

import android.os.AsyncTask;

import com.welvidex.business.model.City;

import java.util.List;

/**
 * Loads every city from the server into the list and its cache. A progress dialog shows while
 * there is no cached list to show meanwhile.
 */
class LoadCitiesTask extends AsyncTask<Void, Void, List<City>> {
    private final CityListActivity activity;
    private Exception e;

    LoadCitiesTask(CityListActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        if (activity.cities.isEmpty()) {
            activity.showLoadingProgress();
        }
    }

    @Override
    protected List<City> doInBackground(Void... params) {
        try {
            return activity.getAppClient().getCityList();
        } catch (Exception e) {
            this.e = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<City> result) {
        activity.loadTask = null;
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        if (e != null) {
            activity.toastShortInfo(e.getMessage());
            return;
        }
        activity.cities.clear();
        activity.cities.addAll(result);
        activity.saveCities();
        activity.showCities(activity.cities);
    }
}
