/*
 * Lets the user choose one of two payment paths for a single order and start it. onCreate reads
 * the order number, amount, zfb pay id and type from the launching intent, registers with the
 * WeChat SDK, listens for the WX_PAY_RESULT broadcast, shows the order, then simulates a click on
 * the zfb row. onClick moves the check icon and sets payType; the commit button then opens
 * PayActivity with request 1011 or starts a WxPayTask. When PayActivity returns, this screen
 * reports RESULT_OK and closes.
 */
package com.welvidex.guiyiyun.ui.order;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidex.data.model.PayParams;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.widget.ProgressDialog.MyProgress;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class PayWaySelActivity extends BaseActivity implements OnClickListener {

	private TitleView titleBar ;
	private View zfbLayout ;
	private View wxLayout ;
	private Button commitButton ;
	private ImageView zfbSign ;
	private ImageView wxSign ;
	
	/**
	 * Set only by onClick: 1 leads to goToPayActivity, and any other value leads to payWithWx.
	 */
	private int payType ; // 1 = 支付宝 2 = 微信
	
	private TextView orderIdText ;
	private TextView amountText ;
	
	/**
	 * Comes from the "orderNum" extra and defaults to 0; it is used only for the on-screen order
	 * number.
	 */
	long orderNum	;
	double orderPay ;
	
	private IWXAPI wxApi ;
	private final String wxAppId = "YOUR_WX_APP_ID" ;
	
	private BroadcastReceiver wxPayResultReceiver ;
	/**
	 * Comes from the "type" extra; any nonzero value swaps the notify view for the split line.
	 */
	private int type ;
	private View notifyView ;
	private View splitLine ;
	
	/**
	 * While non-null, payWithWx will not start another task, so repeated commit taps do not launch
	 * a second one.
	 */
	AsyncTask wxPayTask ;
	String payRef ;
	private String zfbPayId ;
	
	MyProgress progress ;
	/**
	 * Each call builds a new MyProgress and replaces the field; the cancel listener is given this
	 * activity.
	 */
	private void showProgress(String message) {

		progress = new MyProgress(this, new CancelProgressListener(this));
		progress.showDialog(message) ;
	}

	/**
	 * TextUtils.isEmpty treats null as empty, so this is true only when all six listed fields hold
	 * text; prepayId is not checked.
	 */
	private boolean isPayInfoValid(final PayParams payParams) {
		
		return !(TextUtils.isEmpty(payParams.getAppId())
				|| TextUtils.isEmpty(payParams.getNonceStr()) 
				|| TextUtils.isEmpty(payParams.getPackageValue())
				|| TextUtils.isEmpty(payParams.getPartnerId())
				|| TextUtils.isEmpty(payParams.getSign()) 
				|| TextUtils.isEmpty(payParams.getTimeStamp()) ) ;
	}
	
	/**
	 * Copies seven fields into a PayReq and passes it to wxApi, which registerWxApp must already
	 * have set in onCreate.
	 */
	final void sendWxPayRequest(final PayParams payParams) {
		
		PayReq payReq = new PayReq () ;
		payReq.appId = payParams.getAppId() ;
		payReq.partnerId = payParams.getPartnerId();
		payReq.prepayId = payParams.getPrepayId();
		payReq.packageValue = payParams.getPackageValue();
		payReq.nonceStr = payParams.getNonceStr();
		payReq.timeStamp = payParams.getTimeStamp();
		payReq.sign = payParams.getSign();
		wxApi.sendReq(payReq) ;
	}
	
	/**
	 * With type 0 nothing changes, so both views keep the visibility set in the layout.
	 */
	private void updateNotifyVisibility() {
		
		if (type != 0) {
			splitLine.setVisibility(View.VISIBLE);
			notifyView.setVisibility(View.GONE);
		}
	}
	
	private void showOrderInfo() {
		
		// %08d pads to eight digits: 123 shows as 00000123, and longer numbers print in full.
		orderIdText.setText("订单编号：" + String.format("%08d", orderNum)) ;
		// The double is concatenated as-is: 12.5 shows as "12.5" and 10 as "10.0", with no
		// two-decimal rounding.
		amountText.setText("订单金额：" + orderPay + " 元") ;
	}
	
	/**
	 * The dialog is shown before the task runs, and the task is returned so a caller can keep a
	 * reference.
	 */
	final AsyncTask startZfbPay() {
		
		showProgress("请稍候") ;
		
		AsyncTask task = new ZfbPayTask(this) ;
		task.execute(new Void[0]) ;
		return task ;
	}
	
	private void registerWxApp() {
		
		wxApi = WXAPIFactory.createWXAPI(this, null) ;
		wxApi.registerApp(wxAppId) ;
	}
	
	private AsyncTask startWxPay() {

		showProgress("启动微信") ;
		
		AsyncTask task = new WxPayTask(this) ;
		task.execute(new Void[0]) ;
		return task ;
	}
	
	public void payWithWx() {
		
		// If the client is missing, the user gets a toast and no task or dialog is created.
		if (!wxApi.isWXAppInstalled()) {
			
			toastShortInfo("您没有安装微信客户端，请下载后再试") ;
		} else {
			
			if (wxPayTask == null) wxPayTask = startWxPay() ;
		}
	}
	
	public void goToPayActivity() {
		
		Intent intent = new Intent(this, PayActivity.class) ;
		
		// The "orderNum" key here carries the zfbPayId string, not the long orderNum.
		intent.putExtra("orderNum", zfbPayId) ;
		
		intent.putExtra("orderPay", orderPay) ;
		
		startActivityForResult(intent, 1011) ;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request 1011 ends this screen with RESULT_OK whatever result code PayActivity set.
		if (requestCode == 1011) {
			
			setResult(RESULT_OK) ;
			finish() ;
		}
	}

	@Override
	public void onClick(View view) {
		
		if (view.getId() == R.id.zfb_layout) {
			
			zfbSign.setImageDrawable(getResources().getDrawable(R.drawable.icon_pay_checked)) ;
			wxSign.setImageDrawable(getResources().getDrawable(R.drawable.icon_pay_normal)) ;
			payType = 1 ;
		} else if (view.getId() == R.id.wx_layout) {
			
			zfbSign.setImageDrawable(getResources().getDrawable(R.drawable.icon_pay_normal)) ;
			wxSign.setImageDrawable(getResources().getDrawable(R.drawable.icon_pay_checked)) ;
			payType = 2 ;
		} else if (view.getId() == R.id.btn_commit) {
			
			if (payType == 1) {
				
				goToPayActivity() ;
			} else {
				
				payWithWx() ;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState) ;
		
		setContentView(R.layout.order_pay_way_select_layout) ;

		titleBar = (TitleView)findViewById(R.id.title_bar) ;
		titleBar.showLeftImageTitle("支付方式", new TitleBackListener(this)) ;
		
		zfbLayout = findViewById(R.id.zfb_layout) ;
		wxLayout = findViewById(R.id.wx_layout) ;
		commitButton = (Button)findViewById(R.id.btn_commit) ;
		notifyView = findViewById(R.id.notify) ;
		splitLine = findViewById(R.id.split_line) ;
		
		zfbSign = (ImageView)findViewById(R.id.zfb_sign) ;
		wxSign = (ImageView)findViewById(R.id.wx_sign) ;
		
		orderIdText = (TextView)findViewById(R.id.txt_order_id) ;
		amountText = (TextView)findViewById(R.id.txt_amount) ;
		
		zfbLayout.setOnClickListener(this) ;
		wxLayout.setOnClickListener(this) ;
		commitButton.setOnClickListener(this) ;
		
		registerWxApp() ;
		
		// Absent extras give 0, 0.0, null and 0 respectively.
		orderNum = getIntent().getLongExtra("orderNum", 0L) ;
		orderPay = getIntent().getDoubleExtra("orderPay", 0.00) ;
		zfbPayId = getIntent().getStringExtra("zfb_pay_id") ;
		type = getIntent().getIntExtra("type", 0) ;
		updateNotifyVisibility() ;
		
		wxPayResultReceiver = new WxPayResultReceiver(this) ;
		IntentFilter intentFilter = new IntentFilter() ;
		intentFilter.addAction("com.welvidex.guiyiyun.WX_PAY_RESULT") ;
		registerReceiver(wxPayResultReceiver, intentFilter) ;
		
		showOrderInfo() ;
		
		// This runs onClick for the zfb row, so the icons and payType = 1 start in a consistent
		// state; it works only because the listener was attached above.
		zfbLayout.performClick() ;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// This pairs with the registerReceiver call in onCreate.
		if (wxPayResultReceiver != null) unregisterReceiver(wxPayResultReceiver) ;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {

			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
