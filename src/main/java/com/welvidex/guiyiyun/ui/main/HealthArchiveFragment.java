/*
 * Builds the health-archive page. onCreateView fills the user section from the saved login info,
 * wires the personal-file and measurement entries to their screens, and starts a ReportLoadTask.
 * That task fetches the latest measurement and the report list in one background pass, keeping the
 * measurement in a field until show draws both. loadTask holds the running task, so load starts at
 * most one at a time; the load view's retry button calls load again, and onDestroyView cancels a
 * task still in flight.
 */
package com.welvidex.guiyiyun.ui.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidex.appclient.app.UserInfo;
import com.welvidex.business.model.HealthReport;
import com.welvidex.data.model.HealthRecord;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseFragment;
import com.welvidex.guiyiyun.ui.common.ClickListener;
import com.welvidex.guiyiyun.ui.common.LoadViewTask;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.guiyiyun.ui.health.HealthMeasureActivity;
import com.welvidex.guiyiyun.ui.health.UserArchivesActivity;
import com.welvidex.guiyiyun.ui.healthreport.HealthReportDetailActivity;
import com.welvidex.widget.LoadView;

import java.util.List;

/**
 * The user's health archive, the way into his health screens: who he is (name, gender, age, height, weight) with the
 * way into his personal file (histories, allergies, habits), his latest measurement (opening the self-monitoring
 * home), and his check-up reports from the server, newest first, each opening its report. The title comes from the "title" argument; the title bar's back
 * button closes the hosting screen.
 */
public class HealthArchiveFragment extends BaseFragment {
    private LoadView loadView;
    private TextView measureText;
    private LinearLayout reportLayout;
    private View noReportText;
    private AsyncTask loadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_health_archive_fragment, container, false);
        // Arguments are optional; with none, or with no title in them, the fixed title is used.
        String title = getArguments() == null ? null : getArguments().getString("title");
        ((TitleView) view.findViewById(R.id.title_bar)).showLeftImageTitle(title == null ? "健康档案" : title,
                new ClickListener() {
                    @Override
                    public void onClick() {
                        getActivity().finish();
                    }
                });
        UserInfo user = getLoginInfo().getUserInfo();
        // With no user info the user fields keep what the layout gives them. A negative age shows
        // as empty text, and height and weight are shown as given with their units.
        if (user != null) {
            ((TextView) view.findViewById(R.id.txt_name)).setText(user.getName());
            ((TextView) view.findViewById(R.id.txt_gender)).setText(user.getSex() ? "男" : "女");
            ((TextView) view.findViewById(R.id.txt_age)).setText(user.getAge() < 0 ? "" : user.getAge() + "岁");
            ((TextView) view.findViewById(R.id.txt_height)).setText(user.getHeight() + "厘米");
            ((TextView) view.findViewById(R.id.txt_weight)).setText(user.getWeight() + "公斤");
        }
        view.findViewById(R.id.txt_personal_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), UserArchivesActivity.class));
            }
        });
        loadView = (LoadView) view.findViewById(R.id.loadView);
        measureText = (TextView) view.findViewById(R.id.txtBP);
        measureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), HealthMeasureActivity.class));
            }
        });
        reportLayout = (LinearLayout) view.findViewById(R.id.reportLL);
        noReportText = view.findViewById(R.id.noDataLL);
        loadView.addOnBtnClickListener(new LoadView.OnBtnClickListener() {
            @Override
            public void onBtnClick() {
                load();
            }
        });
        load();
        return view;
    }

    private void load() {
        // Does nothing while a task runs, so repeated retry taps send only one request at a time.
        if (loadTask == null) {
            loadTask = new ReportLoadTask().execute();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling keeps onPostExecute from adding rows to views that are gone. Clearing the
        // field lets load run again when a new view is created.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    private void showMeasure(List<HealthRecord> latest) {
        // The first element is taken as the latest measurement; an empty list shows the no-record
        // text.
        if (latest.isEmpty()) {
            measureText.setText("暂无测量记录");
        } else {
            HealthRecord record = latest.get(0);
            // With pressures 120 and 80 and a rate of 72, the text reads the time, then 血压 120/80
            // mmHg 心率 72 次/分.
            measureText.setText(record.getMeasureTime() + "  血压 " + record.getHighPressure() + "/"
                    + record.getLowPressure() + " mmHg  心率 " + record.getHeartRate() + " 次/分");
        }
    }

    private void showReports(List<HealthReport> reports) {
        // Removes the rows of the previous load first, so a reload does not append duplicates.
        reportLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Rows are added in the list's order. Because report is final, each row's click listener
        // opens its own report by id.
        for (final HealthReport report : reports) {
            View row = inflater.inflate(R.layout.health_report_item, reportLayout, false);
            ((TextView) row.findViewById(R.id.txtTitle)).setText(report.getTitle());
            ((TextView) row.findViewById(R.id.txtDate)).setText(report.getCheckDate());
            ((TextView) row.findViewById(R.id.txt_hospital)).setText(report.getHospital());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), HealthReportDetailActivity.class)
                            .putExtra("key_id", report.getId()));
                }
            });
            reportLayout.addView(row);
        }
        // The empty-state text depends only on the reports, not on the measurement.
        noReportText.setVisibility(reports.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Loads the user's latest measurement and check-up reports from the server. */
    private class ReportLoadTask extends LoadViewTask<List<HealthReport>> {
        /**
         * Written in load on the background thread and read in show on the main thread.
         */
        private List<HealthRecord> latest;

        ReportLoadTask() {
            super(loadView);
        }

        @Override
        protected List<HealthReport> load() throws Exception {
            // The two requests run one after the other, so if the measurement request throws, the
            // report request is not made.
            latest = getAppClient().getLatestMeasure();
            return getAppClient().getHealthReportList();
        }

        @Override
        protected void onPostExecute(List<HealthReport> reports) {
            // Cleared before the base class shows the result or the error, so the retry button can
            // start a new load.
            loadTask = null;
            super.onPostExecute(reports);
        }

        @Override
        protected void show(List<HealthReport> reports) {
            showMeasure(latest);
            showReports(reports);
        }
    }
}
