/*
 * On the load view's retry button, reloads the histories of the activity's type and keeps the new
 * task in loadTask.
 */
package com.welvidex.guiyiyun.ui.health;

import com.welvidex.widget.LoadView;

/**
 * The history list's retry button loads the histories again.
 */
class LoadBtnListener implements LoadView.OnBtnClickListener {
    private final MedicalHistoryActivity activity;

    LoadBtnListener(MedicalHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBtnClick() {
        // HistoryLoadTask clears loadTask when it finishes, so a non-null value means a load is
        // still running and the tap is ignored.
        if (activity.loadTask == null) {
            activity.loadTask = activity.loadData(activity.type);
        }
    }
}
