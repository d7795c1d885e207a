package com.welvidex.guiyiyun.ui.healthreport;

import android.view.View;

import com.welvidex.business.model.HealthReport;
import com.welvidex.guiyiyun.ui.common.LoadViewTask;

import java.util.List;

/**
 * Loads the user's health reports from the server into the list; the load view turns while it
 * runs and shows the error with its retry button when it fails.
 */
class LoadReportTask extends LoadViewTask<List<HealthReport>> {
    private final ReportActivity activity;

    /** Starts a new load unless one is still running. */
    static void reload(ReportActivity activity) {
        if (activity.loadTask == null || activity.loadTask.getStatus() == Status.FINISHED) {
            activity.loadTask = activity.startLoadTask();
        }
    }

    LoadReportTask(ReportActivity activity) {
        super(activity.loadView);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.noDataLayout.setVisibility(View.GONE);
        super.onPreExecute();
    }

    @Override
    protected List<HealthReport> load() throws Exception {
        return activity.getAppClient().getHealthReportList();
    }

    @Override
    protected void show(List<HealthReport> reports) {
        activity.adapter.setReports(reports);
    }
}
