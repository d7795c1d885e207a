package com.welvidex.guiyiyun.ui.main.region;

import android.os.AsyncTask;
import android.view.View;

import com.welvidex.business.model.City;
import com.welvidex.guiyiyun.R;

import java.util.List;

/**
 * Asks the server for the cities matching the query (name or pinyin) and shows them as the search
 * results, unless the search box no longer holds owner, the text this search was started for.
 */
class SearchTask extends AsyncTask<Void, Void, List<City>> {
    private final CityListActivity activity;
    private final String query;
    private final String owner;
    private Exception e;

    SearchTask(CityListActivity activity, String query, String owner) {
        this.activity = activity;
        this.query = query;
        this.owner = owner;
    }

    @Override
    protected List<City> doInBackground(Void... params) {
        try {
            return activity.getAppClient().searchCity(query);
        } catch (Exception e) {
            this.e = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<City> result) {
        if (!owner.equals(activity.searchInput.getText().toString())) {
            return;
        }
        activity.searchTask = null;
        if (e != null) {
            activity.toastShortInfo(e.getMessage());
            return;
        }
        activity.searchAdapter.setCities(result);
        activity.findViewById(R.id.empty_layout).setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
