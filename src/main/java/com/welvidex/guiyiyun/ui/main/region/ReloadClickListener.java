/*
 * Resets the location row to its locating state and starts locating again; SearchLocateTask later
 * hides the progress and re-enables this button when its lookup ends.
 */
package com.welvidex.guiyiyun.ui.main.region;

import android.view.View;

/**
 * Locates the user again after a failed or finished location.
 */
class ReloadClickListener implements View.OnClickListener {
    private final CityListActivity activity;

    ReloadClickListener(CityListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.locationText.setText("正在定位...");
        activity.locatingProgress.setVisibility(View.VISIBLE);
        activity.reloadButton.setEnabled(false);
        activity.locateSearchTask = null;
        activity.startLocation();
    }
}
