/*
 * Shows the list of pharmacists fetched from the app client, with total and idle counts, and a
 * button that starts a consultation, logging the device in first when the user is not logged in.
 * Each background call runs in an AsyncTask whose reference is kept in a field (pharmacistTask,
 * deviceLoginTask, task); onPostExecute sets that field back to null, which lets the next call
 * start, and onDestroy cancels any task still running. The refresh menu item cancels the running
 * list load and starts a full reload that replaces the adapter's contents. A daemon Timer is built
 * in onResume and cancelled in onPause, so each resume needs a new one.
 */
package com.welvidex.guiyiyun.ui.consult;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidex.appclient.app.DoctorAbstract;
import com.welvidex.appclient.app.OnlinePharmacist;
import com.welvidex.appclient.app.PharmacistAbstract;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.widget.LoadView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SimpleConsultActivity extends BaseActivity {

	private ListView pharlist;
	private LoadView loadView;
	private ConsultAdapter consultAdapter;
	private AsyncTask<Void, Void, List<OnlinePharmacist>> task;
	private TextView txtTotal,txtOnline;
	private boolean noData = false;
	
	private static final int PAGE_ROWS = 9999; // 每页最多加载条数
	// 定时器
	private Timer timer;
	private static final int SPINNER_TYPE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivityActionBar("咨询药师");
		setContentView(R.layout.consult_simple_activity);
		
		pharlist = (ListView) findViewById(R.id.pharlist);
		loadView = (LoadView) findViewById(R.id.loadView);
		txtTotal = (TextView)findViewById(R.id.txtTotal);
		txtOnline = (TextView)findViewById(R.id.txtOnline);
		

		Button btnFastConsult =(Button)findViewById(R.id.btnFastConsult);
		// A logged-in user goes straight to the consultation. Otherwise the device login runs
		// first, and its onPostExecute calls gotoConsult once the login succeeds.
		btnFastConsult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isLogin()){
					gotoConsult();
				}else{
					deviceLoginAndRegist();
				}
			}
		});

		// 加载进度
		loadView.setVisibility(View.GONE);
		// 药师列表
		consultAdapter = new ConsultAdapter(this, getAppClient(), pharlist);
		pharlist.setAdapter(consultAdapter);
		// spinner 选择列表
		ArrayAdapter<String> pharType = new ArrayAdapter<String>(this, R.layout.consult_select_item_list, pharmacistTypes);
		// Type 0 is a full reload: it shows the loading view and clears the adapter before the
		// results arrive.
		if (consultAdapter.getCount() == 0) {
			loadData(0);
		}

	}

	 @Override  
	    public boolean onCreateOptionsMenu(Menu menu) {   
	        getMenuInflater().inflate(R.menu.simple_consult, menu);  
	        return super.onCreateOptionsMenu(menu);  
	    }  

	private void gotoConsult() {
		// Shared by the button and the device-login success path, so both start the consultation
		// the same way.
		startConsult(1, null, false);
	}

	private ProgressDialog progressDialog;
	private AsyncTask deviceLoginTask;
	/**
	 * Executes the task immediately and returns it. doInBackground cannot touch the UI, so any
	 * exception is stored in e. onPostExecute, on the main thread, clears deviceLoginTask and
	 * dismisses the dialog. It then either records the login and opens the consultation, or shows
	 * the error as a toast.
	 */
	private AsyncTask deviceRegistAsyncTask(){
		return new AsyncTask<Void, String, String>(){
			Exception e;

			@Override
			protected String doInBackground(Void... params) {
				String loginId = null;
				try {
					loginId = getAppClient().saveMobileImeiInfoAndLogin(getLoginInfo().getDeviceId(), "2.2.9.0603",getChannelCode());
				} catch (Exception e) {
					this.e = e;
				}
				return loginId;
			}

			@Override
			protected void onPostExecute(String loginId) {
				super.onPostExecute(loginId);
				deviceLoginTask = null;
				progressDialog.dismiss();
				if (e == null) {
					getGopharApplication().onLogin(loginId, false, null, null);
					gotoConsult();
				} else {
					toastShortInfo(e.getMessage());
				}
			}
		}.execute();
	}

	/**
	 * 设备登录并注册
	 */
	public void deviceLoginAndRegist() {
		progressDialog = new ProgressDialog(SimpleConsultActivity.this);
		progressDialog.setTitle("提示");
		progressDialog.setMessage("正在获取设备信息，请稍后...");
		// The back key is the only way to cancel, since touch-outside is disabled. Cancelling
		// stops the login task and drops both references.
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
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();

		// The dialog is shown before the task is created, so onPostExecute finds it to dismiss.
		deviceLoginTask = deviceRegistAsyncTask();
	}
	 
	 @Override  
	    public boolean onOptionsItemSelected(MenuItem item) {  
	        boolean result = false;  
	        if (item.getItemId() == android.R.id.home) {  
	            finish();  
	            result = true;  
	        } else {  
	            if (item.getItemId() == R.id.menu_refresh) { // 刷新菜单
				// Cancelling and nulling the running load lets loadData's null check start a new
				// one instead of ignoring the request.
				if (pharmacistTask != null) {
					pharmacistTask.cancel(true);
					pharmacistTask = null;
				}
				loadData(0);
	            }
	            result = super.onOptionsItemSelected(item);  
	        }  
	        return result;  
	    }  
	
	// 获取在线药师
	private AsyncTask<Void, Void, OnlinePharmacist> getOnlinePharm() {
		return new AsyncTask<Void, Void, OnlinePharmacist>() {
			Exception e;

			@Override
			protected OnlinePharmacist doInBackground(Void... params) {
				OnlinePharmacist onlinePharmacists = null;
				try {
					onlinePharmacists = getAppClient().queryOnlinePharm();
				} catch (Exception e) {
					this.e = e;
				}
				return onlinePharmacists;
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

	private AsyncTask<Void, Void, List<DoctorAbstract>> pharmacistTask;
	/**
	 * 获取全部药师列表 0-重新加载
	 *
	 * @param type
	 */
	private AsyncTask<Void, Void, List<DoctorAbstract>> getPharmacist(final int type) {
		return new AsyncTask<Void, Void, List<DoctorAbstract>>() {
			Exception e;

			// page stays 0, so a single request asks for up to PAGE_ROWS (9999) rows.
			int page = 0;

			@Override
			protected void onPreExecute() {
				// Only a full reload shows the loading indicator; other types load without it.
				if (type == 0) {
					loadView.startLoad();
				}
			}

			@Override
			protected List<DoctorAbstract> doInBackground(Void... params) {
				List<DoctorAbstract> mc = null;
				try {
					mc = getAppClient().searchDoctor(0, PAGE_ROWS, page);
				} catch (Exception e) {
					this.e = e;
				}
				return mc;
			}

			@Override
			protected void onPostExecute(List<DoctorAbstract> list) {
				pharmacistTask = null;
				if (e != null) {
					// On error the message goes to the load view and the list keeps its previous
					// contents.
					loadView.setError(e.getMessage());
				} else {
					txtTotal.setText("总数:"+list.size());
					// Status 0 counts as idle. For example, five pharmacists with statuses
					// 0,1,0,2,0 show 总数:5 and 空闲:3.
					int i=0;
					for(DoctorAbstract obj:list){
						if(obj.getStatus()==0)
							i++;
					}
					txtOnline.setText("空闲:"+i);
					loadView.completeLoad();
					// Clearing first makes a type-0 load replace the list. Other types pass the
					// new list without clearing.
					if (type == 0) {
						consultAdapter.clear();
						noData = false;
					}
					consultAdapter.getDoctorList(list);
					
					
				}
			}
		}.execute();
	}

	private void loadData(int type) {
		// At most one list load runs at a time; calls made while one is pending are dropped.
		if (pharmacistTask == null) {
			pharmacistTask = getPharmacist(type);
			
		}
	}

	// 药师类型
	private static final String[] pharmacistTypes = {"推荐药师", "中医药师", "西医药师"};
	private AsyncTask<Void, Void, List<PharmacistAbstract>> selectPharmacistTask;
	private int PHARMACISTTYPE = 0;

	// 定时任务，每分钟执行一次
	private void setTimerTask() {
		// Zero initial delay and a period of 60 * 1000 ms, on the timer created in onResume.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 0, 60 * 1000);
	}

	@Override
	public void onDestroy() {
		// cancelTask skips null fields, so tasks that already finished and cleared themselves are
		// ignored.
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
		// onPause cancels the previous Timer, and a cancelled Timer accepts no new tasks, so a
		// fresh one is built here. true makes its thread a daemon.
		timer = new Timer(true);
		setTimerTask();
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		timer.cancel();
	}

	private void clearData() {
		consultAdapter.clear();
		consultAdapter.notifyDataSetChanged();
	}

}
