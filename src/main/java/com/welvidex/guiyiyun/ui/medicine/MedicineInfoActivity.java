/*
 * Lists the drugs of one subcategory a page at a time, with pull-down refresh and pull-up load
 * more, and opens the detail screen for a tapped drug. Every load goes through one AsyncTask
 * field. A new request is ignored while a load is pending, and the task clears the field when it
 * finishes. The page size is fixed at 15, and a short page marks the end of the data. After that,
 * load more only shows a toast until a refresh resets it.
 */
package com.welvidex.guiyiyun.ui.medicine;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.welvidex.appclient.app.DrugAbstract;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.PullToRefreshView;
import com.welvidex.widget.LoadView;

import java.util.ArrayList;
import java.util.List;

/**
 * 病种药品列表
 */
public class MedicineInfoActivity extends BaseActivity implements OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    private static final String TAG = "MedicineCategoryActivity";
    private ListView listView;
    private MedicineInfoAdapter mAdapter;
    private Intent mIntent;
    private LoadView loadView;
    private PullToRefreshView mPullToRefreshView;
    private List<DrugAbstract> mDrugAbstractList;
    private AsyncTask<Void, Void, List<DrugAbstract>> mLoadDrugsAsyncTask = null;
    /**
     * These flags go into each load and decide which page is fetched and which pull indicator is
     * closed.
     */
    private final int FLAG_FIRST_LOAD = 0;
    private final int FLAG_LOAD_MORE = 1;
    private final int FLAG_REFRESH = 2;
    /**
     * Page size requested from the server; it is also used to work out the next page number.
     */
    private int mItemCount = 15;

    /**
     * Set when a page comes back shorter than mItemCount, and cleared by a successful refresh.
     */
    private boolean noData = false;

    private long mId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isInitialized()) {

            setContentView(R.layout.medicine_info_activity);
            mIntent = getIntent();

            loadView = (LoadView) findViewById(R.id.loadView);
            loadView.setVisibility(View.GONE);
            listView = (ListView) findViewById(R.id.listView);

            mPullToRefreshView = (PullToRefreshView) findViewById(R.id.medicine_pull_to_refresh);
            // The title joins the parent and subcategory names sent by MedicineAdapter, for
            // example "A > B".
            getActivityActionBar(mIntent.getStringExtra(MedicineAdapter.DISEASE_NAME_1) + " > " + mIntent.getStringExtra(MedicineAdapter.DISEASE_NAME_2));
            mPullToRefreshView.setOnHeaderRefreshListener(this);
            mPullToRefreshView.setOnFooterRefreshListener(this);

            // Subcategory id sent by MedicineAdapter; it is 0 when the extra is missing.
            mId = mIntent.getLongExtra(MedicineAdapter.DISEASE_ID, 0);

            // The first load starts here, before the adapter exists. This works because
            // onPreExecute does not touch the adapter for a first load, and onPostExecute runs
            // later on the main thread after the adapter is set below.
            mLoadDrugsAsyncTask = loadDrugsAsyncTask(FLAG_FIRST_LOAD);
            mDrugAbstractList = new ArrayList<DrugAbstract>();
            mAdapter = new MedicineInfoAdapter(this, mDrugAbstractList);
            listView.setAdapter(mAdapter);
            listView.setOnItemClickListener(this);
            // The task started above is still pending, so this call starts nothing new.
            loadData(FLAG_FIRST_LOAD);

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean back = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                back = true;
                break;
            default:
                back = super.onOptionsItemSelected(item);
                break;
        }
        return back;
    }

    private void loadData(int flag) {
        // Once the end has been reached, load more only closes the footer, while a refresh still
        // goes through.
        if (flag == FLAG_LOAD_MORE && noData) {
            toastLongInfo("没有数据了");
            mPullToRefreshView.onFooterRefreshComplete();
        } else {
            // Only one load runs at a time, and requests made meanwhile are ignored.
            if (mLoadDrugsAsyncTask == null) {
                mLoadDrugsAsyncTask = loadDrugsAsyncTask(flag);
            }
        }
    }

    private AsyncTask loadDrugsAsyncTask(final int flag) {

        return new AsyncTask<Void, Void, List<DrugAbstract>>() {
            Exception e;
            // Page stays 0 for a first load and for a refresh.
            int page = 0;

            @Override
            protected void onPreExecute() {
                if (flag == FLAG_FIRST_LOAD) {
                    loadView.startLoad();
                }
                if (flag == FLAG_LOAD_MORE) {
                    // The next page index comes from the items already shown: 30 items with a page
                    // size of 15 gives page 2.
                    page = mAdapter.getCount() / mItemCount;
                }
            }

            @Override
            protected List<DrugAbstract> doInBackground(Void... params) {
                List<DrugAbstract> r = null;
                try {
                    r = getAppClient().getDrugAbstractByCategory(mId, mItemCount, page);
                } catch (Exception e2) {
                    e = e2;
                }
                return r;
            }

            @Override
            protected void onPostExecute(List<DrugAbstract> dal) {
                mLoadDrugsAsyncTask = null;
                // On error the list is left unchanged. The footer is closed for load more, and the
                // header is closed for a first load or a refresh.
                if (e != null) {// 有错误
                    loadView.setError(e.getMessage());
                    if (flag == FLAG_LOAD_MORE) {
                        mPullToRefreshView.onFooterRefreshComplete();
                    } else {
                        mPullToRefreshView.onHeaderRefreshComplete();
                    }
                } else {// 正常
                    loadView.completeLoad();
                    // A refresh replaces the list instead of appending to it, and it clears the
                    // end-of-data flag.
                    if (flag == FLAG_REFRESH) {// 下拉刷新
                        mAdapter.clear();
                        noData = false;
                    }
                    mAdapter.addData(dal);
                    if (flag == FLAG_LOAD_MORE) {
                        mPullToRefreshView.onFooterRefreshComplete();
                    } else if (flag == FLAG_REFRESH) {
                        mPullToRefreshView.onHeaderRefreshComplete();
                    }
                    // A page shorter than the page size marks the end; for example, 9 items
                    // returned when 15 were requested.
                    if (dal.size() < mItemCount) {
                        noData = true;
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id comes from the list adapter for that position and is sent as the "id" extra,
        // which MedicineDetailActivity reads as the drug id.
        long itemId = parent.getAdapter().getItemId(position);
        Intent intent = new Intent();
        intent.setClass(this, MedicineDetailActivity.class);
        intent.putExtra("id", itemId);
        startActivity(intent);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        loadData(FLAG_REFRESH);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        loadData(FLAG_LOAD_MORE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pending load is cancelled so its onPostExecute does not run against views after the
        // activity is destroyed.
        if (mLoadDrugsAsyncTask != null) {
            mLoadDrugsAsyncTask.cancel(true);
            mLoadDrugsAsyncTask = null;
        }
        if (loadView != null) {
            loadView.completeLoad();
        }
    }

}
