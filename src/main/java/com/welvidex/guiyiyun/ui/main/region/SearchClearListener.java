/*
 * Empties the search box; any text watcher on the box then runs as it would for typed text.
 */
package com.welvidex.guiyiyun.ui.main.region;

import android.view.View;

/**
 * Empties the search box.
 */
class SearchClearListener implements View.OnClickListener {
    private final CitySearchActivity activity;

    SearchClearListener(CitySearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.searchInput.setText("");
    }
}
