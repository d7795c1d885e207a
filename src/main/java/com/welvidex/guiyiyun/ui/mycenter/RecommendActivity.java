/*
 * Shows the user's drug recommendation records as a paged list, with pull-down refresh, pull-up
 * paging and a long-press edit mode for deleting. loadData routes each request into one AsyncTask
 * built by getRecommendAsyncTask: type 0 is the first load, 1 loads more and 2 refreshes. A
 * non-null getRecommendTask marks a load in flight, and its onPostExecute clears it.
 * RecommendAdapter holds the rows and the editable flag, and its delete icon calls checkDelete,
 * which starts the delete task through dlgDelectRecommend and then asks for a refresh. noData
 * records that a page came back short, so paging stops until a refresh.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidex.appclient.app.RecommendAbstract2;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.CustomDialog;
import com.welvidex.guiyiyun.ui.common.PullToRefreshView;
import com.welvidex.widget.LoadView;

import java.util.List;

public class RecommendActivity extends BaseActivity implements AdapterView.OnItemLongClickListener,
        PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{

    private static final String TAG = "RecommendActivity";
    /**
     * Serves both as the page size sent to the server and as the threshold for deciding that no
     * further pages exist.
     */
    private static final int ROWS = 10;// 每次加载多少行数据

    private ListView listView;
    private LoadView loadView;
    private PullToRefreshView mPullToRefreshView;
    private TextView txtNoData;
    private RecommendAdapter adapter;
    /**
     * Null means no list load is running; loadData uses this to refuse overlapping loads.
     */
    private AsyncTask getRecommendTask;
    private AsyncTask delRecommendTask;
    private ProgressDialog dlgDelete;
    /**
     * Set when a page returns fewer than ROWS rows and reset only by a successful refresh; while
     * true, pull-up paging shows a toast instead of requesting.
     */
    private boolean noData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When the base class reports it is not initialized, nothing beyond super.onCreate is
        // set up, so loadView stays null.
        super.onCreate(savedInstanceState);
        if(isInitialized()) {
            getActivityActionBar("药品推荐");

            setContentView(R.layout.mycenter_recommend_activity);
            listView = (ListView) findViewById(R.id.listView);
            mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
            loadView = (LoadView) findViewById(R.id.loadView);
            txtNoData = (TextView) findViewById(R.id.txtNoData);
            // The loading view starts hidden; only the first load (type 0) calls startLoad on it,
            // so pull gestures rely on their own indicators.
            loadView.setVisibility(View.GONE);
            mPullToRefreshView.setOnFooterRefreshListener(this);
            mPullToRefreshView.setOnHeaderRefreshListener(this);

            adapter = new RecommendAdapter(this, listView);
            listView.setAdapter(adapter);
            listView.setOnItemLongClickListener(this);

            // Type 0 drives the loading view instead of a pull indicator and keeps page at 0.
            loadData(0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        /* 监听顶部actionBar事件 */
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The returned task is already executing; the caller keeps the reference so it can be checked
     * and cancelled.
     */
    private AsyncTask getRecommendAsyncTask(final int type) {// type 0,首次初始化加载 1,加载更多 2,刷新处理
        return new AsyncTask<Void, Void, List<RecommendAbstract2>>() {
            Exception e;
            int page = 0;

            @Override
            protected void onPreExecute() {
                if (type == 0) {
                    loadView.startLoad();
                }
                if (type == 1) {
                    // The next page index comes from the rows already shown, e.g. 20 rows with
                    // ROWS 10 gives page 2; the first load and refresh keep page 0.
                    page = adapter.getCount() / ROWS;
                }

            }

            @Override
            protected List<RecommendAbstract2> doInBackground(Void... params) {
                List<RecommendAbstract2> list = null;
                try {
                    // Runs off the main thread; an exception is stored in e rather than thrown, so
                    // onPostExecute on the main thread decides how to report it.
                    list = getAppClient().searchRecommendAbstract2(ROWS, page);
                } catch (Exception e) {
                    this.e = e;
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<RecommendAbstract2> recommendAbstracts) {
                // Cleared before anything else, so the next pull can start a new load whatever
                // happens below.
                getRecommendTask = null;
                if (e == null) {
                    loadView.completeLoad();
                    if (type != 1) {
                        // The first load and a refresh decide the empty-state text, since both
                        // replace the whole list.
                        if (recommendAbstracts.size() == 0) {
                            txtNoData.setVisibility(View.VISIBLE);
                        } else {
                            txtNoData.setVisibility(View.GONE);
                        }
                    }
                    // A refresh clears the old rows only after the new page has arrived, so a
                    // failed refresh leaves the previous list in place.
                    if (type == 2) {
                        adapter.clear();
                        noData = false;
                    }
                    adapter.appendList(recommendAbstracts);
                    if (type == 1) {
                        mPullToRefreshView.onFooterRefreshComplete();
                    } else if (type == 2) {
                        mPullToRefreshView.onHeaderRefreshComplete();
                    }
                    // E.g. a page of 7 rows is below 10, so noData becomes true and the next
                    // pull-up stops locally.
                    if (recommendAbstracts.size() < ROWS) {
                        noData = true;
                    }

                } else {
                    // No rows change on failure, but the matching pull indicator is still
                    // completed; a failed first load completes the header indicator.
                    loadView.setError(e.getMessage());

                    if (type == 1) {
                        mPullToRefreshView.onFooterRefreshComplete();
                    } else {
                        mPullToRefreshView.onHeaderRefreshComplete();
                    }
                }
            }
        }.execute();
    }

    /**
     * Executes immediately; a failure is shown as a toast. If the task is cancelled from the
     * dialog, AsyncTask skips onPostExecute, so the nulled dlgDelete is not dismissed here.
     */
    private AsyncTask delRecommendAsyncTask(final String id) {
        return new AsyncTask<Void, Void, Void>() {
            Exception e;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    getAppClient().delRecommend(id);
                } catch (Exception exc) {
                    this.e = exc;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                dlgDelete.dismiss();
                delRecommendTask = null;
                if (e != null) {
                    toastShortInfo(e.getMessage());
                }

            }
        }.execute();
    }

    /**
     * Called by the adapter's delete icon with the row's busiId; the dialog cannot be dismissed
     * without choosing yes or no.
     */
    public void checkDelete(final long id) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("确认删除");
        builder.setMessage("是否删除所选择的推荐记录?\n(删除后不可恢复)");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dlgDelectRecommend(String.valueOf(id));
                // Leaving edit mode rebinds every row without delete icons, and the refresh
                // reloads the list from page 0.
                adapter.setEditable(false);
                loadData(2);

            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        CustomDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    private void dlgDelectRecommend(String id) {
        // Only one delete runs at a time; confirming another while one is pending does nothing.
        if (delRecommendTask == null) {
            dlgDelete = new ProgressDialog(this);
            dlgDelete.setTitle("删除中...");
            dlgDelete.setMessage("删除记录中，请稍后");
            dlgDelete.setCancelable(true);
            dlgDelete.setCanceledOnTouchOutside(false);
            // Cancelling the progress dialog, e.g. with the back key, cancels the running delete
            // and drops both references.
            dlgDelete.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (delRecommendTask != null) {
                        delRecommendTask.cancel(true);
                        delRecommendTask = null;
                    }
                    dlgDelete = null;
                }
            });
            dlgDelete.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dlgDelete.show();
            delRecommendTask = delRecommendAsyncTask(id);
        }

    }

    @Override
    protected void onDestroy() {
        // Cancelling the tasks prevents their onPostExecute from touching views of a destroyed
        // activity; loadView is checked because onCreate may have skipped setup.
        if (getRecommendTask != null) {
            getRecommendTask.cancel(true);
            getRecommendTask = null;
        }
        if(delRecommendTask != null){
            delRecommendTask.cancel(true);
            delRecommendTask = null;
        }
        if (dlgDelete != null) {
            dlgDelete.dismiss();
            dlgDelete = null;
        }
        if (loadView != null) {
            loadView.completeLoad();
        }
        super.onDestroy();
    }

    private void loadData(int operate) {
        // Only paging is blocked by noData; a refresh always goes through and resets it.
        if (operate == 1 && noData) {
            toastShortInfo("没有数据了");
            mPullToRefreshView.onFooterRefreshComplete();
            return;
        }
        // A request made while a load is in progress is dropped, and its indicator is completed.
        if (getRecommendTask == null) {
            getRecommendTask = getRecommendAsyncTask(operate);
        } else if (operate == 1) {
            mPullToRefreshView.onFooterRefreshComplete();
        } else if (operate == 2) {
            mPullToRefreshView.onHeaderRefreshComplete();
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        loadData(1);

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        loadData(2);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if(adapter.isEditable()){
            return false;
        }
        adapter.setEditable(true);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves edit mode, and only a second press finishes the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(adapter.isEditable()){
                adapter.setEditable(false);
            }else{
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
