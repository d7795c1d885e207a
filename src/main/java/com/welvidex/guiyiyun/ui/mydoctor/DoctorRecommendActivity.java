/*
 * Shows a paged list of recommended doctors with pull-to-refresh and a load-more footer. A tapped
 * item's URL opens in CordovaActivity under the extra web_url. Loads run through
 * DoctorRecommendLoadTask with a type: 0 from onCreate, 1 on refresh and 2 on load-more. The
 * single loadTask field gates new loads, and the loading flag lets load-more stop the footer
 * spinner at once.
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

import com.welvidex.client.model.RecommendDoctorItem;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.CordovaActivity;
import com.welvidex.guiyiyun.ui.common.OnLoadMoreListener;
import com.welvidex.guiyiyun.ui.common.RefreshLayout;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.widget.LoadView;

import java.util.ArrayList;
import java.util.List;

public class DoctorRecommendActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, OnLoadMoreListener {

    private ListView listView;
    private TitleView titleBar;
    RefreshLayout refreshLayout;

    AsyncTask loadTask;
    LoadView loadView;
    LinearLayout noDataLayout;

    DoctorRecommendAdapter adapter;
    List doctors = new ArrayList();
    int pageSize =15;
    boolean loading=false;

    /**
     * Returns the started task so that callers can keep it in loadTask.
     */
    final AsyncTask loadPage(int type){
        return new DoctorRecommendLoadTask(this,type).execute();
    }

    @Override
    public void onRefresh() {

        // A refresh is dropped while any task is held, including a running load-more.
        if (null == loadTask){
            loadTask = loadPage(1);
        }
    }

    @Override
    public void onLoadMore() {
        // While loading is set, the footer indicator is cleared and no request starts.
        if (loading) {
            refreshLayout.setLoading(false);
        } else {
            if (null == loadTask) {
                loadTask = loadPage(2);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctor_recommend_activity);

        listView = (ListView) findViewById(R.id.list);
        titleBar = (TitleView) findViewById(R.id.title_bar);
        refreshLayout = (RefreshLayout) findViewById(R.id.pull_refresh_view);
        loadView = (LoadView) findViewById(R.id.loadView);
        noDataLayout = (LinearLayout) findViewById(R.id.noDataLL);

        titleBar.showLeftImageTitle("医生推荐", new RecommendTitleListener(this));
        refreshLayout.addFooter();
        refreshLayout.setOnLoadListener(this);
        refreshLayout.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);

        listView.setAdapter(new DoctorRecommendAdapter(this));
        adapter = new DoctorRecommendAdapter(this);
        listView.setAdapter(adapter);
        // The first load (type 0) is stored without the null check, because no task can exist yet
        // during onCreate.
        loadTask=loadPage(0);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests cancellation with interruption and clears the field.
        if(null!=loadTask){
            loadTask.cancel(true);
            loadTask=null;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each adapter item is a RecommendDoctorItem, and its URL is passed on unchanged.
        String url = ((RecommendDoctorItem)(parent.getAdapter().getItem(position))).getUrl();
        startActivity(new Intent(DoctorRecommendActivity.this, CordovaActivity.class).
                putExtra("web_url", url));
    }
}
