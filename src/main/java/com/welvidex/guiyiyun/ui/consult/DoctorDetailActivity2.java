/*
 * Shows one doctor's details above a paged list of reviews and drives the follow, sign-up, consult
 * and change-doctor actions. onCreate reads the doctor account and mode flags from the Intent,
 * builds the header and footer views, and starts two AsyncTasks: one for the doctor and one for
 * the first page of reviews. Each task is a static nested class that holds the activity, writes
 * its result into activity fields and sets its own task field back to null when it finishes, so
 * the null checks before starting allow one task of each kind at a time. Login screens are started
 * for a result, and onActivityResult resumes the pending action by request code. The scroll
 * listener fades in the title bar and requests further review pages.
 */
package com.welvidex.guiyiyun.ui.consult;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.welvidex.appclient.app.DoctorComment;
import com.welvidex.appclient.app.DoctorDetail;
import com.welvidex.data.model.OrderDetail;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.CircleImageView;
import com.welvidex.guiyiyun.ui.common.CommonDialog;
import com.welvidex.guiyiyun.ui.common.CommonDialogBuilder;
import com.welvidex.guiyiyun.ui.common.DismissClickListener;
import com.welvidex.guiyiyun.ui.mycenter.LoginActivity;
import com.welvidex.guiyiyun.ui.mydoctor.ChangeDoctorActivity;
import com.welvidex.guiyiyun.ui.mydoctor.PrivateDoctorOrderActivity;
import com.welvidex.guiyiyun.ui.textchat.CommitUserInfoActivity;
import com.welvidex.widget.CustomTextView;
import com.welvidex.widget.LoadView;
import com.welvidex.widget.ProgressDialog.MyProgress;

import java.util.List;

/**
 * 医生详情页面: 显示医生信息与评论列表, 并提供关注与取消关注。
 */
public class DoctorDetailActivity2 extends BaseActivity implements
        View.OnClickListener {

    /**
     * Modal wait dialog shown by SignTask and LoadStatusTask. It is created only at the end of
     * onCreate, and those tasks are started only by later taps or login results.
     */
    MyProgress progress;
    // 医生信息卡片
    LinearLayout cardLayout;

    // 医生卡片中的头像
    private CircleImageView doctorImage;

    // 两个咨询按钮
    Button fastConsultButton;
    /**
     * Gets a click listener only when detailSource is 0; for every other source it is hidden.
     */
    Button textConsultButton;

    LoadView loadView;
    // 加载评论时候显示文字提示
    TextView footLoadText;
    ProgressBar footProgressBar;

    // 标题栏的组件
    LinearLayout backLayout;
    LinearLayout optionLayout;
    /**
     * Starts transparent; DetailScrollListener raises its alpha as the list scrolls.
     */
    LinearLayout titleBarLayout;
    /**
     * Title-bar copies of the header numbers, filled by bindDoctor alongside the header fields and
     * shown once the card has scrolled away.
     */
    private TextView barGradeText;
    TextView barFocusText;
    private TextView barCommentCountText;
    private TextView barServiceCountText;

    private Bundle extraBundle;

    /**
     * Null until LoadDoctorTask succeeds; LoadStatusTask and ConsultStatusTask may also replace
     * it. While it is null, actions that need doctor data show a failure toast or do nothing.
     */
    DoctorDetail doctor;

    // 关注按钮
    TextView focusButton;

    /**
     * Read from the doctorType extra, default 1. The value 1 keeps the department line visible and
     * selects consult type 3; any other value hides the line and uses type 4.
     */
    private int doctorType;

    /**
     * Passed on unchanged to ChangeDoctorActivity.
     */
    OrderDetail privateDoctor;

    String rootId;


    private DisplayMetrics metrics;

    // 医生个人信息上半部分
    private View headView;

    // 评论底部显示的一个加载更多
    View footView;

    private TextView nameText;
    private TextView serviceCountText;
    private TextView departmentText;
    private TextView titleText;
    private TextView commentCountText;
    private TextView gradeText;
    private TextView hospitalText;
    private CustomTextView skillText;
    private CustomTextView profileText;

    // 评论列表显示
    ListView listView;

    DoctorDetailAdapter adapter;

    /**
     * Each task field is checked for null before a task is started, to avoid starting a second
     * one. focusTask holds the running sign request and is cleared when that request finishes.
     */
    AsyncTask loadCommentsTask;
    AsyncTask loadDoctorTask;
    AsyncTask loadStatusTask;
    AsyncTask consultStatusTask;

    AsyncTask focusTask;

    /**
     * Set true in the LoadCommentsTask constructor and false when that task posts its result.
     * Together with hasMore it gates the next page request.
     */
    boolean loading = false;
    /**
     * True after a full page or after a failed load, so the next scroll to the bottom asks again.
     */
    boolean hasMore = false;

    /**
     * Counts review pages that loaded successfully.
     */
    int page = 0;

    // 是不是免费签约
    boolean free = false;

    // 进入详情界面的来源类型
    private int originType;

    private long originId;

    // 医生账号
    String account;

    // 每页的评论数量
    int pageSize = 5;

    /**
     * Built on this activity's Volley queue and a bitmap cache that holds four entries.
     */
    private ImageLoader imageLoader;

    private RequestQueue queue;

    private ImageLoader.ImageListener imageListener;

    private long signId;

    /**
     * Read from the detail_sourse extra, default 0. The value 0 means video consult, 1 means sign
     * up, and any other value means change doctor.
     */
    int detailSource; // 详情来源

    /**
     * Kept in fields so that listeners can reach them; SignConfirmListener dismisses signDialog
     * itself.
     */
    CommonDialog signDialog;
    CommonDialog tipDialog;

    /**
     * Each start helper executes a new task and returns it so the caller can store it in the
     * matching task field. execute runs onPreExecute before it returns, so anything that
     * onPreExecute touches must already exist.
     */
    private AsyncTask startLoadStatus() {
        LoadStatusTask task = new LoadStatusTask(this);
        task.execute();
        return task;
    }

    private AsyncTask startSignTask(int type, String account) {
        SignTask signtask = new SignTask(this, type, account);
        signtask.execute();
        return signtask;
    }

    private AsyncTask startLoadDoctor(String account) {
        LoadDoctorTask task = new LoadDoctorTask(this, account);
        task.execute();
        return task;
    }

    private AsyncTask startLoadComments(String account, long fromId, int pageSize) {
        LoadCommentsTask commentsTask = new LoadCommentsTask(this, account, fromId, pageSize);
        commentsTask.execute();
        return commentsTask;
    }

    /**
     * Worked cases: source 1 with free true labels the button "免费签约"; source 0 gives "视频咨询" and
     * also wires the text-consult button; source 2 gives "更换" and hides the text-consult button.
     * The click listener receives the same source value, so the label and the action are chosen
     * from one number.
     */
    private void updateFastConsultButton(int detailSourse) {
        String buttonText = "";
        switch (detailSourse) {
            case 1:
                buttonText = "签约医生";
                if (free) {
                    buttonText = "免费签约";
                }
                break;
            case 0:
                buttonText = "视频咨询";
                break;
            default:
                buttonText = "更换";
        }
        if (detailSourse == 0) {
            textConsultButton.setOnClickListener(new TextConsultClickListener(this));
        } else {
            textConsultButton.setVisibility(View.GONE);
        }

        fastConsultButton.setText(buttonText);
        fastConsultButton.setOnClickListener(new FastConsultClickListener(this, detailSourse));
    }

    /**
     * doctor.getSkilled() and getProfile() are trimmed without a null check, so a null field throws
     * here. Each count is written twice, once to the header card and once to the title bar copy.
     */
    private void bindDoctor(DoctorDetail doctor) {
        nameText.setText(doctor.getName());
        departmentText.setText(doctor.getDpmt());
        commentCountText.setText(doctor.getCommentTimes() + "");
        barCommentCountText.setText(doctor.getCommentTimes() + "");

        // A null or empty hospital falls back to the platform name.
        if(TextUtils.isEmpty(doctor.getHospital())){
            hospitalText.setText("贵医云平台");
        }else{
            hospitalText.setText(doctor.getHospital());
        }

        // For example, a grade of 4.56 is shown as " 4.6", with a leading space, in both the card
        // and the title bar.
        gradeText.setText(" " + String.format("%.1f", doctor.getGrade()));
        barGradeText.setText(" " + String.format("%.1f", doctor.getGrade()));

        titleText.setText(doctor.getJobTitle());
        // The two full-width spaces indent the first line of each text block.
        skillText.setViewText("　　" + doctor.getSkilled().trim());

        profileText.setViewText("　　" + doctor.getUserprofile().trim());

        // 提供给加载图像的监听器
        imageListener = ImageLoader.getImageListener(doctorImage,
                R.drawable.img_doctor_default, R.drawable.img_doctor_default);
        // The same default image is used while loading and on error. The request goes through this
        // activity's queue and is answered from the four-entry cache when the URL is already
        // there.
        imageLoader.get(getAppClient().getImageHttpAbsoluteUrl(doctor.getAvatarUrl(), 0), imageListener);
        serviceCountText.setText(doctor.getServiceTimes() + "");
        barServiceCountText.setText(doctor.getServiceTimes() + "");
        // Replaces the placeholder focus state set in initHeadView with the state returned by the
        // server.
        if (doctor.isFocused()) {
            focusButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_322), null, null, null);
            focusButton.setText("已关注");
        } else {
            focusButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_321), null, null, null);
            focusButton.setText("关注我");
        }
        focusCountText.setText(doctor.getFocusCount() + "");
        barFocusText.setText(doctor.getFocusCount() + "");
    }

    TextView focusCountText;
    TextView barTitleText;

    private void initHeadView() {
        // Inflated without a parent, because it is added later as the list header, which makes it
        // list position 0.
        headView = getLayoutInflater().inflate(R.layout.doctor_detail_item_head, null);

        cardLayout = (LinearLayout) headView.findViewById(R.id.cardLL);

        nameText = (TextView) headView.findViewById(R.id.txtDoctorName);
        serviceCountText = (TextView) headView.findViewById(R.id.txtServiceCount);

        departmentText = (TextView) headView.findViewById(R.id.txtDepartmentType);
        titleText = (TextView) headView.findViewById(R.id.txtTitle);

        commentCountText = (TextView) headView.findViewById(R.id.txtCommentCount);
        gradeText = (TextView) headView.findViewById(R.id.txtGrade);

        focusButton = (TextView) headView.findViewById(R.id.btnFocus);
        focusCountText = (TextView) headView.findViewById(R.id.txtFocus);

        profileText = (CustomTextView) headView.findViewById(R.id.txtDoctorProfile);
        skillText = (CustomTextView) headView.findViewById(R.id.txtDoctorSkill);

        hospitalText = (TextView) headView.findViewById(R.id.txtHospital);

        doctorImage = (CircleImageView) this.headView.findViewById(R.id.imgPharmacist);
        doctorImage.setBorderWidth(1);
        doctorImage.setBorderColor(getResources().getColor(R.color.gray_02));
        doctorImage.setImageDrawable(getResources().getDrawable(R.drawable.img_doctor_default));

        // The department line is shown only for doctorType 1.
        if (doctorType != 1) {
            departmentText.setVisibility(View.GONE);
        }

        // 标注为关注我
        focusButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_321), null, null, null);
        focusButton.setText("关注我");
        focusButton.setOnClickListener(this);
        // This relies on loadView already having been found in onCreate, because the task's
        // onPreExecute calls it before execute returns.
        if (loadDoctorTask == null)
            loadDoctorTask = startLoadDoctor(account);

        // detailSource and free are read from the Intent before initHeadView runs, so the label
        // set here is final.
        updateFastConsultButton(detailSource);
    }

    /**
     * The footer is not attached here; LoadCommentsTask adds it when the first review page
     * finishes.
     */
    private void initFootView() {
        footView = getLayoutInflater().inflate(
                R.layout.doctor_detail_item_foot, null);
        footLoadText = (TextView) footView.findViewById(R.id.txtLoad);
        footProgressBar = (ProgressBar) footView
                .findViewById(R.id.loadProgress);
        // 隐藏进度条
        footProgressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1234566 comes from the video-consult button after a login.
        if(requestCode==1234566&&resultCode==RESULT_OK){
            startConsult();
        }
        // After login, the focus action runs based on the current
        // state: code 2 means unfocus and code 1 means focus. If the doctor has not loaded yet,
        // a message is shown instead.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            if (doctor == null) {
                toastShortInfo("获取医生信息失败");
            } else if (doctor.isFocused()) {
                if (focusTask == null)
                    focusTask = startSignTask
                            (2, doctor.getAccount());
            } else {
                if (focusTask == null)
                    focusTask = startSignTask
                            (1, doctor.getAccount());
            }
        } else if (requestCode == 111111 && resultCode == RESULT_OK) {
                // Request code 111111 comes from the text-consult button; the status task it
                // starts opens the consult form.
                if(consultStatusTask==null){
                    consultStatusTask=startConsultStatus();
                }
        }
    }

    /**
     * Only the focus button uses this activity as its listener. When the user is logged in, the
     * current isFocused value picks unfollow (2) or follow (1). Otherwise login opens with request
     * code 1000.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnFocus) {
            // 是否已经登录
            if (isLogin()) {
                // 是否已经关注了此医生
                if (doctor == null) {
                    toastShortInfo("获取医生信息失败");
                } else if (doctor.isFocused()) {
                    if (focusTask == null)
                        focusTask = startSignTask(2,
                                doctor.getAccount());
                } else {
                    if (focusTask == null)
                        focusTask = startSignTask(1,
                                doctor.getAccount());
                }
            } else {
                // 回跳到当前的页面
                Intent intent = new Intent(this, LoginActivity.class);
                startActivityForResult(intent, 1000);
            }
        }

    }

    /**
     * AsyncTask.execute returns the task itself, which callers store in consultStatusTask.
     */
    final AsyncTask startConsultStatus() {
        return new ConsultStatusTask(this).execute();
    }

    /**
     * Network types 0 and 2 block the consult with a message. Every other value calls the
     * six-argument startConsult with consult type 3 for doctorType 1 and type 4 otherwise. The
     * default label sits before case 2 but does not catch 2, because Java matches case labels
     * before falling to default.
     */
    final void startConsult() {
        int netType = getNetStatus().getNetType();
        switch (netType) {
            case 0:
                toastLongInfo("网络异常,无法启用咨询");
                break;
            default:
                startConsult(doctorType == 1 ? 3 : 4, account, false, originType, originId, extraBundle);
                break;
            case 2://gprs
                toastLongInfo("当前使用gprs网络无法使用咨询");
                break;
        }
    }


    /**
     * Starts the status check only if none is running, so repeated taps on the sign button produce
     * one request.
     */
    final void ensureLoadStatus() {
        if (loadStatusTask == null) {
            loadStatusTask = startLoadStatus();
        }
    }

    /**
     * Does nothing while doctor is null; ConsultStatusTask sets doctor just before calling this.
     */
    final void openCommitUserInfo() {
        if (doctor != null) {
            startActivity(new Intent(this, CommitUserInfoActivity.class).putExtra("DOC_NAME", doctor.getName()).putExtra("DOC_HOSPITAL", doctor.getHospital()).putExtra("DOC_HEAD", doctor.getAvatarUrl()).putExtra("HOSPITAL_ID", doctor.getHospitalId()).putExtra("DMPT", doctor.getDpmt()).putExtra("JOB_TITLE", doctor.getJobTitle()).putExtra("account", doctor.getAccount()));
        }
    }

    /**
     * Shown by LoadStatusTask when the doctor is already signed; the dialog is kept in tipDialog.
     */
    final void showDuplicateSignDialog() {
        CommonDialogBuilder builder = new CommonDialogBuilder(this);
        builder.setMessage("无法重复签约私人医生\n1.如果该医生已签约成功，请到【个人中心】->【私人医生】查看；\n2.如果该医生已签约但未支付，请直接支付或者删除后重新签约。");
        builder.setMessageGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        DuplicateSignOkListener l = new DuplicateSignOkListener(this);
        builder.setPositiveButton("确定", l);
        tipDialog = builder.create();
        tipDialog.show();
    }

    /**
     * LoadStatusTask sets doctor just before calling this, so the null branch is reached only by
     * other callers.
     */
    final void showSignConfirm() {
        if (doctor == null) {
            toastShortInfo("获取医生信息失败");
        } else {
            CommonDialogBuilder builder = new CommonDialogBuilder(this);
            builder.setMessage("您选择了私人医生\n" + doctor.getName() + "(" + doctor.getDpmt() + "," + doctor.getJobTitle() + ")");
            builder.setMessageGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            builder.setNegativeButton("取消", new SignCancelListener(this));
            SignConfirmListener l = new SignConfirmListener(this);
            builder.setPositiveButton("确定", l);
            signDialog = builder.create();
            signDialog.show();
        }
    }

    /**
     * Returns an estimated scroll distance in pixels. It adds the hidden part of the first child,
     * that child's height times the number of rows above it, and the whole list height once row 0
     * (the header) has scrolled off. Example: header at position 0 with top -120 gives 120;
     * position 2 with top -30, row height 200 and list height 1000 gives 30 + 400 + 1000 = 1430.
     * Returns 0 before any child is laid out.
     */
    public int getScrollVerticalOffset() {
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = c.getTop();
        int offset = 0;
        // 代表当前第一项不是第一个节点
        if (firstVisiblePosition >= 1) {
            offset = listView.getHeight();
        }
        return -top + firstVisiblePosition * c.getHeight() + offset;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctor_detail_activity2);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Default values for missing extras: origin values 0, doctorType 1, detail_sourse 0, FREE
        // false. A missing account stays null and is passed as is to every request.
        originType = getIntent().getIntExtra("origin_type", 0);
        originId = getIntent().getLongExtra("origin_id", 0);
        account = getIntent().getStringExtra("account");
        doctorType = getIntent().getIntExtra("doctorType", 1);
        detailSource = getIntent().getIntExtra("detail_sourse", 0);
        free = getIntent().getBooleanExtra("FREE", false);
        rootId = getIntent().getStringExtra("ROOTI_ID");
        signId = getIntent().getLongExtra("signId", 0);
        extraBundle = getIntent().getBundleExtra("bundle");
        privateDoctor = (OrderDetail) getIntent().getSerializableExtra("PRIVATE_DOCTOR_DETAIL");
        queue = Volley.newRequestQueue(this);

        imageLoader = new ImageLoader(queue, new DoctorImageListener(this));

        optionLayout = (LinearLayout) findViewById(R.id.optionLL);

        titleBarLayout = (LinearLayout) findViewById(R.id.titleBar);
        backLayout = (LinearLayout) findViewById(R.id.backLL);

        // loadView starts hidden and must be assigned before initHeadView, whose doctor load calls
        // loadView.startLoad at once.
        loadView = (LoadView) findViewById(R.id.loadView);
        barTitleText = (TextView) findViewById(R.id.txt_title);
        barGradeText = (TextView) findViewById(R.id.txtGrade);
        barFocusText = (TextView) findViewById(R.id.txtFocus);
        barCommentCountText = (TextView) findViewById(R.id.txtCommentCount);
        barServiceCountText = (TextView) findViewById(R.id.txtServiceCount);
        
        textConsultButton = (Button) findViewById(R.id.btnTextConsult);

        loadView.setVisibility(View.GONE);
        fastConsultButton = (Button) findViewById(R.id.btnFastConsult);
        loadView.addOnBtnClickListener(new LoadViewRetryListener(this));
        // 标题栏背景设为透明
        titleBarLayout.setBackgroundColor(getResources().getColor(
                R.color.transparent));
        backLayout.setOnClickListener(new BackClickListener(this));
        // Order matters here. initHeadView reads the buttons found above and starts the doctor
        // load, and the comments load below needs footView from initFootView and the adapter set
        // just before it.
        initHeadView();
        initFootView();
        listView = (ListView) findViewById(R.id.detailList);
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headView);
        adapter = new DoctorDetailAdapter(this);
        listView.setOnScrollListener(new DetailScrollListener(this));
        listView.setAdapter(adapter);
        if (loadCommentsTask == null)
            loadCommentsTask = startLoadComments(account, 0, pageSize);

        // ProgressCancelListener runs when this dialog is cancelled and stops a running status
        // check.
        progress = new MyProgress(this, new ProgressCancelListener(this));
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatcher threads that this activity created in onCreate.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }

    /**
     * 读取医生详情（含当前用户的关注、签约状态）并显示；失败时加载框显示错误和重试。
     */
    static class LoadDoctorTask extends AsyncTask<Void, Void, DoctorDetail> {
        private final DoctorDetailActivity2 activity;
        private final String account;
        /**
         * Holds the exception message from the background thread for onPostExecute. It stays null
         * when the client returns null without throwing.
         */
        private String error;

        LoadDoctorTask(DoctorDetailActivity2 activity, String account) {
            this.activity = activity;
            this.account = account;
        }

        @Override
        protected void onPreExecute() {
            activity.loadView.startLoad();
        }

        @Override
        protected DoctorDetail doInBackground(Void... params) {
            try {
                return activity.getAppClient().getDoctorDetail(account);
            } catch (Exception e) {
                error = e.getMessage();
                return null;
            }
        }

        @Override
        protected void onPostExecute(DoctorDetail detail) {
            // The field is cleared first, so a retry or a reload after following can start a new
            // load even when this one failed.
            activity.loadDoctorTask = null;
            if (detail == null) {
                activity.loadView.setError(error);
                return;
            }
            activity.loadView.completeLoad();
            activity.doctor = detail;
            activity.bindDoctor(detail);
        }
    }

    /**
     * 读取一页评论（fromId 之前的 size 条，0 为最新）追加到列表；满页时还有下一页。
     */
    static class LoadCommentsTask extends AsyncTask<Void, Void, List<DoctorComment>> {
        private final DoctorDetailActivity2 activity;
        private final String account;
        private final long fromId;
        private final int size;

        LoadCommentsTask(DoctorDetailActivity2 activity, String account, long fromId, int size) {
            this.activity = activity;
            this.account = account;
            this.fromId = fromId;
            this.size = size;
            // The constructor runs on the caller's thread before execute, so the scroll listener
            // sees loading as true before doInBackground starts.
            activity.loading = true;
        }

        @Override
        protected List<DoctorComment> doInBackground(Void... params) {
            try {
                return activity.getAppClient().searchDoctorComment(account, fromId, size);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<DoctorComment> comments) {
            activity.loadCommentsTask = null;
            activity.loading = false;
            // The footer is added only on the first completion; passing false for isSelectable
            // keeps the footer row from being selectable.
            if (activity.listView.getFooterViewsCount() == 0) {
                activity.listView.addFooterView(activity.footView, null, false);
            }
            // On failure, page stays unchanged and hasMore is set true, so the next idle scroll at
            // the bottom asks again starting from the same last item.
            if (comments == null) {
                activity.footLoadText.setText("评论加载失败，上拉重试");
                activity.hasMore = true;
                return;
            }
            activity.page++;
            activity.adapter.spendList(comments);
            // Example with size 5: five returned items leave hasMore true. Three items set it
            // false, and the footer then reads "暂无评论" if the adapter is still empty, or "没有更多评论了"
            // otherwise.
            activity.hasMore = comments.size() == size;
            activity.footLoadText.setText(activity.hasMore ? "上拉加载更多评论"
                    : activity.adapter.getCount() == 0 ? "暂无评论" : "没有更多评论了");
        }
    }

    /**
     * 关注（type 1）或取消关注（type 2），成功后重新读取医生以显示新的关注状态和人数。
     */
    static class SignTask extends AsyncTask<Void, Void, Boolean> {
        private final DoctorDetailActivity2 activity;
        private final int type;
        private final String account;
        private String error;

        SignTask(DoctorDetailActivity2 activity, int type, String account) {
            this.activity = activity;
            this.type = type;
            this.account = account;
        }

        @Override
        protected void onPreExecute() {
            activity.progress.showDialog("请稍后...");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // type goes straight to focusDoctor. Any exception counts as a failure, and its
                // message is kept for the toast.
                activity.getAppClient().focusDoctor(account, type);
                return true;
            } catch (Exception e) {
                error = e.getMessage();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            // focusTask is cleared before the result is checked, so a failed request does not
            // block another tap.
            activity.focusTask = null;
            activity.progress.dismiss();
            if (!ok) {
                activity.toastShortInfo(error);
                return;
            }
            activity.toastShortInfo(type == 1 ? "关注成功" : "已取消关注");
            // The reload is skipped while a doctor load is already running.
            if (activity.loadDoctorTask == null) {
                activity.loadDoctorTask = activity.startLoadDoctor(account);
            }
        }
    }

    /**
     * 签约前重新读取医生和当前用户的签约状态：已签约（含待支付）时提示不能重复签约，否则请用户确认。
     */
    static class LoadStatusTask extends AsyncTask<Void, Void, DoctorDetail> {
        private final DoctorDetailActivity2 activity;
        private String error;

        LoadStatusTask(DoctorDetailActivity2 activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            activity.progress.showDialog("请稍后...");
        }

        @Override
        protected DoctorDetail doInBackground(Void... params) {
            try {
                // This always calls the server, unlike ConsultStatusTask, so the signed state
                // reflects the moment of the tap.
                return activity.getAppClient().getDoctorDetail(activity.account);
            } catch (Exception e) {
                error = e.getMessage();
                return null;
            }
        }

        @Override
        protected void onPostExecute(DoctorDetail detail) {
            activity.loadStatusTask = null;
            activity.progress.dismiss();
            if (detail == null) {
                activity.toastShortInfo(error);
            } else if (detail.isSigned()) {
                activity.showDuplicateSignDialog();
            } else {
                activity.doctor = detail;
                activity.showSignConfirm();
            }
        }
    }

    /**
     * 图文咨询（登录后）：确认医生信息已取到，再进入咨询信息填写。
     */
    static class ConsultStatusTask extends AsyncTask<Void, Void, DoctorDetail> {
        private final DoctorDetailActivity2 activity;
        private String error;

        ConsultStatusTask(DoctorDetailActivity2 activity) {
            this.activity = activity;
        }

        @Override
        protected DoctorDetail doInBackground(Void... params) {
            // Reads activity.doctor from the background thread; when the doctor is already loaded,
            // no request is made.
            if (activity.doctor != null) {
                return activity.doctor;
            }
            try {
                return activity.getAppClient().getDoctorDetail(activity.account);
            } catch (Exception e) {
                error = e.getMessage();
                return null;
            }
        }

        @Override
        protected void onPostExecute(DoctorDetail detail) {
            activity.consultStatusTask = null;
            if (detail == null) {
                activity.toastShortInfo(error);
                return;
            }
            activity.doctor = detail;
            activity.openCommitUserInfo();
        }
    }

    /**
     * 图文咨询按钮：需要用户登录（登录结果为 111111）。
     */
    static class TextConsultClickListener implements View.OnClickListener {
        private final DoctorDetailActivity2 activity;

        TextConsultClickListener(DoctorDetailActivity2 activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // When the user is logged in and a status task is already running, the tap does
            // nothing.
            if (!activity.isUserLogin()) {
                activity.startActivityForResult(new Intent(activity, LoginActivity.class), 111111);
            } else if (activity.consultStatusTask == null) {
                activity.consultStatusTask = activity.startConsultStatus();
            }
        }
    }

    /**
     * 下方主按钮：0 视频咨询（未登录先登录，结果 1234566），1 签约医生，2 更换私人医生（交给更换页，列表页随之刷新）。
     */
    static class FastConsultClickListener implements View.OnClickListener {
        private final DoctorDetailActivity2 activity;
        private final int source;

        FastConsultClickListener(DoctorDetailActivity2 activity, int source) {
            this.activity = activity;
            this.source = source;
        }

        @Override
        public void onClick(View v) {
            if (source == 0) {
                if (activity.isLogin()) {
                    activity.startConsult();
                } else {
                    activity.startActivityForResult(new Intent(activity, LoginActivity.class), 1234566);
                }
            } else if (source == 1) {
                activity.ensureLoadStatus();
            } else if (activity.doctor != null) {
                activity.startActivity(new Intent(activity, ChangeDoctorActivity.class)
                        .putExtra("PRIVATE_DOCTOR_DETAIL", activity.privateDoctor)
                        .putExtra("DOCTOR_DETAIL", activity.doctor));
                // RESULT_OK is set before finish so the calling screen receives it.
                activity.setResult(RESULT_OK);
                activity.finish();
            }
        }
    }

    /**
     * 不能重复签约的提示：确定后关闭。
     */
    static class DuplicateSignOkListener extends DismissClickListener {
        DuplicateSignOkListener(DoctorDetailActivity2 activity) {
        }
    }

    static class SignCancelListener extends DismissClickListener {
        SignCancelListener(DoctorDetailActivity2 activity) {
        }
    }

    /**
     * 确认签约：进入签约支付（选套餐、同意规则、支付），列表页随之刷新。
     */
    static class SignConfirmListener implements DialogInterface.OnClickListener {
        private final DoctorDetailActivity2 activity;

        SignConfirmListener(DoctorDetailActivity2 activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.signDialog.dismiss();
            activity.startActivity(new Intent(activity, PrivateDoctorOrderActivity.class)
                    .putExtra("account", activity.account));
            activity.setResult(RESULT_OK);
            activity.finish();
        }
    }

    /**
     * 医生头像的内存缓存（Volley 图片缓存）。
     */
    static class DoctorImageListener implements ImageLoader.ImageCache {
        /**
         * LruCache's default sizeOf counts entries, so at most four bitmaps are kept whatever
         * their size.
         */
        private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4);

        DoctorImageListener(DoctorDetailActivity2 activity) {
        }

        @Override
        public Bitmap getBitmap(String url) {
            return cache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            cache.put(url, bitmap);
        }
    }

    static class LoadViewRetryListener implements LoadView.OnBtnClickListener {
        private final DoctorDetailActivity2 activity;

        LoadViewRetryListener(DoctorDetailActivity2 activity) {
            this.activity = activity;
        }

        @Override
        public void onBtnClick() {
            // Retries only the doctor load; the review list retries through scrolling instead.
            if (activity.loadDoctorTask == null) {
                activity.loadDoctorTask = activity.startLoadDoctor(activity.account);
            }
        }
    }

    static class BackClickListener implements View.OnClickListener {
        private final DoctorDetailActivity2 activity;

        BackClickListener(DoctorDetailActivity2 activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    /**
     * 滚动时标题栏随医生卡片移出而变为不透明，并显示医生姓名和各项数字；停在最后一行且还有评论时读下一页。
     */
    static class DetailScrollListener implements AbsListView.OnScrollListener {
        private final DoctorDetailActivity2 activity;

        DetailScrollListener(DoctorDetailActivity2 activity) {
            this.activity = activity;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // view.getCount includes the header and footer rows, so this fires when the last row,
            // the footer once it is attached, is in view and scrolling has stopped.
            if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
                    && activity.hasMore && !activity.loading && activity.loadCommentsTask == null) {
                int count = activity.adapter.getCount();
                // fromId is the value the adapter's getMoreDataId gives for its last item, or 0
                // when the adapter holds none.
                activity.loadCommentsTask = activity.startLoadComments(activity.account,
                        count == 0 ? 0 : activity.adapter.getMoreDataId(count - 1), activity.pageSize);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int height = activity.cardLayout.getHeight();
            // shown is the scroll offset as a fraction of the card height, capped at 1, and is 0
            // before the card is measured. Example: a card height of 600 with an offset of 120
            // gives 0.2 and an alpha of (int)(0.2 * 255) = 51. At 1 the bar is opaque, the option
            // row appears and the title shows the doctor's name once it has loaded.
            float shown = height == 0 ? 0 : Math.min(1f, activity.getScrollVerticalOffset() / (float) height);
            activity.titleBarLayout.setBackgroundColor(Color.argb((int) (shown * 255), 0x1B, 0x9F, 0xD6));
            activity.optionLayout.setVisibility(shown >= 1 ? View.VISIBLE : View.INVISIBLE);
            activity.barTitleText.setText(shown >= 1 && activity.doctor != null ? activity.doctor.getName() : "");
        }
    }

    /**
     * 评论列表
     */
    static class DoctorDetailAdapter extends DoctorDetailCommentAdapter {
        DoctorDetailAdapter(DoctorDetailActivity2 activity) {
            super(activity);
        }
    }

    /**
     * 取消进度框时停止关注或签约状态的请求
     */
    static class ProgressCancelListener implements DialogInterface.OnCancelListener {
        private final DoctorDetailActivity2 activity;

        ProgressCancelListener(DoctorDetailActivity2 activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Only the status task is cancelled. After cancel(true), AsyncTask skips
            // onPostExecute, so the field is cleared here instead of by the task.
            if (activity.loadStatusTask != null) {
                activity.loadStatusTask.cancel(true);
                activity.loadStatusTask = null;
            }
        }
    }
}
