/*
 * Lets a tap on the hot-city grid choose that city through the shared choose step, which stores
 * the city and closes the picker.
 */
package com.welvidex.guiyiyun.ui.main.region;

import android.view.View;
import android.widget.AdapterView;

import com.welvidex.business.model.City;

/**
 * A tapped hot city is the chosen city.
 */
class GridItemClickListener implements AdapterView.OnItemClickListener {
    private final CityListActivity activity;

    GridItemClickListener(CityListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the City from the grid's adapter at the tapped position.
        CitySearchAdapter.choose(activity, (City) parent.getItemAtPosition(position));
    }
}
