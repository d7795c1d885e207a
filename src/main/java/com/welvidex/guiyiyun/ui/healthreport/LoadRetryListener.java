package com.welvidex.guiyiyun.ui.healthreport;

import com.welvidex.widget.LoadView;

/**
 * The load view's retry button loads the reports again.
 */
class LoadRetryListener implements LoadView.OnBtnClickListener {
    private final ReportActivity activity;

    LoadRetryListener(ReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBtnClick() {
        LoadReportTask.reload(activity);
    }
}
