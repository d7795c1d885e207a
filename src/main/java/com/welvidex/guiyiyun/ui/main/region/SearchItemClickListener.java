/*
 * Chooses the tapped search result as the city, taking it by its list position from the activity's
 * search adapter.
 */
package com.welvidex.guiyiyun.ui.main.region;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tapped search result is the chosen city.
 */
class SearchItemClickListener implements AdapterView.OnItemClickListener {
    private final CityListActivity activity;

    SearchItemClickListener(CityListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The city is looked up in searchAdapter, not through the parent view.
        CitySearchAdapter.choose(activity, activity.searchAdapter.getItem(position));
    }
}
