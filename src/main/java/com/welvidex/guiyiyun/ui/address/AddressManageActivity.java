/*
 * Shows the user's receipt addresses in a list, loads them from the app client on a background
 * task, and handles adding, editing and deleting from that list. Adding and editing start
 * AddressEditActivity for a result (request codes 1002 and 1003), and onActivityResult patches the
 * adapter in place. Deleting is confirmed in a dialog, the client is called in the background, and
 * then the whole list is reloaded. The two task fields also act as in-flight markers: each is set
 * when its task starts and cleared when it finishes or is cancelled, so a reload is only started
 * when no load is running.
 */
package com.welvidex.guiyiyun.ui.address;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidex.appclient.app.ReceiptAddress;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.widget.LoadView;

import java.util.List;

public class AddressManageActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView mAddrListView;
	private Button mBtnAddAddress;
	private LoadView loadView;
	private TextView txtEmptyData;// 暂无数据
	private AddressManageAdapter mAdapter;
	/**
	 * Non-null while a list load is running. It is cleared by the task's onPostExecute and by
	 * onDestroy, and checked before another load is started.
	 */
	private AsyncTask mLoadAddressesAsyncTask;
	/**
	 * Non-null while a delete is running. The progress dialog's cancel listener and onDestroy both
	 * cancel it and set it to null.
	 */
	private AsyncTask mDelAddressAsyncTask;

	/**
	 * A new dialog is built for each delete by dealLoginProgressDialog and is dismissed when that
	 * delete finishes.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the base class reports it is not initialized, setup stops here and no views or tasks
		// are created.
		if (!isInitialized())
			return;
		getActivityActionBar("地址管理");
		setContentView(R.layout.address_manage_activity);
		mAddrListView = (ListView) findViewById(R.id.address_listview);
		mBtnAddAddress = (Button) findViewById(R.id.btn_add_address);
		loadView = (LoadView) findViewById(R.id.loadView);
		txtEmptyData = (TextView) findViewById(R.id.empty_data);
		loadView.setVisibility(View.GONE);
		mBtnAddAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AddressManageActivity.this, AddressEditActivity.class);
				intent.putExtra("button_name", "确认添加");
				// Request code 1002 marks an add, and onActivityResult inserts the returned
				// address at the top of the list.
				startActivityForResult(intent, 1002);
			}
		});
		mAdapter = new AddressManageAdapter(this);
		mAddrListView.setAdapter(mAdapter);
		mAddrListView.setOnItemClickListener(this);
		// The first load starts only after the adapter is attached, so its result has a list to
		// fill.
		if (mLoadAddressesAsyncTask == null) {
			mLoadAddressesAsyncTask = loadAddressesAsyncTask();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == android.R.id.home) {
			/* 导航按键返回 */
			finish();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * 赋值给adapter
	 * 
	 * @param receiptAddresses
	 */
	private void setDataToAdapter(List<ReceiptAddress> receiptAddresses) {
		// The adapter is cleared only when it holds rows. addData then replaces the adapter's list
		// and refreshes the view.
		if (mAdapter.getCount() != 0) {
			mAdapter.clearData();
		}
		mAdapter.addData(receiptAddresses);
	}

	/**
	 * 查询地址列表
	 * 
	 * @return mLoadAddressesAsyncTask
	 */
	private AsyncTask loadAddressesAsyncTask() {
		AsyncTask<Void, Void, List<ReceiptAddress>> mLoadAddressesAsyncTask = new AsyncTask<Void, Void, List<ReceiptAddress>>() {
			// Exceptions from the client are stored in e rather than thrown off the UI thread.
			// onPostExecute checks e to decide between showing the error and filling the list.
			Exception e;

			@Override
			protected void onPreExecute() {
				loadView.startLoad();
			}

			@Override
			protected List<ReceiptAddress> doInBackground(Void... params) {

				List<ReceiptAddress> receiptAddress = null;
				try {
					receiptAddress = getAppClient().getReceiptAddress();
				} catch (Exception e) {
					this.e = e;
				}
				return receiptAddress;
			}

			@Override
			protected void onPostExecute(List<ReceiptAddress> receiptAddresses) {
				// Clearing the marker first records that no load is running, so a later successful
				// delete can start a fresh one.
				AddressManageActivity.this.mLoadAddressesAsyncTask = null;
				if (e != null) {
					loadView.setError(e.getMessage());
				} else {
					loadView.completeLoad();
					setDataToAdapter(receiptAddresses);
					// The empty label is only made visible here. Adding an address hides it again.
					if (receiptAddresses.size() == 0) {
						txtEmptyData.setVisibility(View.VISIBLE);
					}
				}
			}
		};
		// execute returns the task itself, and the caller stores it as the in-flight marker.
		return mLoadAddressesAsyncTask.execute();
	}

	/**
	 * 删除地址的异步任务
	 * 
	 * @param id
	 * @return
	 */
	private AsyncTask delAddressAsyncTask(final long id) {
		AsyncTask<Void, Void, Void> mDelAddressAsyncTask = new AsyncTask<Void, Void, Void>() {
			Exception e;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// The numeric id is sent as a string, so an id of 42 becomes "42".
					getAppClient().delReceiptAddress("" + id);
				} catch (Exception e) {
					this.e = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				AddressManageActivity.this.mDelAddressAsyncTask = null;
				// The progress dialog is dismissed on both success and failure, before the toast.
				progressDialog.dismiss();
				if (e != null) {
					toastLongInfo(e.getMessage());
				} else {
					toastShortInfo("删除成功");
					// On success the list is reloaded from the client instead of being edited
					// locally. If a load is already running, it is left to finish.
					if (mLoadAddressesAsyncTask == null) {
						mLoadAddressesAsyncTask = loadAddressesAsyncTask();
					}
				}
			}
		};
		return mDelAddressAsyncTask.execute();
	}

	/**
	 * The adapter's delete icon calls this with the row's address id. Only the positive button
	 * starts a delete; the negative button and cancelling just close the dialog.
	 */
	public void showConfireDialog(final long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确认要删除该条数据?");
		builder.setCancelable(true);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The spinner is shown before the task starts because the task's onPostExecute
				// dismisses it.
				dealLoginProgressDialog();
				mDelAddressAsyncTask = delAddressAsyncTask(id);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}

	private void dealLoginProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("提示...");
		progressDialog.setMessage("正在刪除，请稍后");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		// Backing out of the spinner cancels the running delete and clears its marker. A cancelled
		// AsyncTask does not run onPostExecute, so no toast or reload follows.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mDelAddressAsyncTask != null) {
					mDelAddressAsyncTask.cancel(true);
					mDelAddressAsyncTask = null;
				}
			}
		});
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ReceiptAddress address = (ReceiptAddress) parent.getAdapter().getItem(
				position);
		Intent intent = new Intent();
		intent.setClass(this, AddressEditActivity.class);
		intent.putExtra("address", address);
		intent.putExtra("button_name", "确认修改");
		// Request code 1003 marks an edit of the tapped address, which is passed as a Serializable
		// extra.
		startActivityForResult(intent, 1003);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1002){
			if (resultCode == Activity.RESULT_OK) {
				ReceiptAddress addr = (ReceiptAddress) data
						.getSerializableExtra("address");
				mAdapter.addDataToTop(addr);
				txtEmptyData.setVisibility(View.GONE);
			}
		}else if(requestCode == 1003){
			if(resultCode == Activity.RESULT_OK){
				// For an edit result, type 1004 means the address was removed and 1003 means it
				// was changed. A missing type defaults to 0 and leaves the list unchanged.
				int type=data.getIntExtra("type", 0);
				ReceiptAddress addr = (ReceiptAddress) data
						.getSerializableExtra("address");
				if(type==1004){
					mAdapter.removeDataById(addr.getId());
				}else if(type==1003){
					mAdapter.updateData(addr);
				}
				// A removal can leave the list empty, so the empty label is shown again.
				if(mAdapter.getCount()==0){
					txtEmptyData.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both the load and delete tasks are cancelled here so neither calls back into this
		// activity.
		if (loadView != null) {
			loadView.completeLoad();
		}
		if (mDelAddressAsyncTask != null) {
			mDelAddressAsyncTask.cancel(true);
			mDelAddressAsyncTask = null;
		}
		// The delete's progress dialog is dismissed here because a cancelled task never reaches
		// the onPostExecute that would dismiss it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (mLoadAddressesAsyncTask != null) {
			mLoadAddressesAsyncTask.cancel(true);
			mLoadAddressesAsyncTask = null;
		}
	}
}
