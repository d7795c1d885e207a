/*
 * Shows one health report in a single load-and-show cycle. onCreate reads the id and makes the
 * first load through onBtnClick, the same method the load view's retry button calls. The anonymous
 * AsyncTask held in loadTask hides the content while the load view spins and fetches the report
 * off the main thread. It then either fills the text fields and reveals the content, or hands the
 * error message to the load view. onDestroy cancels a task still in flight.
 */
package com.welvidex.guiyiyun.ui.healthreport;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvidex.business.model.HealthReport;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.widget.LoadView;

/**
 * One health report (extra "key_id", its id), loaded from the server: title, place and date of the
 * check-up, the results and the doctor's summary.
 */
public class HealthReportDetailActivity extends BaseActivity implements LoadView.OnBtnClickListener {
    private long reportId;
    private LoadView loadView;
    private View contentView;
    private AsyncTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_report_detail_activity);
        // A missing extra gives id 0, which is still sent to the server as is.
        reportId = getIntent().getLongExtra("key_id", 0);
        TitleView titleView = (TitleView) findViewById(R.id.title_bar);
        titleView.showLeftImageTitle("报告详情", new TitleLeftClickListener(this));
        contentView = findViewById(R.id.scroll);
        loadView = (LoadView) findViewById(R.id.loadView);
        loadView.addOnBtnClickListener(this);
        onBtnClick();
    }

    @Override
    public void onBtnClick() {
        // A non-null loadTask means a load is still running, so a repeated tap sends no second
        // request.
        if (loadTask == null) {
            loadTask = new AsyncTask<Void, Void, HealthReport>() {
                // Set on the background thread and read in onPostExecute, which the framework runs
                // on the main thread after doInBackground has returned.
                Exception e;

                @Override
                protected void onPreExecute() {
                    contentView.setVisibility(View.GONE);
                    loadView.startLoad();
                }

                @Override
                protected HealthReport doInBackground(Void... params) {
                    try {
                        return getAppClient().getHealthReportDetail(reportId);
                    } catch (Exception e) {
                        this.e = e;
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(HealthReport report) {
                    // Cleared first, so the retry button can start a load again after either
                    // outcome.
                    loadTask = null;
                    if (e == null) {
                        loadView.completeLoad();
                        showReport(report);
                    } else {
                        // The report is not shown, and the content view stays hidden from
                        // onPreExecute.
                        loadView.setError(e.getMessage());
                    }
                }
            }.execute();
        }
    }

    private void showReport(HealthReport report) {
        ((TextView) findViewById(R.id.txtTitle)).setText(report.getTitle());
        ((TextView) findViewById(R.id.txt_hospital)).setText(report.getHospital());
        ((TextView) findViewById(R.id.txtDate)).setText(report.getCheckDate());
        ((TextView) findViewById(R.id.txt_detail)).setText(report.getResult());
        ((TextView) findViewById(R.id.txt_summry)).setText(report.getSummary());
        contentView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null) {
            // A cancelled AsyncTask does not run onPostExecute, so the task cannot touch the views
            // of the destroyed screen.
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }
}
