/*
 * Lists the doctors or pharmacists matching a term handed over by SearchActivity. onCreate reads
 * the type, the term and the origin extras, attaches a DoctorListAdapter to the list and starts
 * one SearchResultTask with the type and the term; onDestroy cancels that task. Tapping a row
 * opens DoctorDetailActivity2 for that entry and passes the origin extras and bundle on unchanged.
 */
package com.welvidex.guiyiyun.ui.consult;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welvidex.appclient.app.DoctorAbstract;
import com.welvidex.guiyiyun.GopharApplication;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.image.DoctorRepository;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.TitleView;

public class SearchResultActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    DoctorListAdapter adapter;

    DoctorRepository repository;

    /**
     * The SearchResultTask started in onCreate, kept so onDestroy can cancel it; null after
     * cancelling.
     */
    AsyncTask loadTask;


    LinearLayout noDataLayout;

    /** 来源分类 */
    private int originType;

    /** 来源ID */
    private long originId;

    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consult_search_result_activity);
        // A missing extra gives 0; the value only travels on to SearchResultTask.
        int type = getIntent().getIntExtra("type", 0);
        originType = getIntent().getIntExtra("origin_type", 0);
        originId = getIntent().getLongExtra("origin_id", 0);
        bundle = getIntent().getBundleExtra("bundle");
        String searchContent = getIntent().getStringExtra("searchContent");
        TitleView titleView = (TitleView) findViewById(R.id.title_bar);
        titleView.showLeftImageTitle("搜索结果", new ResultTitleListener(this));
        repository = ((GopharApplication) getApplication()).getLocationStore();
        ListView listView = (ListView) findViewById(R.id.listView);
        noDataLayout = (LinearLayout) findViewById(R.id.noDataLL);
        noDataLayout.setVisibility(View.GONE);
        adapter = new DoctorListAdapter(this, getImageLoader());
        listView.setAdapter(adapter);
        // Starts the search only when no task is held, so one activity instance runs at most one
        // load.
        if (loadTask == null) {
            loadTask = loadResults(type, searchContent);
        }
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            // cancel(true) may interrupt the background work, and a cancelled AsyncTask does not
            // deliver to onPostExecute, so no results arrive after the activity is gone.
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    private AsyncTask loadResults(int type, String searchContent) {
        return new SearchResultTask(this, type, searchContent).execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are DoctorAbstract items; the account and type identify the entry to the detail
        // screen.
        DoctorAbstract item = (DoctorAbstract) parent.getAdapter().getItem(position);
        Intent intent = new Intent(SearchResultActivity.this, DoctorDetailActivity2.class);
        intent.putExtra("account", item.getAccount());
        intent.putExtra("doctorType", item.getType());
        intent.putExtra("origin_type", originType);
        intent.putExtra("origin_id", originId);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

}
