/*
 * Shows a doctor or pharmacist profile in two tabs, a summary list and a paged comment list, and
 * starts a consultation from a button. onCreate reads the account and type from the intent and
 * builds the views in getData. It then starts getDoctorDetail, whose result setData spreads over
 * the header fields and the summary adapter. Comments are fetched in pages of PAGE_COUNT: the
 * first page the first time the comment tab opens, and later pages from the scroll listener
 * through dealLoginProgressDialog, each keyed on the id of the last loaded comment. The task and
 * dialog fields are nulled when a task ends or is cancelled, so null means idle, and onDestroy
 * cancels whatever remains.
 */
package com.welvidex.guiyiyun.ui.consult;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welvidex.appclient.app.DoctorComment;
import com.welvidex.appclient.app.DoctorDetail;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.widget.LoadView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorDetailActivity extends BaseActivity {
    private LoadView loadView;
    private ListView listView1;
    private ListView listView2;
    private DoctorDetailSummaryAdapter summaryAdapter;
    private DoctorDetailCommentAdapter commentAdapter;
    private TextView txtCommentCount;
    private TextView txtGrade;
    private TextView txtTitle;

    /**
     * Running device registration task, or null; cleared on completion or when its progress dialog
     * is cancelled.
     */
    private AsyncTask deviceLoginTask;
    private ProgressDialog progressDialog;
    /**
     * 1 selects the doctor texts and consult specialty 2; any other value selects the pharmacist
     * texts, hides the department line and uses specialty 1.
     */
    private int mType;
    /**
     * Account of the shown doctor, read from the intent and passed to every detail, comment and
     * consult request.
     */
    private String account;


    private TextView txtDoctorName;
    private TextView txtDepartmentType;
    private TextView txtServiceCount;

    private NetworkImageView netImg;
    private ImageLoader imageLoader;

    /**
     * Running detail and comment tasks; each is null when idle, and callers check this before
     * starting another.
     */
    private AsyncTask getDoctorDetailTask;
    private AsyncTask getDoctorCommentTask;

    private TabHost tabHost;
    /**
     * Comments asked for per page; a reply shorter than this marks the list as fully loaded.
     */
    private int PAGE_COUNT = 5;
    /**
     * Reset after every successful page, so only the latest reply decides whether scrolling asks
     * for more.
     */
    private boolean loadfinish = false;// 是否加载完毕标志
    /**
     * A list position with the header counted, written by onScroll and read by
     * onScrollStateChanged.
     */
    private int visibleLastIndex = 0;   //最后的可视项索引
    private int visibleItemCount1;       //当前窗口可见项总数
    /**
     * Spinner shown while a later comment page loads; dismissed by that task's result or by
     * onDestroy.
     */
    private ProgressDialog dlgUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctor_detail_activity);
        account = getIntent().getStringExtra("account");
        mType = getIntent().getIntExtra("type", 0);
        imageLoader = getImageLoader();
        // Views and adapters must exist before the detail task runs, since its onPreExecute and
        // its result write to loadView and the adapters.
        getData();
        /* 是否已获取详细信息 */
        if (getDoctorDetailTask == null) {
            getDoctorDetailTask = getDoctorDetail(account);
        }
    }

    private void getData() {
        loadView = (LoadView) findViewById(R.id.loadView);
        loadView.setVisibility(View.GONE);
        netImg = (NetworkImageView) findViewById(R.id.netImg);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtDoctorName = (TextView) findViewById(R.id.txtDoctorName);
        txtDepartmentType = (TextView) findViewById(R.id.txtDepartmentType);
        txtServiceCount = (TextView) findViewById(R.id.txtServiceCount);

        tabHost = (TabHost) findViewById(R.id.tabhost);
        // setup() is required before tabs are added to a TabHost found by id rather than hosted by
        // a TabActivity.
        tabHost.setup();
        LayoutInflater inflater = LayoutInflater.from(DoctorDetailActivity.this);
        View view1 = getLayoutInflater().inflate(R.layout.custtabhost, null);
        final TextView tab1 = (TextView) view1.findViewById(R.id.text);
        // The selected tab's label is drawn at 20dip and the other at 18dip; tab1 starts selected,
        // and the change listener swaps the sizes.
        tab1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        View view2 = getLayoutInflater().inflate(R.layout.custtabhost, null);
        final TextView tab2 = (TextView) view2.findViewById(R.id.text);
        tab2.setText("咨询评价");
        tab2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        if (mType == 1) {
            getActivityActionBar("医生详情");
            tab1.setText("医生简介");
        } else {
            getActivityActionBar("药师详情");
            tab1.setText("药师简介");
            txtDepartmentType.setVisibility(View.GONE);
        }

        // Both tab layouts are inflated straight into the tab content frame, so setContent can
        // later find their containers by id.
        View view3 = inflater.inflate(R.layout.tab1, tabHost.getTabContentView());
        View view4 = inflater.inflate(R.layout.tab2, tabHost.getTabContentView());

        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(view1).setContent(R.id.LinearLayout01));
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(view2).setContent(R.id.LinearLayout02));
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (tabId.equals("tab1")) {
                    tab1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                    tab2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                }
                if (tabId.equals("tab2")) {
                    tab1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    tab2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                    // The first comment page is fetched only when this tab opens with no task
                    // running and nothing loaded; startID 0 makes the result replace the adapter
                    // contents.
                    if (getDoctorCommentTask == null && commentAdapter.getCount() == 0) {
                        getDoctorCommentTask = getDoctorComment(account, 0L, PAGE_COUNT);
                    }
                }
            }
        });
        /** 设置医生信息数据 */
        listView1 = (ListView) view3.findViewById(R.id.summaryList);
        /** 设置评价信息数据 */
        listView2 = (ListView) view4.findViewById(R.id.evaluationList);
        summaryAdapter = new DoctorDetailSummaryAdapter(DoctorDetailActivity.this, listView1);
        commentAdapter = new DoctorDetailCommentAdapter(DoctorDetailActivity.this);
        listView1.setAdapter(summaryAdapter);

        // 动态加载一个head文件，显示评论次数跟评价
        LinearLayout head = (LinearLayout) getLayoutInflater().inflate(R.layout.doctor_comment_extra_item, null);
        txtCommentCount = (TextView) head.findViewById(R.id.txtCommentCount);
        txtGrade = (TextView) head.findViewById(R.id.txtGrade);
        // The header takes position 0 in listView2, so list positions run one ahead of adapter
        // indexes.
        listView2.addHeaderView(head);
        listView2.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int itemsLastIndex = commentAdapter.getCount() - 1;    //当前最后一个数据项下标
                int lastIndex = itemsLastIndex + 1; //总数对应的下标
                // With the header at position 0, the last comment sits at list position count.
                // Example: 5 comments fill positions 1 to 5, so scrolling to a stop with
                // visibleLastIndex 5 and loadfinish false requests 5 more from the id of comment
                // index 4.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && visibleLastIndex == lastIndex
                        && !loadfinish) {
                    // 数据加载
                    dealLoginProgressDialog(account, commentAdapter.getMoreDataId(itemsLastIndex), PAGE_COUNT);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                visibleItemCount1 = visibleItemCount;
                // Example: first visible position 3 with 3 rows visible gives last visible
                // position 5.
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });

        listView2.setAdapter(commentAdapter);
        consultDoctor();
        netImg.setErrorImageResId(R.drawable.default_img_phar2);
        netImg.setDefaultImageResId(R.drawable.default_img_phar2);
    }

    private void setData(DoctorDetail summary) {
        txtDoctorName.setText(summary.getName());
        txtDepartmentType.setText(summary.getDpmt());
        txtCommentCount.setText(summary.getCommentTimes() + "");
        // The grade is shown with one decimal, so 4.67 becomes 4.7.
        txtGrade.setText(String.format("%.1f", summary.getGrade()));
        txtTitle.setText(summary.getJobTitle());
        // Appends the two profile rows built by createListForAdapter.
        summaryAdapter.spendList(createListForAdapter(summary));
        // Volley loads the avatar; the error and default images set in getData cover failed or
        // pending loads.
        netImg.setImageUrl(getAppClient().getImageHttpAbsoluteUrl(summary.getAvatarUrl(), 0), imageLoader);
        // Html.fromHtml renders the service count in colour, followed by a fixed suffix.
        txtServiceCount.setText(Html.fromHtml("<font color=\"#1b9fd6\">" + summary.getServiceTimes() + "</font>次咨询服务"));
    }

    /**
     * Binds the consult button: consulting needs a network other than type 0 or 2, and a
     * logged-out user is first registered by device before the consult starts.
     */
    private void consultDoctor() {
        Button btnFastConsult = (Button) findViewById(R.id.btnFastConsult);
        btnFastConsult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int netType = getNetStatus().getNetType();
                // 0: 无网络, 2: gprs网络
                if (netType == 0) {
                    toastLongInfo("网络异常,无法启用咨询");
                } else if (netType == 2) {
                    toastLongInfo("当前使用gprs网络无法使用咨询");
                } else {
                    if (isLogin()) { //登陆
                        goToConsult();
                    } else {
                        deviceLoginAndRegist();
                    }
                }
            }
        });
    }

    private void goToConsult() {
        // Type 1 maps to specialty 2, any other type to specialty 1.
        int specialty = mType == 1 ? 2 : 1;
        startConsult(specialty, account, false);
    }

    /**
     * Registers this device and logs in on a background thread, returning an access token; a
     * thrown exception is kept in e and shown as a toast in onPostExecute instead of using the
     * token.
     */
    private AsyncTask deviceRegistAsyncTask() {
        return new AsyncTask<Void, String, String>() {
            Exception e;

            @Override
            protected String doInBackground(Void... params) {
                String accessToken = null;
                try {
                    accessToken = getAppClient().saveMobileImeiInfoAndLogin(getLoginInfo().getDeviceId(),
                            "2.2.9.0603", getChannelCode());
                } catch (Exception ex) {
                    e = ex;
                }
                return accessToken;
            }

            @Override
            protected void onPostExecute(String accessToken) {
                super.onPostExecute(accessToken);
                // Cleared first so the cancel listener and onDestroy no longer see a running task.
                deviceLoginTask = null;
                progressDialog.dismiss();
                if (e == null) {
                    // Records the new token through the application's onLogin, then continues to
                    // the consult the user asked for.
                    getGopharApplication().onLogin(accessToken, false, null, null);
                    goToConsult();
                } else {
                    toastShortInfo(e.getMessage());
                }
            }
        }.execute();
    }

    /**
     * Shows a cancellable spinner and starts device registration; cancelling the dialog cancels
     * the task, so its onPostExecute, which would dismiss the dialog and start the consult, does
     * not run.
     */
    public void deviceLoginAndRegist() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("正在获取设备信息，请稍后...");
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (deviceLoginTask != null) {
                    deviceLoginTask.cancel(true);
                    deviceLoginTask = null;
                }
                progressDialog = null;
            }
        });
        progressDialog.setCancelable(true);
        // Back can cancel the dialog, but touches outside it cannot.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        deviceLoginTask = deviceRegistAsyncTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every running task is cancelled and every open dialog dismissed, so their results are
        // not delivered to the destroyed activity.
        if (getDoctorDetailTask != null) {
            getDoctorDetailTask.cancel(true);
            getDoctorDetailTask = null;
        }
        if (getDoctorCommentTask != null) {
            getDoctorCommentTask.cancel(true);
            getDoctorCommentTask = null;
        }
        if (dlgUpdate != null) {
            dlgUpdate.dismiss();
            dlgUpdate = null;
        }
        if (deviceLoginTask != null) {
            deviceLoginTask.cancel(true);
            deviceLoginTask = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        loadView.completeLoad();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** 装入医生信息list */
    private List<Map<String, Object>> createListForAdapter(DoctorDetail summary) {
        // The three arrays are parallel by index: row 0 holds the profile text and row 1 the
        // skills, each stored with its icon and title under the keys icon, title and contents.
        int[] picload = {R.drawable.icon_202, R.drawable.icon_203};
        String[] doctorDetailTitle = {"简介", "擅长"};
        String[] detail = {summary.getUserprofile(), summary.getSkilled()};
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < picload.length; ++i) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("icon", picload[i]);
            map.put("title", doctorDetailTitle[i]);
            map.put("contents", detail[i]);
            list.add(map);
        }
        return list;
    }

    /* 使用AsyncTask执行异步网络访问 */
    private AsyncTask getDoctorDetail(final String account) {
        // Fetches the detail on a background thread while loadView shows progress, then either
        // clears the progress and fills the views or shows the error message.
        return new AsyncTask<Void, Void, DoctorDetail>() {
            private Exception e;

            @Override
            protected void onPreExecute() {
                loadView.startLoad();
            }

            @Override
            protected DoctorDetail doInBackground(Void... params) {
                DoctorDetail summary = null;
                try {
                    summary = getAppClient().getDoctorDetail(account);
                } catch (Exception ex) {
                    e = ex;
                }
                return summary;
            }

            @Override
            protected void onPostExecute(DoctorDetail summary) {
                // Cleared before handling the result so the field reads null once the task is
                // done.
                getDoctorDetailTask = null;
                if (e == null) {
                    loadView.completeLoad();
                    setData(summary);
                } else {
                    loadView.setError(e.getMessage());
                }

            }
        }.execute();
    }

    /* 使用AsyncTask执行异步网络访问 */
    private AsyncTask getDoctorComment(final String account, final long startID, final int count) {
        // Fetches up to count comments for the account from startID, which is 0 for the first page
        // and otherwise the id of the last loaded comment.
        return new AsyncTask<Void, Void, List<DoctorComment>>() {
            private Exception e;

            @Override
            protected List<DoctorComment> doInBackground(Void... params) {
                List<DoctorComment> comments = null;
                try {
                    comments = getAppClient().searchDoctorComment(account, startID, count);
                } catch (Exception ex) {
                    e = ex;
                }
                return comments;
            }

            @Override
            protected void onPostExecute(List<DoctorComment> comments) {
                getDoctorCommentTask = null;
                // dlgUpdate is only created for later pages, so it can be null here after the
                // first page.
                if (dlgUpdate != null) {
                    dlgUpdate.dismiss();
                }
                if (e == null) {
                    // Only the first page replaces the adapter contents; later pages append.
                    if (startID == 0) {
                        commentAdapter.clearData();
                    }
                    // Example: with PAGE_COUNT 5, a reply of 3 comments sets loadfinish, so the
                    // scroll listener stops asking; a full reply of 5 leaves it false.
                    loadfinish = false;
                    if (comments.size() < PAGE_COUNT) {
                        loadfinish = true;
                    }

                    commentAdapter.spendList(comments);
                } else {
                    toastShortInfo(e.getMessage());
                }
            }
        }.execute();
    }

    /**
     * Starts a later comment page behind a cancellable spinner, doing nothing while another
     * comment task runs; cancelling the spinner cancels the task.
     */
    private void dealLoginProgressDialog(final String account, final long startID, final int count) {
        if (getDoctorCommentTask == null) {
            dlgUpdate = new ProgressDialog(this);
            dlgUpdate.setTitle("数据加载中...");
            dlgUpdate.setMessage("数据加载中，请稍后");
            dlgUpdate.setCancelable(true);
            dlgUpdate.setCanceledOnTouchOutside(false);
            dlgUpdate.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (getDoctorCommentTask != null) {
                        getDoctorCommentTask.cancel(true);
                        getDoctorCommentTask = null;
                    }
                }
            });
            dlgUpdate.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dlgUpdate.show();
            getDoctorCommentTask = getDoctorComment(account, startID, count);
        }
    }
}
