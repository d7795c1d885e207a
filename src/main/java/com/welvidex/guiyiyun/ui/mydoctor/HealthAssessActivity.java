/*
 * Lists health assessment reports with pull-to-refresh and a load-more footer. Tapping a row opens
 * HealthAssessDetailActivity with the row id as origin_id. Both gestures go through loadPage,
 * which starts a HealthAssessLoadTask only when loadTask is null. onCreate begins with the refresh
 * mode.
 */
package com.welvidex.guiyiyun.ui.mydoctor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.OnLoadMoreListener;
import com.welvidex.guiyiyun.ui.common.RefreshLayout;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.widget.LoadView;

public class HealthAssessActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener ,OnLoadMoreListener{

    private TitleView titleBar;
    ListView listView;
    RefreshLayout refreshLayout;
    AsyncTask loadTask;
    HealthAssessAdapter adapter;
    LoadView loadView;
    LinearLayout noDataLayout;
    final int pageSize  =15;
    boolean loading = false;

    // 0 loads more, 1 refreshes
    final void loadPage(int pageNum){

        // The loading guard applies only to load-more: if it is set, the footer spinner stops and
        // nothing starts. A refresh skips this check and falls straight to the loadTask check.
        if (0==pageNum){
            if (loading){
                refreshLayout.setLoading(false);
                return;
            }

        }

        if (null == loadTask){
            loadTask = executeLoadTask(pageNum);
        }
    }

    /**
     * The page mode is passed into the task's constructor, and the returned task is what loadPage
     * stores.
     */
    private AsyncTask executeLoadTask(int pageNum){
        return new HealthAssessLoadTask(this, pageNum).execute();
    }

    @Override
    public void onRefresh() {
        loadPage(1);
    }

    @Override
    public void onLoadMore() {
        loadPage(0);
    }

    @Override
    protected void onDestroy() {
        // Requests cancellation with interruption and drops the reference before the superclass
        // teardown runs.
        if (null != loadTask){
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_assess_activity);

        titleBar = (TitleView) findViewById(R.id.title_bar);
        noDataLayout =(LinearLayout)findViewById(R.id.noDataLL);
        refreshLayout = (RefreshLayout) findViewById(R.id.pull_refresh_view);
        loadView = (LoadView) findViewById(R.id.loadView);
        titleBar.showLeftImageTitle("健康计划", new HealthAssessTitleListener(this));
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        refreshLayout.addFooter();
        refreshLayout.setOnLoadListener(this);
        refreshLayout.setOnRefreshListener(this);
        loadPage(1);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // id is the long item id that ListView reports for the row. The detail screen reads it
        // back with getLongExtra("origin_id").
        startActivity(new Intent(HealthAssessActivity.this,HealthAssessDetailActivity.class).
                putExtra("origin_id",id));
    }

}
