/*
 * Shows one drug order, fetched by the id in the launching intent, and lets the user open the
 * linked consult record, open the order's drug store, delete the order or open a drug's detail
 * page. onCreate hides the navigate and delete buttons and starts a background load. When the load
 * succeeds, the result is kept in mOrder, setInfo fills the views, and those buttons are shown.
 * Each background task is held in a field while it runs: the field blocks a second start, is
 * cleared in onPostExecute, and is cancelled in onDestroy.
 */
package com.welvidex.guiyiyun.ui.order;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvidex.appclient.app.DrugOrder;
import com.welvidex.appclient.app.DrugToBuy;
import com.welvidex.appclient.store.StoreInfo;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.common.FormatUtil;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.NoScrollListView;
import com.welvidex.guiyiyun.ui.drugstore.DrugStoreActivity;
import com.welvidex.guiyiyun.ui.medicine.MedicineDetailActivity;
import com.welvidex.guiyiyun.ui.mycenter.ConsultDetailActivity;
import com.welvidex.widget.LoadView;

import java.util.ArrayList;

/**
 * 订单详情
 */
public class OrderDetail_1_Activity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "OrderDetail_1_Activity";
	/**
	 * Intent extra key for the order id; if the extra is missing, mId stays 0 and the load still
	 * requests order 0.
	 */
	public static final String KEY_ORDER_ID = "order_id";
	private LoadView loadView;
	private Button mBtnNavigate, btnToConsult, btnDelete;//导航, 返回问诊, 删除订单
	private DrugToBuyAdapter adapter;
	/**
	 * Sum of the quantities of every drug in the order, recomputed from scratch in setInfo.
	 */
	private int count; //	药品->药品数量
	private long mId = 0; // 订单ID
	/**
	 * Consult record id taken from the loaded order; the consult button opens this record.
	 */
	private long busiId = 0; //问诊ID
	private TextView mTxtOrderStatue, mTxtLogo;	//订单状态
	private NoScrollListView mDrugListView;
	/**
	 * Stays null until the detail load succeeds; the click handlers check it before using order
	 * data.
	 */
	private DrugOrder mOrder;
	private ProgressDialog dlgStoreInfo;
	/**
	 * Task fields are non-null only while their task runs, which is how repeated clicks are
	 * ignored and what onDestroy cancels.
	 */
	private AsyncTask orderStoreInfoTask;
	private AsyncTask mLoadOrderDetailAsyncTask; //获取订单详细信息的任务
	private AsyncTask deleteOrderTask;
	private ArrayList<DrugToBuy> drugs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the base activity reports it is not initialized, no layout is set and no load
		// starts.
		if(!isInitialized()){
			return;
		}

		getActivityActionBar("订单详情");
		setContentView(R.layout.order_detail_1_activity);

		mId = getIntent().getLongExtra(KEY_ORDER_ID, 0);

		ScrollView scoll = findViewById(R.id.scoll);
		LinearLayout linearLayout = findViewById(R.id.linearLayout);

		mBtnNavigate = findViewById(R.id.btn_navigate);
		btnToConsult = findViewById(R.id.btnToConsult);
		btnDelete = findViewById(R.id.btnDelete);

		mTxtOrderStatue = findViewById(R.id.txt_order_statue);
		mDrugListView = findViewById(R.id.drug_listView);
		mTxtLogo = findViewById(R.id.txt_logo);
		loadView = findViewById(R.id.loadView);
		
		//直到数据加载完成,再做事件处理
		mBtnNavigate.setVisibility(View.GONE);
		btnDelete.setVisibility(View.GONE);
		//不获取焦点 -- 在触摸时获取焦点
		scoll.requestChildFocus(linearLayout, null);
		// The load view starts hidden; the load task calls startLoad on it before fetching.
		loadView.setVisibility(View.GONE);
		
		// Builds coloured spans from HTML, with the app name from resources inserted between the
		// two differently coloured phrases.
		mTxtLogo.setText(
				Html.fromHtml("<font color=\"#1b9fd6\">亲，凭</font><font color=\"#FF2D2D\">" + 
						getResources().getString(R.string.app_name) + "</font>" +
						"<font color=\"#1b9fd6\">提供的此订单信息到店购买，您可以享受该店的会员待遇！</font>"));
		
		//问诊监听 | 导航监听 | 删除订单 -- 点击事件
		btnToConsult.setOnClickListener(this);
		mBtnNavigate.setOnClickListener(this);
		btnDelete.setOnClickListener(this);

		// The returned task is already executing; keeping it lets onDestroy cancel it.
		if(mLoadOrderDetailAsyncTask == null){
			mLoadOrderDetailAsyncTask = loadOrderDetailAsyncTask();
		}
	}
	
	/**
	 * Looks the view up on every call, so _id must exist in this layout or setText fails on a null
	 * view.
	 */
	private void setTextViewData(int _id, String data){
		TextView mTxt = (TextView) findViewById(_id);
		mTxt.setText(data);
	}
	
	@SuppressWarnings("unchecked")
	private AsyncTask loadOrderDetailAsyncTask(){
		return new AsyncTask<Void, Void, DrugOrder>(){
			// Holds the exception from the worker thread so onPostExecute, on the UI thread, can
			// show it instead of touching views in the background.
			Exception e = null;
			@Override
			protected void onPreExecute() {
				loadView.startLoad();
				super.onPreExecute();
			}
			
			@Override
			protected DrugOrder doInBackground(Void... params) {
				DrugOrder drugOrder = null;
				try {
					drugOrder = getAppClient().getDrugOrderDetail(mId);
				} catch (Exception e) {
					this.e = e;
				}
				return drugOrder;
			}
			
			@Override
			protected void onPostExecute(com.welvidex.appclient.app.DrugOrder result) {
				super.onPostExecute(result);
				// Cleared first, so onDestroy does not try to cancel a task that has already
				// finished.
				mLoadOrderDetailAsyncTask = null;
				if(e != null){
					loadView.setError(e.getMessage());
				}else{
					loadView.completeLoad();
					//设置点击事件
					mBtnNavigate.setVisibility(View.VISIBLE);
					btnDelete.setVisibility(View.VISIBLE);
					
					// mOrder is set before the views are filled, so the buttons shown just above
					// find order data when tapped.
					mOrder = result;
					setInfo(result);
				}
			};
			
		}.execute();
	}

	private void setInfo(DrugOrder order){
		//设置订单号
		setTextViewData(R.id.txt_order_num, String.format("%08d", order.getId()));
		//设置消费金额
		setTextViewData(R.id.txt_order_money, FormatUtil.priceFormat(order.getAmount()));
		//设置日期
		setTextViewData(R.id.txt_order_time, order.getDate());
		//设置配送药店
		setTextViewData(R.id.txt_delivery_drugstore, order.getDrugStoreName());
		//设置应付金额
		setTextViewData(R.id.txt_amount_payable, FormatUtil.priceFormat(order.getAmount()));
		//设置配送地址
		setTextViewData(R.id.txt_drug_store_address, order.getDrugStoreAddress());
		
		// The cast needs getDrugs to return an ArrayList at runtime, or a ClassCastException is
		// thrown here.
		drugs = (ArrayList<DrugToBuy>) order.getDrugs();
		busiId = order.getCounsultRecordId();
		// Reset before summing so the total covers only this order: quantities 2 and 3 give "共5件".
		count = 0;
		for(DrugToBuy drugToBuy : drugs){
			count += drugToBuy.getCount();
		}
		//几件药品 -- 设置数量
		setTextViewData(R.id.txt_drug_count, "共" + String.valueOf(count) + "件");
		//设置药品列表
		adapter = new DrugToBuyAdapter(this, drugs, getAppClient(), false, 1006);
		mDrugListView.setAdapter(adapter);
		// Row clicks open the drug detail page through onItemClick.
		mDrugListView.setOnItemClickListener(this);
		
		int statue  = order.getStatus();	//获得订单状态
		String statueStr = order.getStatusStr();
		
		//按订单状态设置文字颜色
		switch (statue) {
		case 0:
		case 1:
		case 2:
			mTxtOrderStatue.setTextColor(getResources().getColor(R.color.consultfontcolor));
			mTxtOrderStatue.setText(statueStr);
			break;
		case 3:
			mTxtOrderStatue.setTextColor(getResources().getColor(R.color.blue_01));
			mTxtOrderStatue.setText(statueStr);
			break;
		case 4:
		case 5:
			mTxtOrderStatue.setTextColor(getResources().getColor(R.color.green_01));
			mTxtOrderStatue.setText(statueStr);
			break;
		case 6:
		case 7:
		case 99:
			mTxtOrderStatue.setTextColor(getResources().getColor(R.color.red_01));
			mTxtOrderStatue.setText(statueStr);
			break;
		}
	}

	/**
	 * 进入问诊详情页面
	 */
	private void gotoConsultDetail(long id){
		Intent intent = new Intent();
		intent.setClass(this, ConsultDetailActivity.class);
		// The receiving activity reads the record id under the "consultRecordId" key.
		intent.putExtra("consultRecordId", id);
		startActivity(intent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bConsume = false;
		switch(item.getItemId()) {
		// The action bar's up arrow just closes this screen.
		case android.R.id.home:
			finish();
			bConsume = true;
			break;

		default:
			bConsume = super.onOptionsItemSelected(item);
			break;
		}

		return bConsume;
	}

	@Override
	public void onClick(View v) {
		// The consult button is never hidden, so it can be tapped before the load ends; the mOrder
		// check covers that case.
		if(v.getId() == R.id.btnToConsult){
			// Logs the consult id at error level on every tap.
			Log.e(TAG, String.valueOf(busiId));
			if(mOrder == null){
				toastShortInfo("订单信息获取失败");
			}
			else{
				gotoConsultDetail(busiId);
			}
		}
		if(v.getId() == R.id.btnDelete){
			showDeleteConfireDialog();
		}
		if(v.getId() == R.id.btn_navigate){
			if(mOrder == null){
				toastShortInfo("订单信息获取失败");
			}
			else{
				getStoreInfoProgressDialog();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private AsyncTask getOrderStoreInfoAsyncTask(final long storeId){
		return new AsyncTask<Void, Void, StoreInfo>(){
			Exception e;
			@Override
			protected StoreInfo doInBackground(Void... params) {
				StoreInfo info = null;
				try {
					info = getAppClient().getOrderStoreInfo(storeId);
				} catch (Exception e) {
					this.e = e;
				}
				return info;
			}

			@Override
			protected void onPostExecute(StoreInfo result) {
				super.onPostExecute(result);
				orderStoreInfoTask = null;
				// The progress dialog is closed before branching, so it goes away on both success
				// and failure.
				dlgStoreInfo.dismiss();
				if(e == null){
					// 跳转到显示页面
					Intent intent = new Intent();
					intent.setClass(OrderDetail_1_Activity.this, DrugStoreActivity.class);
					intent.putExtra("store_info", result);
					startActivity(intent);
				}else{
					toastShortInfo("获取药店信息失败,"+e.getMessage());
				}
			}
			
		}.execute();
	}
	
	private void getStoreInfoProgressDialog(){

		// While a store fetch is running, further taps do nothing.
		if(orderStoreInfoTask == null){
			dlgStoreInfo = new ProgressDialog(this);
			dlgStoreInfo.setTitle("提示");
			dlgStoreInfo.setMessage("获取药店信息中，请稍后");
			// Back may cancel the dialog, but a touch outside it may not; cancelling also cancels
			// the task and clears the field, so a later tap can start a new fetch.
			dlgStoreInfo.setCancelable(true);
			dlgStoreInfo.setCanceledOnTouchOutside(false);
			dlgStoreInfo.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(orderStoreInfoTask != null){
						orderStoreInfoTask.cancel(true);
						orderStoreInfoTask = null;
					}
				}
			});
			dlgStoreInfo.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dlgStoreInfo.show();
			
			// The dialog is shown before the task starts, so it is on screen for the whole fetch.
			orderStoreInfoTask = getOrderStoreInfoAsyncTask(mOrder.getDrugStoreId());
		}
	}

	private StoreInfo getStoreInfo(){
		StoreInfo info = new StoreInfo();
		info.setLongitude(mOrder.getDrugStoreLongitude());//经度
		info.setLatitude(mOrder.getDrugStoreLatitude()); //纬度
		info.setStoreName(mOrder.getDrugStoreName()); //药店名称
		info.setStoreAddr(mOrder.getDrugStoreAddress()); //药店地址
		info.setShowId(0);
		return info;
	}

	//删除订单
	@SuppressWarnings("unchecked")
	private AsyncTask deleteOrderAsyncTask(final long orderId){
		return new AsyncTask<Void, Void, Void>() {
			Exception e;
			@Override
			protected Void doInBackground(Void... params) {
				try {
					getAppClient().delDrugOrder(orderId);
				} catch (Exception e) {
					this.e = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				deleteOrderTask = null;
				if(e != null){
					// Turns the delete button back on after the confirm dialog turned it off, so
					// the user can try again.
					btnDelete.setEnabled(true);
					toastShortInfo(e.getMessage());
				}else{
					toastShortInfo("删除订单成功");
					// Ends with RESULT_OK so a caller that started this screen for a result can
					// see that the order was deleted.
					setResult(RESULT_OK);
					finish();
				}
			}
			
		}.execute();
	}
	
	//删除订单确认
	private void showDeleteConfireDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确认要删除该笔订单?");
		builder.setCancelable(true);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Turns the button off right away, and the null check stops a second confirm from
				// starting another delete while one is running.
				btnDelete.setEnabled(false);
				if(deleteOrderTask == null){
					deleteOrderTask = deleteOrderAsyncTask(mId);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		builder.create().show();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(loadView != null){
			loadView.completeLoad();
		}
		if(mLoadOrderDetailAsyncTask != null){
			mLoadOrderDetailAsyncTask.cancel(true);
			mLoadOrderDetailAsyncTask = null;
		}
		if(deleteOrderTask != null){
			deleteOrderTask.cancel(true);
			deleteOrderTask = null;
		}
		if(orderStoreInfoTask != null){
			orderStoreInfoTask.cancel(true);
			orderStoreInfoTask = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the drug from the adapter at the clicked position and passes its id under the "id"
		// key.
		long drugId = ((DrugToBuy)parent.getAdapter().getItem(position)).getId();
		Intent intent = new Intent();
		intent.setClass(this, MedicineDetailActivity.class);
		intent.putExtra("id", drugId);
		startActivity(intent);
	}
	
}
