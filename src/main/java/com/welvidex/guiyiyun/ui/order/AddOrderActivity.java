/*
 * Shows an order confirmation screen built from the AddOrderData singleton: consultation id,
 * delivering store and the chosen drugs with their total. The user picks a receipt address in
 * SelectReceiptAddressActivity and chooses online payment or pay on delivery. gotoPay checks the
 * address and then submits the order in the background. On success, SuccessActivity (pay on
 * delivery) or PayActivity (online) is started and this activity finishes. The task field stops a
 * second submission while one is running, and dialog cancel and onDestroy both cancel it.
 */
package com.welvidex.guiyiyun.ui.order;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvidex.appclient.app.DrugOrder;
import com.welvidex.appclient.app.DrugToBuy;
import com.welvidex.appclient.app.ReceiptAddress;
import com.welvidex.appclient.store.DeliveryInfo;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.common.FormatUtil;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.NoScrollListView;
import com.welvidex.guiyiyun.ui.main.OrderFragment;
import com.welvidex.guiyiyun.ui.mycenter.OrderActivity;
import com.welvidex.guiyiyun.ui.medicine.MedicineDetailActivity;

import java.util.ArrayList;

/**
 * 添加订单 Activity
 */
public class AddOrderActivity extends BaseActivity implements
		View.OnClickListener ,RadioGroup.OnCheckedChangeListener,AdapterView.OnItemClickListener {
	private static final int CONTAINER_ID = R.id.container;
	private RadioGroup mRadioGrup;
	private RadioButton mRBtnOnlinePay;
	private RadioButton mRBtnPayOnDeliver;
	private Button gotoPay;
	private ProgressDialog dlgSave;
	private TextView txtAddAddress;
	private LinearLayout addressInfo;
	private TextView txtCustName;
	private TextView txtPhone;
	private TextView txtTips;
	private TextView txtReceiveType;
	private TextView txtAddress;
	// 用于底部显示应付金额
	private TextView totalPrice;
	private LinearLayout linearLayout;
	private LinearLayout addressLL;
	private ScrollView orderscroll;
	private NoScrollListView listView;

	/**
	 * Last address returned by the selector; it is sent back as the "address" extra when the
	 * selector is opened again.
	 */
	private ReceiptAddress receiptAddress;

	private ArrayList<DrugToBuy> drugToBuyList;

	private DrugToBuyAdapter adapter;

	private String consId;
	private String custName;
	private String address;
	private String phone;
	/**
	 * Only read when isSposter is true, which is set when the chosen address has a nonzero sposter
	 * id.
	 */
	private long sposterId;
	private boolean isSposter = false;
	/**
	 * Kept in step by onCheckedChanged; it sets the pay method code and which screen follows a
	 * successful save.
	 */
	private boolean isOnlinePay = true;
	// 配送药店的名字
	private TextView drugStoreName;
	private DeliveryInfo deliveryInfo;
	/**
	 * Sum of unit price times count over the order list, worked out in getData.
	 */
	private double amount;

	public static final String KEY_ORDERNUM = "orderNum";
	public static final String KEY_ORDERPAY = "orderPay";
	public static final String KEY_PAYTYPE = "payType";

	protected static final String TAG = "AddOrderActivity";

	/**
	 * Non-null while a submission runs; saveData does nothing while it is set.
	 */
	private AsyncTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isInitialized()) {
			getActivityActionBar("添加订单");
			setContentView(R.layout.order_add_order_activity);
			gotoPay = (Button) findViewById(R.id.gotoPay);
			txtAddAddress = (TextView) findViewById(R.id.txtAddAddress);
			txtCustName = (TextView) findViewById(R.id.txtCustName);
			txtPhone = (TextView) findViewById(R.id.txtPhone);
			txtTips = (TextView) findViewById(R.id.txtTips);
			txtReceiveType = (TextView) findViewById(R.id.txtReceiveType);
			txtAddress = (TextView) findViewById(R.id.txtAddress);
			drugStoreName = (TextView) findViewById(R.id.drugStoreName);
			totalPrice = (TextView) findViewById(R.id.totalPrice);
			addressInfo = (LinearLayout) findViewById(R.id.addressInfo);
			linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
			addressLL = (LinearLayout) findViewById(R.id.addressLL);
			orderscroll = (ScrollView) findViewById(R.id.orderscroll);
			listView = (NoScrollListView) findViewById(R.id.listView);
			mRadioGrup = (RadioGroup) findViewById(R.id.radio_group);
			mRBtnOnlinePay = (RadioButton) findViewById(R.id.online_pay);
			mRBtnPayOnDeliver = (RadioButton) findViewById(R.id.pay_on_deliver);

			txtAddAddress.setVisibility(View.VISIBLE);
			// Starts in the "add address" state; checkData treats a hidden addressLL as no address
			// chosen.
			addressLL.setVisibility(View.GONE);
			txtReceiveType.setVisibility(View.GONE);

			orderscroll.requestChildFocus(linearLayout, linearLayout);

			mRadioGrup.setOnCheckedChangeListener(this);
			gotoPay.setOnClickListener(this);
			addressInfo.setOnClickListener(this);

			// getData must run before showData, which reads drugToBuyList, deliveryInfo and
			// amount. Checking the first radio child afterwards fires onCheckedChanged and sets
			// isOnlinePay from that button.
			getData();
			showData();
			((RadioButton) mRadioGrup.getChildAt(0)).setChecked(true);
		}
	}

	private void getData() {
		amount = 0;
		// drugToBuyList becomes the same ArrayList object as the singleton's orderList, so a later
		// createOrder clears and refills it in place. For example, 12.5 x 2 plus 3.0 x 1 gives
		// amount 28.0.
		consId = AddOrderData.getInstance().getConsId();
		deliveryInfo = AddOrderData.getInstance().getDeliveryInfo();
		drugToBuyList = AddOrderData.getInstance().getOrderList();
		for (DrugToBuy item : drugToBuyList) {
			amount = amount + (item.getUnitPrice() * item.getCount());
		}
	}

	private void showData() {
		adapter = new DrugToBuyAdapter(this, drugToBuyList, getAppClient(), false, 1006);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// deliveryInfo is never null here because AddOrderData starts with an empty DeliveryInfo
		// and ignores null setters.
		drugStoreName.setText("配送药店：" + deliveryInfo.getDrogStoreName());
		totalPrice.setText("应付金额：" + FormatUtil.priceFormat(amount));
		txtTips.setText("咨询地址：" + deliveryInfo.getCounsultAddress() + "\n请选择咨询位置附近的地址");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result of the address selector. RESULT_OK without an "address" extra puts the screen
		// back in the "add address" state.
		if (requestCode == 1010) {
			if (resultCode == RESULT_OK && data != null) {
				txtAddAddress.setVisibility(View.GONE);
				addressLL.setVisibility(View.VISIBLE);
				receiptAddress = (ReceiptAddress) data
						.getSerializableExtra("address");
				if (receiptAddress == null) {
					txtAddress.setText("");
					txtPhone.setText("");
					txtCustName.setText("");
					txtAddAddress.setVisibility(View.VISIBLE);
					addressLL.setVisibility(View.GONE);
				} else {
					custName = receiptAddress.getContactName();
					phone = receiptAddress.getContactPhone();

					// A nonzero sposter id marks this as a sposter address. That disables pay on
					// delivery and checks online payment, which fires onCheckedChanged and sets
					// isOnlinePay to true.
					if (receiptAddress.getSposterId() != 0) {
						address = receiptAddress.getContactAddress();
						sposterId = receiptAddress.getSposterId();
						isSposter = true;
					} else {
						address = receiptAddress.getContactAddress();
						isSposter = false;
					}

					if (isSposter) {
						mRBtnPayOnDeliver.setEnabled(false);
						mRBtnOnlinePay.setChecked(true);
					} else {
						mRBtnPayOnDeliver.setEnabled(true);
					}

					txtAddress.setText("收货地址：" + address);
					txtPhone.setText("手机号码：" + phone);
					txtCustName.setText("收货人：" + custName);
				}
			}
		}
		// Result of SuccessActivity or PayActivity, both started with request code 1011.
		if (requestCode == 1011) {
			// 保存成功的回调，关闭当前Activity
			if (resultCode == RESULT_OK) {
				finish();
			}
		}
	}

	/**
	 * Builds the request from the current screen state. The address is set either way, but the
	 * sposter id only for sposter addresses. consId must be a decimal number, or Long.parseLong
	 * throws here on the UI thread.
	 */
	private DrugOrder getOrderData() {
		DrugOrder order = new DrugOrder();
		order.setContactName(custName);
		if (isSposter) {
			order.setSposterId(sposterId);
			order.setContactAddress(address);
		} else {
			order.setContactAddress(address);
		}
		order.setContactPhone(phone);

		order.setCounsultRecordId(Long.parseLong(consId));
		order.setDrugStoreId(deliveryInfo.getDrogStoreId());
		if (isOnlinePay) {
			// Pay method code 0 means online payment and 1 means pay on delivery.
			order.setPayMethod(0);
		} else {
			order.setPayMethod(1);
		}
		// Fresh DrugToBuy objects carry only id and count, so prices from the list are not sent.
		for (DrugToBuy item : drugToBuyList) {
			DrugToBuy drugToBuy = new DrugToBuy();
			drugToBuy.setId(item.getId());
			drugToBuy.setCount(item.getCount());
			order.getDrugs().add(drugToBuy);
		}
		return order;
	}

	private AsyncTask addDrugOrderAsyncTask(final DrugOrder order) {
		return new AsyncTask<Void, Void, Void>() {
			Exception e;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// Runs off the UI thread. An exception is kept in e and shown as a long toast
					// in onPostExecute.
					getAppClient().addDrugOrder2(order);
				} catch (Exception e) {
					this.e = e;
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// Cleared first so that a failed submission can be retried.
				task = null;
				dlgSave.dismiss();
				if (e == null) {
					// Static flags that tell both order views a new order exists.
					OrderFragment.hasNewOrder = true;
					OrderActivity.hasNewOrder = true;
					if (!isOnlinePay) {
						Intent intent = new Intent(AddOrderActivity.this,
								SuccessActivity.class);
						// Id and amount are read from the same order object after addDrugOrder2
						// has returned.
						intent.putExtra(KEY_ORDERNUM, order.getId());
						intent.putExtra(KEY_ORDERPAY, order.getAmount());
						intent.putExtra(KEY_PAYTYPE, "货到付款");
						startActivityForResult(intent, 1011);
					} else {
						Intent intent = new Intent(AddOrderActivity.this,
								PayActivity.class);
						intent.putExtra(KEY_ORDERNUM, order.getId());
						intent.putExtra(KEY_ORDERPAY, order.getAmount());
						startActivityForResult(intent, 1011);
					}
					// Finishes right after starting the next screen, so going back from it does
					// not return here.
					finish();
				} else {
					toastLongInfo(e.getMessage());
				}
			}
		}.execute(new Void[0]);
	}

	public void gotoAddressInfo() {
		Intent intent = new Intent(AddOrderActivity.this,
				SelectReceiptAddressActivity.class);
		intent.putExtra("address", receiptAddress);
		startActivityForResult(intent, 1010);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void saveData() {
		// Ignores the click while a submission is running. The dialog is shown before the task
		// starts, so cancelling it can cancel the task and drop the dialog reference.
		if (task == null) {
			dlgSave = new ProgressDialog(this);
			dlgSave.setTitle("提交中...");
			dlgSave.setMessage("提交订单中，请稍后");
			dlgSave.setCancelable(true);
			dlgSave.setCanceledOnTouchOutside(false);
			dlgSave.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (task != null) {
						task.cancel(true);
						task = null;
					}
					dlgSave = null;
				}
			});
			dlgSave.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dlgSave.show();
			task = addDrugOrderAsyncTask(getOrderData());
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling first keeps onPostExecute from running, and the dialog is dismissed while the
		// activity window still exists.
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		if (dlgSave != null) {
			dlgSave.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		} else {
			// Only the home item is handled here and reports true; other items go to the base
			// class.
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addressInfo:
			gotoAddressInfo();
			break;
		case R.id.gotoPay:
			if (checkData())
				saveData();
			break;
		default:
			break;
		}
	}

	/**
	 * Passes only when an address has been chosen (addressLL visible) and name, phone and address
	 * are all non-empty; otherwise it shows a toast and returns false.
	 */
	private boolean checkData() {
		boolean result = false;
		if (addressLL.getVisibility() != View.GONE) {
			if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(custName))
				result = true;
			else Toast.makeText(this, "请填写收货信息", Toast.LENGTH_SHORT).show();
		} else Toast.makeText(this, "请填写收货信息", Toast.LENGTH_SHORT).show();
		return result;
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
		// Any checked id other than online_pay counts as pay on delivery.
		if (checkId == R.id.online_pay) {
			isOnlinePay = true;
		} else {
			isOnlinePay = false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from the adapter, and its id is passed to the detail screen as a long
		// extra "id".
		DrugToBuy item = (DrugToBuy) parent.getAdapter().getItem(position);
		long drugId = item.getId();
		Intent intent = new Intent();
		intent.setClass(this, MedicineDetailActivity.class);
		intent.putExtra("id", drugId);
		startActivity(intent);
	}
}
