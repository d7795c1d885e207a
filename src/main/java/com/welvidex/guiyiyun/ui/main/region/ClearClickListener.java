package com.welvidex.guiyiyun.ui.main.region;

import android.view.View;

/**
 * Empties the search box, which brings the city list back.
 */
class ClearClickListener implements View.OnClickListener {
    private final CityListActivity activity;

    ClearClickListener(CityListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.searchInput.setText("");
    }
}
