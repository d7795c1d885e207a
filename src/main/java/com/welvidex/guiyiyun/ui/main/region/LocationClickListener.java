package com.welvidex.guiyiyun.ui.main.region;

import android.view.View;

/**
 * A tap on the location row picks the located city, once it is found.
 */
class LocationClickListener implements View.OnClickListener {
    private final CityListActivity activity;

    LocationClickListener(CityListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.city != null) {
            CitySearchAdapter.choose(activity, activity.city);
        }
    }
}
