/*
 * Shows one private-doctor contract, picked by the "signId" and "account" intent extras, as a
 * ListView whose header carries the doctor and plan details and whose rows come from a
 * DoctorDetailCommentAdapter. onCreate builds the views and a Volley image loader, and
 * initHeadView starts the detail load. bindSignDetail fills the header from an OrderDetail, and
 * bindActionButtons picks the bottom buttons by contract status. Most work is handed to task and
 * listener classes that receive this activity. A refresh marked by setRefreshPending makes
 * onResume reload the detail and lets the next status-1 bind report RESULT_OK.
 */
package com.welvidex.guiyiyun.ui.mydoctor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.welvidex.data.model.OrderDetail;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.CircleImageView;
import com.welvidex.guiyiyun.ui.common.ClickListener;
import com.welvidex.guiyiyun.ui.common.CommonDialog;
import com.welvidex.guiyiyun.ui.common.CommonDialogBuilder;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.guiyiyun.ui.consult.DoctorDetailCommentAdapter;
import com.welvidex.guiyiyun.ui.textchat.CommitUserInfoActivity;
import com.welvidex.guiyiyun.util.Image;
import com.welvidex.widget.CustomTextView;
import com.welvidex.widget.LoadView;
import com.welvidex.widget.ProgressDialog.MyProgress;

public class MyDoctorDetailActivity extends BaseActivity implements ClickListener {
    private TitleView titleBar;
    private ImageLoader imageLoader;
    private ImageLoader.ImageListener imageListener;
    /**
     * initHeadView and onResume start a detail load only while this is null, so a held task stops
     * a second one from starting.
     */
    AsyncTask detailTask;
    OrderDetail signDetail;
    long signId;
    LoadView loadView;
    ListView detailList;
    CommonDialog confirmDialog;
    private Button leftButton;
    private Button rightButton;
    private Button consultButton;
    private RequestQueue requestQueue;


    DoctorDetailCommentAdapter adapter;
    int pageSize = 5;
    boolean loadingMore = false;
    boolean loadFinished = false;
    /**
     * Set through setRefreshPending. While it is true, onResume reloads the detail if no detail
     * task is held, and bindActionButtons clears it after setting RESULT_OK for a status-1
     * contract.
     */
    private boolean refreshPending = false;

    ProgressBar footProgress;
    TextView footText;
    View footView;
    private View headView;
    int pageNum = 0;

    // 头部布局信息
    private CircleImageView pharmacistImage;  // 医生头像
    private ImageView orderImage; // 签约签标
    private TextView doctorNameText; // 医生姓名
    private TextView serviceCountText; // 已服务次数
    private TextView departmentText; // 科室
    private TextView titleText; // 职称或者等级
    private TextView dayText; // 剩余天数
    private TextView planNameText; // 计划名字
    private TextView planTimeText; // 计划时长
    private TextView doorCountText; // 计划上门次数
    private TextView planPriceText; // 计划价格
    private CustomTextView profileText; // 医生简介
    private CustomTextView skillText; // 专长
    private TextView serviceContentText; // 服务内容
    private TextView signTimeText; // 签约时间

    String account;

    AsyncTask actionTask;
    MyProgress loadProgress;
    MyProgress deleteProgress;
    AsyncTask signTask;
    AsyncTask doctorListTask;



    /**
     * Each call builds a new MyProgress and replaces the previous reference. Cancelling it reaches
     * LoadProgressCancelListener, which holds this activity.
     */
    final void showLoadingProgress() {
        loadProgress = new MyProgress(this, new LoadProgressCancelListener(this));
        loadProgress.showDialog("加载中");
    }


    /**
     * The built dialog is kept in confirmDialog before it is shown. Both buttons get listener
     * objects that hold this activity instead of acting here.
     */
    final void showDeleteConfirm() {
        final CommonDialogBuilder b = new CommonDialogBuilder(this);
        b.setMessageGravity(Gravity.CENTER);
        b.setMessage("确认删除该笔私人医生合约?");
        b.setNegativeButton("取消", new CancelDeleteListener(this));
        b.setPositiveButton("确定", new ConfirmDeleteListener(this));

        confirmDialog = b.create();
        confirmDialog.show();
    }


    /**
     * Same pattern as showLoadingProgress, with the cancel routed to DeleteProgressCancelListener
     * and the dialog kept in deleteProgress.
     */
    final void showDeleteProgress() {
        deleteProgress = new MyProgress(this, new DeleteProgressCancelListener(this));
        deleteProgress.showDialog("删除中");
    }

    // 获取签约详情
    AsyncTask startDetailLoad(long signId) {
        // Executes with no arguments and returns the running task so callers can store it in
        // detailTask.
        return (AsyncTask) new DetailLoadTask(this, signId).execute();
    }

    /**
     * The operation string, sign id and amount go unchanged to the SignTask constructor, and the
     * running task is returned.
     */
    AsyncTask startSignTask(String oper, long signId, int money) {
        return (AsyncTask) new SignTask(this, oper, signId, money).execute();
    }

    private void initHeadView() {
        // Inflated without a parent because onCreate attaches it to the list as a header view.
        headView = getLayoutInflater().inflate(R.layout.my_doctor_detail_item_head, null);
        orderImage = (ImageView) headView.findViewById(R.id.imgOrder);

        doctorNameText = (TextView) headView.findViewById(R.id.txtDoctorName);
        serviceCountText = (TextView) headView.findViewById(R.id.txtServiceCount);
        departmentText = (TextView) headView.findViewById(R.id.txtDepartmentType);
        signTimeText = (TextView) headView.findViewById(R.id.txtSignTime);
        titleText = (TextView) headView.findViewById(R.id.txtTitle);
        dayText = (TextView) headView.findViewById(R.id.txtDay);
        planNameText = (TextView) headView.findViewById(R.id.txtPlanName);
        planPriceText = (TextView) headView.findViewById(R.id.txtPlanPrice);
        planTimeText = (TextView) headView.findViewById(R.id.txtPlanTimeLong);
        doorCountText = (TextView) headView.findViewById(R.id.txtPlanDoorCount);
        profileText = (CustomTextView) headView
                .findViewById(R.id.txtDoctorProfile);
        skillText = (CustomTextView) headView.findViewById(R.id.txtDoctorSkill);
        serviceContentText = (TextView) headView.findViewById(R.id.txtServiceContent);


        pharmacistImage = (CircleImageView) headView
                .findViewById(R.id.imgPharmacist);
        titleBar = (TitleView) findViewById(R.id.title_bar);
        pharmacistImage.setBorderWidth(1);
        pharmacistImage.setBorderColor(getResources().getColor(R.color.gray_02));
        // The default doctor picture shows until bindSignDetail's image request replaces it.
        pharmacistImage.setImageDrawable(getResources().getDrawable(
                R.drawable.img_doctor_default));

        headView.findViewById(R.id.txt_service_rules).setOnClickListener(new ServiceRulesClickListener(this));

        // The detail load starts here, so signId must already hold the intent extra; onCreate
        // reads it before calling this method.
        if (detailTask == null) {
            detailTask = startDetailLoad(signId);
        }
    }

    /**
     * Fills the header from one OrderDetail. Status 1 is a running contract, 99 has its own look,
     * and any other status is shown as expired or terminated. The plan must be non-null, since its
     * name, days, price and content are read in every case.
     */
    void bindSignDetail(OrderDetail signDetail) {
        if (signDetail.getStatus() == 1) {
            orderImage.setVisibility(View.VISIBLE);
            // Remaining days 1 to 6 show red with the count, and -1 shows red as under one day.
            // Every other value, including 0 and 7 or more, shows green. For example, 3 gives a
            // red "剩余天数 3" and 10 gives a green "剩余天数 10".
            if ((signDetail.getRemainDays() > 0) && (signDetail.getRemainDays() < 7)) {
                dayText.setTextColor(getResources().getColor(R.color.red_06));
                dayText.setText("剩余天数 " + signDetail.getRemainDays() );
            } else if(signDetail.getRemainDays() == -1){
                dayText.setText("剩余天数 <1天");
                dayText.setTextColor(getResources().getColor(R.color.red_06));
            } else {
                dayText.setText("剩余天数 " + signDetail.getRemainDays());
                dayText.setTextColor(getResources().getColor(R.color.green_10));
            }
            signTimeText.setVisibility(View.VISIBLE);
            signTimeText.setText("签约日期：" + signDetail.getSignTime());

        } else if (signDetail.getStatus() == 99) {
            orderImage.setVisibility(View.GONE);
            signTimeText.setVisibility(View.GONE);
            dayText.setText("剩余天数 0");
            dayText.setTextColor(getResources().getColor(R.color.gray_36));
            serviceCountText.setTextColor(getResources().getColor(R.color.gray_36));
        } else {//合约已过期或已解约
            orderImage.setVisibility(View.GONE);

            serviceCountText.setTextColor(getResources().getColor(R.color.gray_36));
            dayText.setTextColor(getResources().getColor(R.color.red_06));
            // Only status 2 reads as expired; any other status reaching this branch reads as
            // terminated.
            dayText.setText(signDetail.getStatus() == 2 ? "已过期" : "已解约");
            signTimeText.setVisibility(View.VISIBLE);
            signTimeText.setText("签约日期：" + signDetail.getSignTime());
        }

        doctorNameText.setText(signDetail.getDoctorName());
        departmentText.setText(signDetail.getDepartment());
        titleText.setText(signDetail.getJobTitle());
        // Skill and profile must be non-null before trimming. The two full-width spaces act as a
        // first-line indent.
        String skill = signDetail.getSkill().trim();
        skillText.setViewText("　　" + skill);
        String profile = signDetail.getProfile().trim();
        profileText.setViewText("　　" + profile);
        planNameText.setText(signDetail.getPlan().getName());
        planTimeText.setText(signDetail.getPlan().getDays() + "天");
        doorCountText.setText(signDetail.getDoorCount() + "次");
        planPriceText.setText(Image.formatPrice(signDetail.getPlan().getPrice()));
        serviceContentText.setText(signDetail.getPlan().getServiceContent());
        // The same default drawable serves as both the in-progress image and the error image.
        imageListener= ImageLoader.getImageListener(pharmacistImage, R.drawable.img_doctor_default,
                R.drawable.img_doctor_default);
        imageLoader.get(getAppClient().getImageHttpAbsoluteUrl(signDetail.getAvatarUrl(), 0),
                imageListener);
        // Service type 0 shows the total service count; any other type shows the plan's remaining
        // home visits instead.
        if(signDetail.getServiceType() == 0){
            serviceCountText.setText("服务次数 " + signDetail.getServiceCount());
        } else{
            serviceCountText.setText("剩余上门次数 " + signDetail.getPlan().getRemainDoorCount());
        }
    }

    void setRefreshPending(boolean refreshPending) {
        this.refreshPending = refreshPending;
    }

    private void initFootView() {
        footView = getLayoutInflater().inflate(R.layout.doctor_detail_item_foot, null);
        footText = (TextView) footView.findViewById(R.id.txtLoad);
        footProgress = (ProgressBar) footView.findViewById(R.id.loadProgress);
        // The loading spinner starts hidden so the footer first shows only its text.
        footProgress.setVisibility(View.GONE);
    }

    // 根据合约状态绑定按钮事件
    final void bindActionButtons(OrderDetail signDetail) {

        if (signDetail.getStatus() == 1) { // 合约有效，可以咨询
            // A pending refresh reports RESULT_OK, once, to whatever started this activity for a
            // result. The flag is then cleared so later binds don't repeat it.
            if (refreshPending) {
                setResult(RESULT_OK);
                refreshPending = false;
            }
            bindConsultButton(signDetail);
        } else if (signDetail.getStatus() == 99) {
            leftButton.setText("删除");
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText("立即支付");

            // Status 99 uses DeleteClickListener and PayClickListener. Other statuses that are not
            // 1 use the separate DeleteOnlyClickListener, with the pay button hidden.
            leftButton.setOnClickListener(new DeleteClickListener(this));
            rightButton.setOnClickListener(new PayClickListener(this));
        } else {
            leftButton.setText("删除");
            rightButton.setVisibility(View.GONE);

            leftButton.setOnClickListener(new DeleteOnlyClickListener(this));
        }
    }

    /**
     * Executes a StatusLoadTask holding this activity and returns it to the caller.
     */
    final AsyncTask startStatusLoad() {
        return (AsyncTask) new StatusLoadTask(this).execute();
    }


    /**
     * A null item disables both the consult button and the right button. The left button is hidden
     * and the right one is relabelled for video.
     */
    private void bindConsultButton(OrderDetail doctorItem) {
        consultButton.setVisibility(View.VISIBLE);

        if ((doctorItem != null) && doctorItem.canConsult()) {
            consultButton.setEnabled(true);
            // The text consult listener is attached only when consulting is allowed.
            consultButton.setOnClickListener(new ConsultClickListener(this));
        } else {
            // The button is disabled here and enabled again when a later refresh allows
            // consulting.
            consultButton.setEnabled(false);
        }

        leftButton.setVisibility(View.GONE);
        rightButton.setText("视频咨询");

        if ((doctorItem != null) && doctorItem.canVideoConsult()) {
            rightButton.setEnabled(true);
        } else {
            rightButton.setEnabled(false);
        }
        // The video listener is attached even when the button is disabled, so a later enable needs
        // no rebinding.
        rightButton.setOnClickListener(new VideoConsultClickListener(this));

    }

    final void openUserInfo() {
        // Does nothing until a detail has been loaded into signDetail.
        if (signDetail != null) {
            startActivity(new Intent(MyDoctorDetailActivity.this,
                    CommitUserInfoActivity.class)
                    .putExtra("DOC_NAME", signDetail.getDoctorName())
                    .putExtra("DOC_HOSPITAL", signDetail.getHospital())
                    .putExtra("DOC_HEAD", signDetail.getAvatarUrl())
                    .putExtra("HOSPITAL_ID", signDetail.getHospitalId())
                    .putExtra("JOB_TITLE", signDetail.getJobTitle())
                    .putExtra("DMPT", signDetail.getDepartment())
                    .putExtra("account", signDetail.getAccount()));

        }
    }

    final void startConsultRequest() {
        // Uses the account from the launching intent, not the one inside signDetail.
        startConsult(3, account, false, 0, 0L, null);
    }

    final AsyncTask startServiceLoad() {
        return (AsyncTask) new ServiceLoadTask(this).execute();
    }

    /**
     * Callback from the title bar's left image, registered in onCreate; it closes the screen.
     */
    @Override
    public void onClick() {
        finish();
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_doctor_detail_activity);
		titleBar = (TitleView) findViewById(R.id.title_bar);
		titleBar.showLeftImageTitle("私人医生", this);
		// A missing signId extra becomes 0, and a missing account stays null.
		signId = getIntent().getLongExtra("signId", 0);
		account = getIntent().getStringExtra("account");

		// This activity owns its own Volley queue, which onDestroy stops.
		requestQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(requestQueue, new ImageResponseListener(this));

        loadView = (LoadView) findViewById(R.id.loadView);
        loadView.setVisibility(View.GONE);
        leftButton = (Button) findViewById(R.id.btnLeft);
        rightButton = (Button) findViewById(R.id.btnRight);
        consultButton = (Button) findViewById(R.id.btnCons);

		loadView.addOnBtnClickListener(new LoadViewClickListener(this));

		// initHeadView must run before addHeaderView, because it creates headView, and it also
		// starts the first detail load.
		initHeadView();
		initFootView();
		detailList = (ListView) findViewById(R.id.detailList);
        // The header is added before setAdapter, which older ListView versions require.
        detailList.addHeaderView(headView);

		adapter = new DoctorDetailCommentAdapter(this);
		detailList.setOnScrollListener(new DetailScrollListener(this));

		detailList.setAdapter(adapter);
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on return only when a refresh was requested and no detail task is held.
        if (refreshPending && (detailTask == null)) {
            detailTask = startDetailLoad(signId);
        }
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // Stopping the queue halts its dispatcher threads, which would otherwise outlive this
            // activity.
            requestQueue.stop();
        }
        super.onDestroy();
    }

}
