/*
 * Shows a private-doctor signing order and takes the user through choosing a plan, agreeing to the
 * service rules, picking WeChat or Alipay, and submitting. onCreate wires the views and selects
 * Alipay by a simulated click. It then registers a receiver for the WeChat pay-result broadcast
 * and the WeChat API. Finally it either displays the plan carried in the ORDER_DETAIL extra or
 * starts a background load. The three task fields act as in-flight guards and are cancelled in
 * onDestroy. Package-visible members such as showOrderPopup, sendWxPayRequest, startPayActivity
 * and queryPayStatus are not called within this class.
 */
package com.welvidex.guiyiyun.ui.mydoctor;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvidex.appclient.app.DoctorCard;
import com.welvidex.data.model.OrderDetail;
import com.welvidex.data.model.OrderInfo;
import com.welvidex.data.model.PayParams;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.CommonDialog;
import com.welvidex.guiyiyun.ui.common.CommonDialogBuilder;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.guiyiyun.ui.mycenter.UserAgreementActivity;
import com.welvidex.guiyiyun.ui.order.PayActivity;
import com.welvidex.widget.LoadView;
import com.welvidex.widget.ProgressDialog.MyProgress;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

public class PrivateDoctorOrderActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Non-null while a plan load is tracked; loadOrder checks it so repeated calls do not start a
     * second load.
     */
    AsyncTask loadOrderTask;
    /**
     * onGoToPayClick only submits while this is null, so a second tap during a running submit does
     * nothing.
     */
    AsyncTask submitOrderTask;
    /**
     * Cancelled in onDestroy with the other tasks; no method in this class assigns it.
     */
    AsyncTask orderTask;

    /**
     * When this carries a plan, that plan is locked on screen; a non-zero status blocks payment in
     * onGoToPayClick.
     */
    OrderDetail orderDetail;
    DoctorCard doctorInfo;
    private OrderInfo orderInfo;
    /**
     * Price of the plan shown last, set by showOrderInfo; 0 blocks WeChat payment and makes
     * startPayActivity refuse to open the pay screen.
     */
    double orderPrice;
    String account;
    int payType;                                //1为微信；2为支付宝
    PayParams payParams;                        //微信支付参数
    MyProgress progressDialog;
    /**
     * Id of the plan shown last; each call to showOrderInfo overwrites it.
     */
    String orderNum;

    private ImageView dropDownImage;            //下拉图标
    private TextView goodsNameView;             //套餐
    private TextView serviceContentView;        //服务内容
    private TextView oldAccountView;            //原价
    private TextView newAccountView;            //签约折扣价
    private TextView payWayView;                //支付方式
    private TextView timeView;                  //服务时间
    private TextView serviceRulesView;          //服务规则
    /**
     * Hidden by loadExistingOrder when no plan was passed in; only onAgreeRulesClick shows it
     * again.
     */
    private View payLayout;
    LoadView loadView;

    private View zfbLayout;                     //支付宝View
    private CheckBox zfbCheckBox;               //支付宝支付按钮
    private View wxLayout;                      //微信View
    private CheckBox wxCheckBox;                //微信支付按钮

    private View agreeRulesButton;              //同意服务规则按钮
    private View payButton;                     //去支付按钮

    private TitleView titleBar;                 //标题栏
    /**
     * Built by showOrderPopup; the drop-down branch of onClick dereferences it, so it must exist
     * before the plan name or arrow is tapped.
     */
    PopupWindow dropDownPopup;                  //下拉框
    CommonDialog confirmDialog;

    private IWXAPI wxApi;
    private BroadcastReceiver payResultReceiver;
    private final String wxAppId = "YOUR_WX_APP_ID";
    final int wxPayType = 1;
    private final int alipayType = 2;
    private String cachedText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_private_docotr_order_activity);
        titleBar = (TitleView) findViewById(R.id.title_bar);
        // The back arrow is handled by a separate listener that receives this activity.
        titleBar.showLeftImageTitle("签约支付", new OrderBackClickListener(this));
        orderDetail = (OrderDetail) getIntent().getSerializableExtra("ORDER_DETAIL");
        account = getIntent().getStringExtra("account");
        dropDownImage = (ImageView) findViewById(R.id.img_drop_down);
        goodsNameView = (TextView) findViewById(R.id.goods_name);
        oldAccountView = (TextView) findViewById(R.id.txt_account_old);
        loadView = (LoadView) findViewById(R.id.loadView);
        newAccountView = (TextView) findViewById(R.id.txt_accont_new);
        payWayView = (TextView) findViewById(R.id.txt_pay_way);
        timeView = (TextView) findViewById(R.id.txt_time);
        serviceRulesView = (TextView) findViewById(R.id.txt_service_rules);
        serviceContentView = (TextView) findViewById(R.id.txt_service_content);
        payLayout = findViewById(R.id.pay_layout);
        agreeRulesButton = findViewById(R.id.btn_agree_rules);
        payButton = findViewById(R.id.btn_pay);
        zfbLayout = findViewById(R.id.zfb_layout);
        zfbCheckBox = (CheckBox) findViewById(R.id.zfb_sign);
        wxLayout = findViewById(R.id.wx_layout);
        wxCheckBox = (CheckBox) findViewById(R.id.wx_sign);
        zfbLayout.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
        serviceRulesView.setOnClickListener(this);
        dropDownImage.setOnClickListener(this);
        goodsNameView.setOnClickListener(this);
        oldAccountView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//设置删除线
        // The simulated tap goes through onClick, setting payType to 2 and checking only the
        // Alipay box; it must follow the listener registration above or it would have no effect.
        zfbLayout.performClick();
        // The receiver registered here is released in onDestroy.
        registerPayReceiver();
        registerWxApp();
        // loadExistingOrder also attaches the retry handler and sets the initial layout; a remote
        // load starts only when it finds no plan.
        if (!loadExistingOrder()) {
            loadOrder();
        }
    }

    private void registerPayReceiver() {
        payResultReceiver = new OrderPayResultReceiver(this);
        IntentFilter filter = new IntentFilter();
        // Only this single action is filtered, so the receiver sees nothing but WeChat pay-result
        // broadcasts.
        filter.addAction("com.welvidex.guiyiyun.WX_PAY_RESULT");
        registerReceiver(payResultReceiver, filter);
    }

    /**
     * Copies the plan to the screen and into orderNum, orderPrice and orderInfo, so the plan shown
     * last is the one a later submit uses; for example, 30 days displays as "30天".
     */
    void showOrderInfo(OrderInfo mOrderInfo) {
        orderNum = mOrderInfo.getId();
        orderPrice = mOrderInfo.getPrice();
        goodsNameView.setText(mOrderInfo.getName());
        serviceContentView.setText(mOrderInfo.getServiceContent());
        oldAccountView.setText("￥" + mOrderInfo.getOriginalPrice());
        newAccountView.setText("￥" + mOrderInfo.getPrice());
        timeView.setText(mOrderInfo.getDays() + "天");
        orderInfo = mOrderInfo;
    }

    /**
     * Copies each server-issued PayParams field into a WeChat SDK PayReq and sends it through the
     * API registered in onCreate.
     */
    void sendWxPayRequest(PayParams params) {
        PayReq request = new PayReq();
        request.appId = params.getAppId();
        request.partnerId = params.getPartnerId();
        request.prepayId = params.getPrepayId();
        request.packageValue = params.getPackageValue();
        request.nonceStr = params.getNonceStr();
        request.timeStamp = params.getTimeStamp();
        request.sign = params.getSign();
        wxApi.sendReq(request);
    }

    /**
     * Builds a new dialog on each call and keeps it in progressDialog so it can be dismissed
     * later; cancelling goes to OrderProgressCancelListener.
     */
    void showProgress(String msg) {
        progressDialog = new MyProgress(this, new OrderProgressCancelListener(this));
        progressDialog.showDialog(msg);
    }

    /**
     * An amount of exactly 0 is treated as a failed Alipay submission and only shows a toast;
     * anything else, such as 0.01, opens PayActivity with type 1 and request code 123456.
     */
    void startPayActivity(String orderNum, double orderPay) {
        if (orderPay == 0) {
            toastShortInfo("支付宝订单提交失败");
        } else {
            Intent intent = new Intent(this, PayActivity.class);
            intent.putExtra("orderNum", orderNum);
            intent.putExtra("orderPay", orderPay);
            intent.putExtra("type", 1);
            startActivityForResult(intent, 123456);
        }
    }

    /**
     * Builds the plan drop-down without showing it; onClick toggles its visibility later.
     */
    void showOrderPopup(List<OrderInfo> orderInfos) {
        //加载弹出窗布局文件
        View v = getLayoutInflater().inflate(R.layout.health_private_doctor_order_popupwindow, null, true);
        ListView lv = (ListView) v.findViewById(R.id.listView);
        // A tapped row goes to onItemClick, which shows that plan and closes the popup.
        lv.setOnItemClickListener(this);
        //装配数据
        OrderInfoAdapter dropDownAdapter
                = new OrderInfoAdapter(this, orderInfos, getLayoutInflater());
        lv.setAdapter(dropDownAdapter);
        //创建弹出窗
        dropDownPopup = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dropDownPopup.setOutsideTouchable(true);
        v.setOnClickListener(new OrderPopupClickListener(this));
        dropDownPopup.setContentView(v);
        dropDownPopup.setFocusable(true);
        // The transparent background drawable makes outside-touch dismissal work on older platform
        // versions, where a popup without a background ignores it.
        dropDownPopup.setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * The progress dialog is shown before the status check starts, and the task is returned so the
     * caller can keep and cancel it.
     */
    final AsyncTask queryPayStatus() {
        showProgress("正在获取支付状态");
        return new OrderPayStatusTask(this).execute();
    }

    /**
     * Returns true only when orderDetail holds a non-null plan. In that case the plan is locked
     * (arrow hidden, name disabled), the original price is hidden, and the load view is removed.
     * Otherwise the payment block and pay button are hidden and only the agree button remains. The
     * retry handler is attached in both cases.
     */
    private boolean loadExistingOrder() {
        boolean loadExist = false;
        loadView.addOnBtnClickListener(new OrderRetryClickListener(this));//添加再次点击再次尝试加载数据
        if (orderDetail != null) {
            OrderInfo orderInfo = orderDetail.getPlan();
            if (orderInfo != null) {
                loadExist = true;
                dropDownImage.setVisibility(View.INVISIBLE);
                goodsNameView.setEnabled(false);
                showOrderInfo(orderInfo);
                oldAccountView.setVisibility(View.GONE);
                loadView.setVisibility(View.GONE);
            }
        }
        if (!loadExist) {
            payLayout.setVisibility(View.GONE);
            agreeRulesButton.setVisibility(View.VISIBLE);
            payButton.setVisibility(View.GONE);
        }
        return loadExist;
    }

    /**
     * 显示无法重复签约私人医生的提示
     **/
    final void showDuplicateSignDialog() {
        CommonDialogBuilder builder = new CommonDialogBuilder(this);
        builder.setMessage("无法重复签约私人医生\n1.如果该医生已签约成功，请到【个人中心】->【私人医生】查看；\n" +
                "2.如果该医生已签约但未支付，请直接支付或者删除后重新签约。");
        builder.setMessageGravity(19);
        builder.setPositiveButton("确定", new OrderDialogConfirmListener(this));
        // Kept in a field rather than a local so the dialog stays reachable after show returns.
        confirmDialog = builder.create();
        confirmDialog.show();
    }

    private void registerWxApp() {
        // The app id is registered right after creation, before onGoToPayClick can call
        // isWXAppInstalled or sendWxPayRequest can send.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp(wxAppId);
    }

    private AsyncTask submitOrder() {
        return new OrderSubmitTask(this).execute();
    }

    final void loadOrder() {
        // This method never resets the field, so a repeat load through here only starts after
        // other code sets it back to null.
        if (loadOrderTask == null) {
            loadOrderTask = loadOrderInBackground();
        }
    }

    private AsyncTask loadOrderInBackground() {
        return new OrderLoadTask(this).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from PayActivity opens PrivateDoctorActivity whatever the resultCode, and
        // this screen is not finished.
        if (requestCode == 123456) {
            startActivity(new Intent(this, PrivateDoctorActivity.class));
        }
    }

    //同意服务规则按钮
    public void onAgreeRulesClick(View view) {
        // Swaps the agree button for the payment block and pay button, ending the hidden state set
        // up by loadExistingOrder.
        agreeRulesButton.setVisibility(View.GONE);
        payLayout.setVisibility(View.VISIBLE);
        payButton.setVisibility(View.VISIBLE);
    }

    // 下拉框、服务规则及支付方式点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_drop_down:
            case R.id.goods_name:
                // The popup is anchored to the arrow even when the plan name was tapped.
                if (dropDownPopup.isShowing()) {
                    dropDownPopup.dismiss();
                } else {
                    dropDownPopup.showAsDropDown(dropDownImage);
                }
                break;
            case R.id.txt_service_rules:
                // The rules link turns red once opened, then shows the agreement page with type
                // doctor_order.
                serviceRulesView.setTextColor(getResources().getColor(R.color.red_08));
                startActivity(new Intent(this, UserAgreementActivity.class).putExtra("type", "doctor_order"));
                break;
            case R.id.zfb_layout:
                // The two payment rows keep exactly one box checked and payType in step with it.
                payType = alipayType;
                zfbCheckBox.setChecked(true);
                wxCheckBox.setChecked(false);
                break;
            case R.id.wx_layout:
                payType = wxPayType;
                zfbCheckBox.setChecked(false);
                wxCheckBox.setChecked(true);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each task is cancelled with interruption allowed and its field cleared.
        if (loadOrderTask != null) {
            loadOrderTask.cancel(true);
            loadOrderTask = null;
        }
        if (submitOrderTask != null) {
            submitOrderTask.cancel(true);
            submitOrderTask = null;
        }
        if (orderTask != null) {
            orderTask.cancel(true);
            orderTask = null;
        }
        if (payResultReceiver != null) {
            unregisterReceiver(payResultReceiver);
        }
    }

    public void onGoToPayClick(View view) {
        // Checks run in order: a delisted plan (non-zero status, only when orderDetail was
        // passed), WeChat not installed, WeChat with zero price, then a submit if none is running.
        // With payType 2 and orderPrice 0 the submit still goes ahead, and startPayActivity
        // catches the zero amount.
        if (orderDetail != null && orderDetail.getStatus() != 0) {
            toastShortInfo("该套餐已下架，无法支付");
        } else if (payType == 1 && !wxApi.isWXAppInstalled()) {
            toastShortInfo("您没有安装微信客户端，请下载后再试");
        } else if (payType == 1 && orderPrice == 0) {
            toastShortInfo("微信订单提交失败");
        } else if (submitOrderTask == null) {
            submitOrderTask = submitOrder();
        }
    }

    //选择套餐的弹出窗口
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the row through the parent's adapter, and showOrderInfo updates orderNum and
        // orderPrice used by the next submit.
        OrderInfo orderInfo = (OrderInfo) parent.getAdapter().getItem(position);
        showOrderInfo(orderInfo);
        dropDownPopup.dismiss();
    }
}
