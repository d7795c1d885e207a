/*
 * Lists the user's health reports through ReportAdapter and starts LoadReportTask once when the
 * screen is created. The empty-data layout and the LoadView start hidden, and a retry on the
 * LoadView goes through LoadRetryListener. Tapping a row opens HealthReportDetailActivity for that
 * report. onDestroy cancels the load and finishes the LoadView's loading state.
 */
package com.welvidex.guiyiyun.ui.healthreport;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welvidex.business.model.HealthReport;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.widget.LoadView;

public class ReportActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private TitleView titleView;
    LoadView loadView;
    AsyncTask loadTask;
    ReportAdapter adapter; // 体检报告适配
    LinearLayout noDataLayout;

    final AsyncTask startLoadTask() {
        return new LoadReportTask(this).execute();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_doctor_report_activity);
        titleView = (TitleView) findViewById(R.id.title_bar);

        // Left and right title images get their own listeners, each bound to this activity.
        titleView.showDoubleImageTitle("体检报告", R.drawable.icon_report_02, new TitleLeftClickListener(this), new TitleRightClickListener(this));
        // 初始化列表
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        noDataLayout = (LinearLayout) findViewById(R.id.noDataLL);
        // Both the no-data layout and the load view stay hidden until the load task's outcome
        // decides which to show.
        noDataLayout.setVisibility(View.GONE);

        loadView = (LoadView) findViewById(R.id.loadView);
        loadView.setVisibility(View.GONE);
        loadView.addOnBtnClickListener(new LoadRetryListener(this));

        adapter = new ReportAdapter(this, this);
        listView.setAdapter(adapter);

        // Ensures at most one load task is started per creation.
        if (loadTask == null) {
            loadTask = startLoadTask();
        }
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // Ends the load view's loading state after cancelling, so it is not left mid-load when the
        // screen goes away.
        loadView.completeLoad();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The row object comes from the list's adapter, so the adapter's items must be
        // HealthReport instances.
        HealthReport report = (HealthReport) adapterView.getAdapter().getItem(position);
        Intent reportIntent = new Intent(ReportActivity.this, HealthReportDetailActivity.class);
        // The detail screen receives only the report id, under the "key_id" key.
        reportIntent.putExtra("key_id", report.getId());
        ReportActivity.this.startActivity(reportIntent);
    }
}
