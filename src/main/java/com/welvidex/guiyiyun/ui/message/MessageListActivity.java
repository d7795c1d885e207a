/*
 * Shows the messages of one group, whose id and optional title come in as intent extras, and lets
 * the user open, delete or reload them. Creation starts the group load and, for a group id other
 * than 0, a task that clears the group's unread count and sets RESULT_OK when it succeeds. Each
 * background task has its own field, which is non-null while the task runs, reset in
 * onPostExecute, used to refuse a second start, and cancelled in onDestroy. The action bar title
 * carries the message count, which is set by each load and lowered by one after each successful
 * delete.
 */
package com.welvidex.guiyiyun.ui.message;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.welvidex.appclient.message.AppMessege;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.PullToRefreshView;
import com.welvidex.guiyiyun.ui.order.OrderDetail_0_Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：消息列表
 */
public class MessageListActivity extends BaseActivity implements AdapterView.OnItemClickListener,PullToRefreshView.OnHeaderRefreshListener, AdapterView.OnItemLongClickListener {

	/**
	 * Intent extra keys for the group id and the screen title.
	 */
	public static final String KEY_GROUP_ID = "GROUP_ID";
	public static final String KEY_STRING_TITLE = "TITLE";

	/**
	 * The running group-message load, or null.
	 */
	private AsyncTask task;
	private AsyncTask delMsgTask;
	private PullToRefreshView pullToRefreshView;
	private AsyncTask clearMsgTask;

	private ListView listView;
	private ProgressBar loadView;
	private long groupId;

	private MessageListAdapter adapter;

	private AlertDialog delDialog;
	private ProgressDialog progressDialog;
    private String title;
	private View emptyView;
	/**
	 * Number of messages shown in the title; it is set by each load and decremented by each
	 * delete.
	 */
	private int msgCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_message_list_activity);
		title = getIntent().getStringExtra(KEY_STRING_TITLE);
		// Defaults to -1 when the extra is absent.
		groupId = getIntent().getLongExtra(KEY_GROUP_ID, -1L);

		listView = (ListView) findViewById(R.id.msgList_listview);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		emptyView = findViewById(R.id.empty_view);
		loadView = (ProgressBar) findViewById(R.id.loadView);

		pullToRefreshView.setFooterRefreshEnable(false);
		pullToRefreshView.setOnHeaderRefreshListener(this);

		getActivityActionBar(title == null ? "消息" : title);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		adapter = new MessageListAdapter(this,getAppClient());

		listView.setAdapter(adapter);

		task = getGroupMessage(groupId);
		// Stays null when the group id is 0.
		clearMsgTask = clearGroupMsgCountAsyncTask();
	}

	private AsyncTask clearGroupMsgCountAsyncTask() {
		// Returns null for group id 0; otherwise returns a task that has already been started.
		return groupId == 0L ? null : new AsyncTask<Void, Void, Void>() {

			Exception e;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					getMessageClient().clearUnreadCount(groupId);
				} catch (Exception e) {
					this.e = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				// RESULT_OK is set only when the unread count was cleared without error.
				if (e == null) {
					setResult(RESULT_OK);
				}
			}
		}.execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		if (item.getItemId() == android.R.id.home) {
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull while a load is still running only ends the indicator; it does not start a second
		// load.
		if(task == null) {
		task = getGroupMessage(groupId);
		}else {
			pullToRefreshView.onHeaderRefreshComplete();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's item id is used as the message id for deletion; returning true marks the
		// long press as handled.
		long msgId = parent.getAdapter().getItemId(position);
		showDelDialog(msgId);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AppMessege msg = (AppMessege) parent.getAdapter().getItem(position);
        doMessageAction(msg.getAction(), msg.getPic(), msg.getTitle());
	}

	/**
	 * 根据消息的内容区分是执行“活动消息相关”操作还是“订单消息相关”操作
	 */
	private void doMessageAction(String action, String imgUrl, String title) {
		if (action.startsWith("action://order_info/")){
			String str = action;
			String[] arr = str.split("/");
			String order_id = arr[arr.length -1];
			gotoOrderDetailActivity(order_id);
		}else{
			if (action.startsWith("http")){
				gotoWebView(action , imgUrl, title);
			}
		}
	}

	private void gotoOrderDetailActivity(String orderIdStr){
		try {
			// An id that is not numeric throws, and the user gets a toast instead of the order
			// screen.
			long orderIdLong = Long.parseLong(orderIdStr);
			startActivity(new Intent(this,OrderDetail_0_Activity.class).putExtra("order_id",orderIdLong));
		}catch (Exception e){
			toastShortInfo("系统错误");
		}

	}
	private void gotoWebView(String contentUrl, String imgUrl, String title) {
		startActivity(new Intent(this, WebActionActivity.class)
				.putExtra("CONTENT_URL", contentUrl).putExtra("IMG_URL", imgUrl)
				.putExtra("TITLE_STRING", title));
	}

	private void showDelDialog(final long msgId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确认删除该条消息？");
		builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				deleteMsg(msgId);
				// delDialog holds the dialog that showDelDialog created.
				delDialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(true);
		delDialog = builder.create();
		delDialog.show();
	}

	private AsyncTask<Void, Void, List<AppMessege>> getGroupMessage(final long groupId) {
		// The spinner is shown before the task starts and is hidden in onPostExecute, whether the
		// load succeeds or fails.
		loadView.setVisibility(View.VISIBLE);
		return new AsyncTask<Void, Void, List<AppMessege>>() {

			Exception e;

			@Override
			protected List<AppMessege> doInBackground(Void... params) {
				List<AppMessege> placeMessage = null;
				try {
					placeMessage = getMessageClient().getGroupMessage(groupId);
				} catch (Exception e) {
					this.e = e;
				}
				return placeMessage;
			}

			@Override
			protected void onPostExecute(List<AppMessege> appMesseges) {
				super.onPostExecute(appMesseges);
				task = null;
				loadView.setVisibility(View.GONE);

				// The pull indicator is ended only when a pull started this load.
				if (pullToRefreshView.isHeaderRefreshing()) {
					pullToRefreshView.onHeaderRefreshComplete();
				}
				if (e != null) {
					toastShortInfo(e.getMessage());
				} else {
					// A null result is treated as an empty list, so the empty view shows and the
					// count becomes 0.
					if (appMesseges == null) {
						appMesseges = new ArrayList<AppMessege>();
					}
					if (appMesseges == null || appMesseges.size() == 0) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
					}
					msgCount = appMesseges.size();
					// The title gets the message count appended in brackets, e.g. 5 messages adds
					// " (5条)".
					getActivityActionBar((title == null ? "消息" : title) + " (" + msgCount + "条)");
					adapter.replaceData(appMesseges);
				}
			}
		}.execute();
	}

	private AsyncTask delMsgAsyncTask(final long msgId) {
		// The progress dialog is shown before the delete starts; cancelling the dialog cancels the
		// task.
		showProgressDialog();
		return new AsyncTask<Void, Void, Void>() {

			Exception e;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					getMessageClient().deleteMessageById(msgId, groupId);
				} catch (Exception e) {
					this.e = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				progressDialog.dismiss();
				delMsgTask = null;
				if (e != null) {
					toastShortInfo(e.getMessage());
				} else {
					toastShortInfo("删除成功");
					// The row is removed locally after the server delete succeeds, without
					// reloading the list.
					adapter.removeDataById(msgId);
					msgCount -- ;
					getActivityActionBar((title == null ? "消息" : title) + " (" + msgCount + "条)");
				}
			}
		}.execute();
	}

	private void showProgressDialog() {
		progressDialog = new ProgressDialog(MessageListActivity.this);
		progressDialog.setTitle("删除中...");
		progressDialog.setMessage("删除中，请稍后");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Resetting the field lets deleteMsg start another delete later.
				if (delMsgTask != null) {
					delMsgTask.cancel(true);
					delMsgTask = null;
				}
			}
		});
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}

	private void deleteMsg(long msgId){
		// Only one delete runs at a time; a second request while one is running is dropped.
		if(delMsgTask == null ) {
			delMsgTask = delMsgAsyncTask(msgId);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Every running task is cancelled so none of their onPostExecute calls touch the destroyed
		// activity.
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		if(clearMsgTask != null) {
			clearMsgTask.cancel(true);
			clearMsgTask = null;
		}
		if (delMsgTask != null) {
			delMsgTask.cancel(true);
			delMsgTask = null;
		}
	}
}
