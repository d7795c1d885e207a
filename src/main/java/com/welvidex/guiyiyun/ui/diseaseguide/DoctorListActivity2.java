/*
 * Shows a refreshable, pageable list of doctors for the id passed as the "key_id" extra, and opens
 * a doctor's detail page when a row is tapped. The first load in onCreate goes through startLoad,
 * and so do refresh and load-more. startLoad starts a LoadDoctorsTask only while loadTask is null,
 * so at most one load runs at a time. onDestroy cancels it, and the title bar's back click reaches
 * onClick, which finishes the activity.
 */
package com.welvidex.guiyiyun.ui.diseaseguide;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvidex.appclient.app.DoctorAbstract;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.ClickListener;
import com.welvidex.guiyiyun.ui.common.OnLoadMoreListener;
import com.welvidex.guiyiyun.ui.common.RefreshLayout;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.guiyiyun.ui.consult.DoctorDetailActivity2;
import com.welvidex.widget.ProgressDialog.MyProgress;

/**
 * 医生列表
 */
public class DoctorListActivity2 extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, OnLoadMoreListener, ClickListener{
    /**
     * Load types passed through startLoad to LoadDoctorsTask: onCreate and onRefresh pass REFRESH,
     * and onLoadMore passes LOAD_MORE.
     */
    private final int LOAD_MORE = 1, REFRESH = 2;
    private TitleView titleBar;
    private ListView listView;
    RefreshLayout refreshLayout;
    DoctorListAdapter adapter;
    View emptyView;
    /**
     * Non-null while a load is running; startLoad will not start another until it is null again.
     */
    AsyncTask loadTask;
    boolean loading;
    MyProgress progressDialog;
    private long keyId;

    @Override
    public void onRefresh() {
        startLoad(REFRESH);
    }

    @Override
    public void onLoadMore() {
        // While loading is set, the load-more spinner is switched off at once and no page request
        // is made.
        if (loading) {
            refreshLayout.setLoading(false);
            return;
        }
        startLoad(LOAD_MORE);
    }

    @Override
    public void onClick() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_guide_doctor_list_activity2);
        // A missing extra gives 0, which is still passed on as the department id to load.
        keyId = getIntent().getLongExtra("key_id", 0);
        listView = (ListView) findViewById(R.id.listView);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        titleBar = (TitleView) findViewById(R.id.title_bar);
        emptyView = findViewById(R.id.enmptyView);
        titleBar.showLeftImageTitle("医生列表", this);
        refreshLayout.setOnLoadListener(this);
        refreshLayout.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        adapter = new DoctorListAdapter(this);
        listView.setAdapter(adapter);
        startLoad(REFRESH);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * 加载医生列表
     */
    private AsyncTask loadDoctors(long departmentId, final int type) {
        // The task is started here, and its handle is returned so startLoad can keep it in
        // loadTask.
        return new LoadDoctorsTask(this,type,departmentId).execute();
    }

    private void startLoad(final int type) {
        // A refresh or load-more that arrives while a load is running is dropped, not queued.
        if (loadTask == null) {
            loadTask = loadDoctors(keyId,type);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DoctorAbstract doctorListItem = (DoctorAbstract) parent.getAdapter().getItem(position);
        Intent intent = new Intent(this, DoctorDetailActivity2.class);
        intent.putExtra("account",doctorListItem.getAccount());
        intent.putExtra("doctorType",doctorListItem.getType());
        intent.putExtra("origin_type",1);
        // origin_id is the row id the adapter reports for the tapped position, not keyId.
        intent.putExtra("origin_id",id);
        startActivity(intent);
    }

    private void showProgress(boolean cancelAble) {
        // The cancel listener is given this activity; cancelAble decides whether the user can
        // dismiss the dialog.
        progressDialog = new MyProgress(this,new DoctorListCancelListener(this));
        progressDialog.setCancelable(cancelAble);
        progressDialog.showDialog("请稍后...");
    }
}
