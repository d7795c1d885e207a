/*
 * Searches drugs by name in pages of fifteen and shows them through MedicineInfoAdapter, with
 * pull-down to reload and pull-up for the next page. A search intent, at creation or through
 * onNewIntent, stores the query in txtsearch, clears the rows and loads the first page; the header
 * and footer listeners reuse that stored query. Only one load runs at a time: mLoadDrugsAsyncTask
 * is set when a load starts and reset in onPostExecute, and a new search, a header refresh and
 * onDestroy cancel it first. A page shorter than the page size sets isLastPage, which blocks
 * footer loads until a new search or refresh.
 */
package com.welvidex.guiyiyun.ui.medicine;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.welvidex.appclient.app.DrugAbstract;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class SearchMedicineActivity extends BaseActivity implements
        PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener {
    private ListView listView;
    /**
     * Load types passed to loadData; FLAG_TO_REFRESH works out to 2.
     */
    private final int FLAG_FIRST_LOAD = 0;
    private final int FLAG_LOAD_MORE = 1;
    private final int FLAG_TO_REFRESH = FLAG_LOAD_MORE + 1;
    /**
     * Page size sent to the server, also the divisor that turns the current row count into the
     * next page index.
     */
    private int mPageItemCount = 15;
    private List<DrugAbstract> mDrugList;
    private MedicineInfoAdapter mAdapter;
    /**
     * The running load, or null; loadData starts a new one only while this is null.
     */
    private AsyncTask<Void, Void, List<DrugAbstract>> mLoadDrugsAsyncTask = null;
    private PullToRefreshView mRefreshView;
    private boolean isLastPage = false;
    /**
     * The last query from a search intent; the header and footer loads reuse it, and the
     * SearchView is prefilled with it.
     */
    private String txtsearch;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before any view or adapter is set up when the base class reports it is not
        // initialized.
        if (!isInitialized()) {
            return;
        }
        getActivityActionBar("返回");
        setContentView(R.layout.medicine_search_medicine_activity);
        listView = (ListView) findViewById(R.id.listView);
        mRefreshView = (PullToRefreshView) findViewById(R.id.search_medicine_pull_refresh_view);
        mRefreshView.setOnFooterRefreshListener(this);
        mRefreshView.setOnHeaderRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The adapter's item id is the drug id, which the detail screen receives as the
                // "id" extra.
                long itemId = mAdapter.getItemId(position);
                intent.putExtra("id", itemId);
                intent.setClass(SearchMedicineActivity.this, MedicineDetailActivity.class);
                startActivity(intent);
            }
        });
        // The adapter wraps this list directly, so rows added or cleared through the adapter
        // change this list.
        mDrugList = new ArrayList<DrugAbstract>();
        mAdapter = new MedicineInfoAdapter(this, mDrugList);
        listView.setAdapter(mAdapter);
        Intent intent = getIntent();
        // The launch intent is handled like a later search intent; any action other than a search
        // leaves the list empty.
        doSearchQuery(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_medicine, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();

        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(false);
        searchView.setQueryHint(getResources().getString(R.string.txt_hint_medicine));
        // Shows the stored query text without submitting it again.
        searchView.setQuery(txtsearch, false);

        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // Get the ComponentName of the activity that holds the searchable information.
        ComponentName cn = new ComponentName(this, SearchMedicineActivity.class);
        // Get the SearchableInfo from Searchable Configuration using the
        // ComponentName from above.
        SearchableInfo info = searchManager.getSearchableInfo(cn);
        // A missing searchable configuration is only logged; setSearchableInfo is still called
        // with the null value.
        if (info == null) {
            Log.e("SearchableInfo", "Fail to get search info.");
        }

        // Assign searchable information to SearchView.
        searchView.setSearchableInfo(info);

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A search delivered to the running activity replaces the current results.
        doSearchQuery(intent);
    }

    private void doSearchQuery(Intent intent) {
        if (intent != null) {
            String queryAction = intent.getAction();
            if (Intent.ACTION_SEARCH.equals(queryAction)) {
                txtsearch = intent.getStringExtra(SearchManager.QUERY);
                // An empty query clears the rows and starts no load.
                if (!TextUtils.isEmpty(txtsearch)) {
                    onSearchMedicine(txtsearch);
                } else {
                    mAdapter.clear();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * 查询药品
     *
     * @param txtsearch 药品名称
     */
    private void onSearchMedicine(String txtsearch) {
        // Rows and the last-page flag are reset and any running load is cancelled, so loadData's
        // null check lets the first page start.
        mAdapter.clear();
        isLastPage = false;
        if (mLoadDrugsAsyncTask != null) {
            mLoadDrugsAsyncTask.cancel(true);
            mLoadDrugsAsyncTask = null;
        }
        loadData(txtsearch, FLAG_FIRST_LOAD);
    }

    /**
     * 数据加载
     *
     * @param name 药品名称
     * @param type 0 加载第一页数据； 1 上拉刷新； 2 下拉刷新
     */
    private void loadData(String name, int type) {
        // A footer pull past the last page only shows a toast and ends the footer indicator.
        if (type == FLAG_LOAD_MORE && isLastPage) {
            toastLongInfo("没有数据了");
            mRefreshView.onFooterRefreshComplete();
        } else {
            // A request made while another load is still running is ignored.
            if (mLoadDrugsAsyncTask == null) {
                mLoadDrugsAsyncTask = loadDrugsAsyncTask(name, type);
            }
        }
    }

    private AsyncTask<Void, Void, List<DrugAbstract>> loadDrugsAsyncTask(final String name, final int type) {
        return new AsyncTask<Void, Void, List<DrugAbstract>>() {
            Exception e;
            // Stays 0 for the first load and for a refresh, so both fetch the first page.
            int page = 0;

            @Override
            protected void onPreExecute() {
                if (type == FLAG_LOAD_MORE) {
                    // The next page index is the row count divided by the page size, e.g. 30 rows
                    // / 15 gives page 2. A short page never reaches this, because it already set
                    // isLastPage and loadData stops the footer load.
                    page = mAdapter.getCount() / mPageItemCount;
                }
            }

            @Override
            protected List<DrugAbstract> doInBackground(Void... params) {
                List<DrugAbstract> data = null;
                try {
                    // Runs off the main thread; an exception is kept in e so onPostExecute can
                    // report it on the main thread.
                    data = getAppClient().searchDrugAbstractByName(name, mPageItemCount, page);
                } catch (Exception ex) {
                    e = ex;
                }
                return data;
            }

            @Override
            protected void onPostExecute(List<DrugAbstract> data) {
                // Cleared first so the next loadData call can start a new task.
                mLoadDrugsAsyncTask = null;
                if (e != null) {
                    Toast.makeText(SearchMedicineActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    // On failure the footer indicator is ended for a load-more; every other type
                    // ends the header indicator.
                    if (type == FLAG_LOAD_MORE) {
                        mRefreshView.onFooterRefreshComplete();
                    } else {
                        mRefreshView.onHeaderRefreshComplete();
                    }
                } else {
                    // A refresh replaces the rows instead of appending to them, and resets the
                    // last-page flag.
                    if (type == FLAG_TO_REFRESH) {
                        mAdapter.clear();
                        isLastPage = false;
                    }
                    if (data.size() == 0) {
                        Toast.makeText(SearchMedicineActivity.this, "没有数据", Toast.LENGTH_LONG).show();
                    }
                    mAdapter.addData(data);
                    // The first load ends neither indicator; only the footer and header loads end
                    // theirs.
                    if (type == FLAG_LOAD_MORE) {
                        mRefreshView.onFooterRefreshComplete();
                    } else if (type == FLAG_TO_REFRESH) {
                        mRefreshView.onHeaderRefreshComplete();
                    }
                    // A short page marks the end: with a page size of 15, a page of 7 rows sets
                    // isLastPage.
                    if (data.size() < mPageItemCount) {
                        isLastPage = true;
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Rows are cleared and any running load is cancelled so the reload always starts.
        mAdapter.clear();
        if (mLoadDrugsAsyncTask != null) {
            mLoadDrugsAsyncTask.cancel(true);
            mLoadDrugsAsyncTask = null;
        }
        // Reloads the first page of the stored query.
        loadData(txtsearch, FLAG_TO_REFRESH);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Asks for the next page; loadData turns this into a toast once the last page has been
        // reached.
        loadData(txtsearch, FLAG_LOAD_MORE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the task means its onPostExecute does not run against the destroyed activity.
        if (mLoadDrugsAsyncTask != null) {
            mLoadDrugsAsyncTask.cancel(true);
            mLoadDrugsAsyncTask = null;
        }
    }
}
