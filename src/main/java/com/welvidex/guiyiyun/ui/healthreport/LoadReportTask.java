package com.welvidex.guiyiyun.ui.healthreport;

import android.os.AsyncTask;
import android.view.View;

import com.welvidex.business.model.HealthReport;

import java.util.List;

/**
 * Loads the user's health reports from the server into the list; the load view turns while it
 * runs and shows the error with its retry button when it fails.
 */
class LoadReportTask extends AsyncTask<Void, Void, List<HealthReport>> {
    private final ReportActivity activity;
    private Exception e;

    /** Starts a new load unless one is still running. */
    static void reload(ReportActivity activity) {
        if (activity.loadTask == null || activity.loadTask.getStatus() == Status.FINISHED) {
            activity.loadTask = activity.startLoadTask();
        }
    }

    LoadReportTask(ReportActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.noDataLayout.setVisibility(View.GONE);
        activity.loadView.startLoad();
    }

    @Override
    protected List<HealthReport> doInBackground(Void... params) {
        try {
            return activity.getAppClient().getHealthReportList();
        } catch (Exception e) {
            this.e = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<HealthReport> reports) {
        if (e == null) {
            activity.loadView.completeLoad();
            activity.adapter.setReports(reports);
        } else {
            activity.loadView.setError(e.getMessage());
        }
    }
}
