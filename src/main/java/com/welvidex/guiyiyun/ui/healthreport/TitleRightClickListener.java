package com.welvidex.guiyiyun.ui.healthreport;

import android.view.View;

import com.welvidex.guiyiyun.ui.common.OnRightClickListener;

/**
 * The title bar's right button loads the report list again.
 */
class TitleRightClickListener implements OnRightClickListener {
    private final ReportActivity activity;

    TitleRightClickListener(ReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRightClick(View view) {
        LoadReportTask.reload(activity);
    }
}
