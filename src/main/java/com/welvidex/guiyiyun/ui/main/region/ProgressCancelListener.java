/*
 * Stops the city loading when the user cancels the loading dialog, cancelling the activity's
 * running load task and clearing its reference.
 */
package com.welvidex.guiyiyun.ui.main.region;

import android.content.DialogInterface;

/**
 * Backing out of the loading dialog stops loading the cities.
 */
class ProgressCancelListener implements DialogInterface.OnCancelListener {
    private final CityListActivity activity;

    ProgressCancelListener(CityListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.loadTask != null) {
            activity.loadTask.cancel(true);
            // Cleared so a later load can be started.
            activity.loadTask = null;
        }
    }
}
