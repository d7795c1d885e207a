package com.welvidex.guiyiyun.ui.main.region;

import android.view.View;

/**
 * The back button leaves without choosing a city.
 */
class SearchBackListener implements View.OnClickListener {
    private final CitySearchActivity activity;

    SearchBackListener(CitySearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
