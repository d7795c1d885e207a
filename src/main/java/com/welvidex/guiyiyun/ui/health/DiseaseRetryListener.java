/*
 * On the load view's retry button, starts a new option load for the activity's type and keeps it
 * in loadTask.
 */
package com.welvidex.guiyiyun.ui.health;

import com.welvidex.widget.LoadView;

/**
 * The picker's retry button loads the choices again.
 */
class DiseaseRetryListener implements LoadView.OnBtnClickListener {
    private final EditDiseaseActivity activity;

    DiseaseRetryListener(EditDiseaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBtnClick() {
        // Skips while a load is still running. LoadDiseasesTask sets loadTask back to null when it
        // finishes.
        if (activity.loadTask == null) {
            activity.loadTask = activity.loadDiseases(activity.type);
        }
    }
}
