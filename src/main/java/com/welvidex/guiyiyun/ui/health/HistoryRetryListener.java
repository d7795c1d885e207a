/*
 * On the load view's retry button, starts the allergy history load again and keeps the new task in
 * loadTask.
 */
package com.welvidex.guiyiyun.ui.health;

import com.welvidex.widget.LoadView;

/**
 * The allergy history's retry button loads it again.
 */
class HistoryRetryListener implements LoadView.OnBtnClickListener {
    private final AllergyHistoryActivity activity;

    HistoryRetryListener(AllergyHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBtnClick() {
        // A non-null loadTask means a load is still running, so a second tap starts nothing.
        if (activity.loadTask == null) {
            activity.loadTask = activity.startLoad();
        }
    }
}
