/*
 * Shows all consultable doctors with total and idle counts, and offers a quick-consult button.
 * onCreate wires the list to a ConsultAdapter and starts the first load. getDoctor runs
 * searchDoctor on a background AsyncTask, updates the counters and, on a fresh load, clears the
 * adapter before appending. pharmacistTask doubles as an in-flight guard: loadData starts a task
 * only when it is null, and refresh cancels it first. Quick consult goes straight in when logged
 * in; otherwise a cancellable dialog stays up while the device logs in, then gotoConsult follows.
 */
package com.welvidex.guiyiyun.ui.consult;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidex.appclient.app.DoctorAbstract;
import com.welvidex.appclient.app.OnlinePharmacist;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.widget.LoadView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 咨询医生列表
 */
public class ConsultDoctorActivity extends BaseActivity {

	private static final int PAGE_ROWS = 9999;
	private ProgressDialog progressDialog;
	/**
	 * Holds the running device-login task so the dialog's cancel listener can stop it;
	 * onPostExecute clears it.
	 */
	private AsyncTask deviceLoginTask;

	private boolean noData = false;
	private AsyncTask<Void, Void, List<OnlinePharmacist>> task;
	private ListView doctorlist;
	private LoadView loadView;
	private AsyncTask<Void, Void, List<DoctorAbstract>> pharmacistTask;
	private ConsultAdapter consultAdapter;
	private Timer timer;
	private TextView txtTotal;
	private TextView txtOnline;
	
	private int PHARMACISTTYPE = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActivityActionBar("咨询医生");
		setContentView(R.layout.consult_doctor_activity);


		doctorlist = (ListView)findViewById(R.id.doctorlist);

		loadView = (LoadView) findViewById(R.id.loadView);

		this.txtTotal = (TextView)findViewById(R.id.txtTotal);
		this.txtOnline = (TextView)findViewById(R.id.txtOnline);

		loadView.setVisibility(View.GONE);

		Button btnFastConsult = (Button) findViewById(R.id.btnFastConsult);
		btnFastConsult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//直接点击去的话，需要先验证当前登录状态，如果未登录，需要先进行设备自动登录处理。

				if (isLogin()) {
					gotoConsult();
				} else {
					deviceLoginAndRegist();
				}
			}
		});

		consultAdapter = new ConsultAdapter(this,getAppClient(),doctorlist);
		doctorlist.setAdapter(consultAdapter);

		// The adapter was just built with an empty list, so this always starts a fresh load that
		// shows the spinner.
		if (consultAdapter.getCount() == 0) {
			loadData(0);
		}
	}

	private void gotoConsult() {
		startConsult(2, null, false);
	}


	private AsyncTask deviceRegistAsyncTask() {
		return new AsyncTask<Void, String, String>() {

			// The exception is caught on the background thread and only acted on in onPostExecute,
			// which runs on the UI thread.
			Exception e;
			@Override
			protected String doInBackground(Void... voids) {
				String accountInfo = null;
				try {
					accountInfo = getAppClient().saveMobileImeiInfoAndLogin(getLoginInfo().getDeviceId(),"2.2.9.0603",getChannelCode());
				} catch (Exception e1) {
					e = e1;
				}

				return accountInfo;
			}

			@Override
			protected void onPostExecute(String accountInfo) {
				super.onPostExecute(accountInfo);
				deviceLoginTask = null;
				// If the dialog was cancelled, the task was cancelled too, and a cancelled
				// AsyncTask never reaches onPostExecute, so progressDialog is still set here.
				progressDialog.dismiss();
				if (e == null) {
					// The account info is registered as the login before continuing to the
					// consultation.
					getGopharApplication().onLogin(accountInfo, false, null, null);
					gotoConsult();
				} else {
					toastShortInfo(e.getMessage());
				}
			}

		}.execute();
	}
	public void deviceLoginAndRegist(){
		this.progressDialog = new ProgressDialog(ConsultDoctorActivity.this);
		this.progressDialog.setTitle("提示");
		this.progressDialog.setMessage("正在获取设备信息，请稍后...");
		this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (ConsultDoctorActivity.this.deviceLoginTask != null) {
					ConsultDoctorActivity.this.deviceLoginTask.cancel(true);
					ConsultDoctorActivity.this.deviceLoginTask = null;
				}
				ConsultDoctorActivity.this.progressDialog = null;
			}
		});
		this.progressDialog.setCancelable(true);
		// Back cancels the login, but a tap outside the dialog does not.
		this.progressDialog.setCanceledOnTouchOutside(false);
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.progressDialog.show();

		// deviceRegistAsyncTask has already called execute; the task is stored only so it can be
		// cancelled.
		this.deviceLoginTask = deviceRegistAsyncTask();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.simple_consult, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else if (item.getItemId() == R.id.menu_refresh) {

			// Clearing the field after cancel lets loadData's null guard start a new request.
			if (pharmacistTask != null) {
				pharmacistTask.cancel(true);
				pharmacistTask = null;
			}
			//加载最新的第0条
			loadData(0);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 查询在线药师
	 */
	private AsyncTask<Void, Void, OnlinePharmacist> getOnlinePharm() {
		return new AsyncTask<Void, Void, OnlinePharmacist>() {

			Exception e;

			@Override
			protected OnlinePharmacist doInBackground(Void... voids) {

				OnlinePharmacist onlineList = null;

				try {
					onlineList = getAppClient().queryOnlinePharm();

				} catch (Exception e1) {

					e = e1;

				}

				return onlineList;
			}

			@Override
			protected void onPostExecute(OnlinePharmacist onlinePharmacists) {

				task = null;

				if (e != null) {
					toastLongInfo(e.getMessage());
				}
			}

		}.execute();
	}

	private AsyncTask<Void,Void,List<DoctorAbstract>> getDoctor(final int itemCount) {

		return new AsyncTask<Void, Void, List<DoctorAbstract>>() {
			Exception e;
			// page stays 0 and PAGE_ROWS is 9999, so a single request brings back the whole list.
			int page = 0;
			@Override
			protected void onPreExecute() {
				// Only a fresh load (itemCount 0) shows the loading view.
				if (itemCount == 0) {
					loadView.startLoad();
				}
			}
			@Override
			protected List<DoctorAbstract> doInBackground(Void... voids) {

				List<DoctorAbstract> doctorAbstractList = null;
				try {
					doctorAbstractList = getAppClient().searchDoctor(1, PAGE_ROWS, page);
				} catch (Exception e1) {
					e = e1;
				}
				return doctorAbstractList;
			}

			@Override
			protected void onPostExecute(List<DoctorAbstract> doctorAbstractList) {

				// Cleared before the error check, so a failed load still allows the next loadData.
				pharmacistTask = null;
				if (e != null) {
					loadView.setError(e.getMessage());
				}else {
					//直接在这里来统计获取到的在线人员和总人员信息得到。
					txtTotal.setText("总数:"+doctorAbstractList.size());
					int position = 0;
					// E.g. statuses [0, 2, 0, 1] give a total of 4 and an idle count of 2.
					for (DoctorAbstract doctorAbstract : doctorAbstractList) {
						//判断是否为空闲
						if (doctorAbstract.getStatus() == 0){
							position++;
						}
					}
					txtOnline.setText("空闲:"+position);

					loadView.completeLoad();

					// A fresh load replaces the rows; any other itemCount appends to them.
					if (itemCount == 0) {
						consultAdapter.clear();
						noData = false;
					}

					consultAdapter.getDoctorList(doctorAbstractList);
				}
			}
		}.execute();
	}
	/**
	 * 加载数据
	 */
	private void loadData(int itemCount) {
		// A request already in flight wins, and further calls are ignored until it finishes.
		if (pharmacistTask == null) {
			pharmacistTask = getDoctor(itemCount);
		}
	}

	/**
	 * 设置定时执行的任务
	 */
	private void setTimerTask() {
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		},0,1000 * 60);
	}

	@Override
	public void onDestroy() {
		// Cancelling keeps onPostExecute from touching views after the activity is gone.
		cancelTask(task, true);
		cancelTask(pharmacistTask, true);
		cancelTask(deviceLoginTask, true);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		System.gc();
		loadView.completeLoad();
		super.onDestroy();
	}

	private void cancelTask(AsyncTask task, boolean value) {
		if (task != null) {
			task.cancel(value);
		}
	}


	@Override
	public void onResume() {
		// A new daemon Timer is made on each resume because onPause cancels the old one, and a
		// cancelled Timer cannot be scheduled again.
		timer = new Timer(true);
		setTimerTask();
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
		timer.cancel();
	}


}
