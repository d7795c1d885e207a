/*
 * Shows consult records in a pull-to-refresh list, fetching them page by page from the app client
 * on AsyncTasks. loadData is the single entry for the first load, header refresh and footer
 * paging. It allows one search at a time by using searchConsultRecordTask as a busy flag, and
 * noData stops paging once a short page arrives. A long press puts the adapter into edit mode and
 * shows the select/delete menu; confirming a delete joins the chosen record ids, runs a delete
 * task behind a progress dialog and reloads the list. Back and Up leave edit mode before they
 * close the screen.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidex.appclient.app.ConsultRecordAbstract2;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.CustomDialog;
import com.welvidex.guiyiyun.ui.common.PullToRefreshView;
import com.welvidex.widget.LoadView;

import java.util.List;
import java.util.Set;

public class ConsultHistoryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private static final String TAG = "ConsultHistoryActivity";

	/**
	 * Kinds of load passed to loadData; they decide which page is fetched, whether the rows are
	 * replaced and which pull indicator is closed.
	 */
	private final int FLAG_FIRST_LOAD = 0, FLAG_LOAD_MORE = 1, FLAG_REFRESH = 2;
	private PullToRefreshView mPullToRefreshView;

	private ListView listView;
	private ConsultHistoryAdapter adapter;
	private LinearLayout menuLL;
	private Button choseAll, cancleChose, txtDelete;
	private LoadView loadView;

	/**
	 * Non-null while a search runs; loadData starts no new search until onPostExecute resets it to
	 * null.
	 */
	private AsyncTask searchConsultRecordTask;
	/**
	 * Non-null while a delete runs, so dlgDelectRecord ignores a second request; reset on
	 * completion or when the progress dialog is cancelled.
	 */
	private AsyncTask delectConsultRecordTask;
	private AsyncTask getConsultRecordCountTask;
	private TextView txtNoData;
	private ActionBar actionBar;

	private ProgressDialog dlgSave = null;
	/**
	 * Page size for each search; a returned page shorter than this marks the end of the data.
	 */
	private int ROWCOUNT = 10;
	/**
	 * Set once a page comes back shorter than ROWCOUNT, so later footer pulls only show a toast; a
	 * refresh clears it again.
	 */
	private boolean noData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// When isInitialized() is false setContentView does not run, so every
		// view field stays null.
		super.onCreate(savedInstanceState);
		if (isInitialized()) {
			getActivityActionBar("咨询历史");
			setContentView(R.layout.consult_history_activity);
			listView = (ListView) findViewById(R.id.listView);
			menuLL = (LinearLayout) findViewById(R.id.menuLL);
			choseAll = (Button) findViewById(R.id.choseAll);
			cancleChose = (Button) findViewById(R.id.cancleChose);
			txtDelete = (Button) findViewById(R.id.txtDelete);
			mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pulltorefresh);
			loadView = (LoadView) findViewById(R.id.loadView);
			txtNoData = (TextView) findViewById(R.id.txtNoData);

			loadView.setVisibility(View.GONE);
			menuLL.setVisibility(View.GONE);

			mPullToRefreshView.setOnFooterRefreshListener(this);
			mPullToRefreshView.setOnHeaderRefreshListener(this);

			adapter = new ConsultHistoryAdapter(this, listView, getAppClient());
			listView.setAdapter(adapter);

			choseAll.setOnClickListener(this);
			cancleChose.setOnClickListener(this);
			txtDelete.setOnClickListener(this);
			listView.setOnItemLongClickListener(this);
			loadData(FLAG_FIRST_LOAD);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// The Up button first leaves edit mode and hides the selection menu; only a press outside
		// edit mode closes the screen.
		if (item.getItemId() == android.R.id.home) {
			if (adapter.isEditable()) {
				adapter.setEditable(false);
				menuLL.setVisibility(View.GONE);
			} else {
				finish();
			}
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Fetches the total record count and appends it to the title, e.g. a count of 23 adds "(23条)";
	 * a failure shows the exception message instead.
	 */
	private AsyncTask<Void, Void, Integer> getConsultRecordCountAsyncTask() {
		return new AsyncTask<Void, Void, Integer>() {
			private Exception e;

			@Override
			protected Integer doInBackground(Void... params) {
				try {
					return getAppClient().getConsultRecordCount();
				} catch (Exception e) {
					this.e = e;
					// A null result with e set tells onPostExecute to show the error instead of a
					// count.
					return null;
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				getConsultRecordCountTask = null;
				if (e == null) {
					actionBar.setTitle("咨询历史" + "(" + result + "条)");
				} else {
					toastShortInfo(e.getMessage());
				}
			}
		}.execute();
	}

	/**
	 * Runs one page request for the given load kind and merges the result into the adapter on the
	 * UI thread, closing whichever pull indicator the load opened.
	 */
	private AsyncTask searchConsultRecordAbstractAsyncTask(final int type) {
		return new AsyncTask<Void, Void, List<ConsultRecordAbstract2>>() {
			private Exception e = null;
			private int page = 0;

			@Override
			protected void onPreExecute() {
				if (type == FLAG_FIRST_LOAD) {
					loadView.startLoad();
				}
				if (type == FLAG_LOAD_MORE) {
					// Next page index comes from the rows already shown: 20 rows with ROWCOUNT 10
					// give page 2; first load and refresh keep page 0.
					page = adapter.getCount() / ROWCOUNT;
				}
			}

			@Override
			protected List<ConsultRecordAbstract2> doInBackground(Void... params) {
				try {
					return getAppClient().searchConsultRecordAbstract2(ROWCOUNT, page);
				} catch (Exception e) {
					this.e = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<ConsultRecordAbstract2> result) {
				searchConsultRecordTask = null;
				// On failure the rows stay as they were; the error goes to loadView and the header
				// indicator is closed for both the first load and a refresh.
				if (e != null) {
					loadView.setError(e.getMessage());
					if (type == FLAG_LOAD_MORE) {
						mPullToRefreshView.onFooterRefreshComplete();
					} else {
						mPullToRefreshView.onHeaderRefreshComplete();
					}
				} else {
					loadView.completeLoad();
					if (type == FLAG_FIRST_LOAD || type == FLAG_REFRESH) {
						// The empty-list hint is updated on the first load and on refresh, not on
						// paging.
						if (result.size() == 0) {
							txtNoData.setVisibility(View.VISIBLE);
						} else {
							txtNoData.setVisibility(View.GONE);
						}
					}
					// Refresh replaces the rows instead of appending and re-enables paging;
					// clearData does not notify the list, but appendList on the next line does.
					if (type == FLAG_REFRESH) {
						adapter.clearData();
						noData = false;
					}
					adapter.appendList(result);

					if (type == FLAG_LOAD_MORE) {
						mPullToRefreshView.onFooterRefreshComplete();
					} else if (type == FLAG_REFRESH) {
						mPullToRefreshView.onHeaderRefreshComplete();
					}
					// A short page, e.g. 7 rows with ROWCOUNT 10, or an empty one, means no more
					// data, so later footer pulls stop early.
					if (result.size() < ROWCOUNT) {
						noData = true;
					}
				}
			}
		}.execute();
	}

	private void loadData(int flag) {

		// Paging past the last page only tells the user and closes the footer indicator, with no
		// request.
		if (flag == FLAG_LOAD_MORE && noData) {
			toastLongInfo("没有数据了");
			mPullToRefreshView.onFooterRefreshComplete();
		} else if (searchConsultRecordTask == null) {
			searchConsultRecordTask = searchConsultRecordAbstractAsyncTask(flag);
		} else if (flag == FLAG_LOAD_MORE) {
			mPullToRefreshView.onFooterRefreshComplete();
		} else if (flag == FLAG_REFRESH) {
			mPullToRefreshView.onHeaderRefreshComplete();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1013 is the request code the adapter uses when it opens ConsultDetailActivity; an OK
		// result from it reloads the list from the first page.
		if (requestCode == 1013 && resultCode == RESULT_OK) {
			loadData(FLAG_REFRESH);
		}
	}

	private AsyncTask delectConsultRecordAsyncTask(final String id) {
		return new AsyncTask<Void, Void, Void>() {
			private Exception e;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// The error is kept for onPostExecute, which runs on the UI thread and can
					// show a toast.
					getAppClient().delectConsultRecord(id);
				} catch (Exception e) {
					this.e = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Closes the progress dialog opened by dlgDelectRecord and frees the slot for the
				// next delete.
				dlgSave.dismiss();
				delectConsultRecordTask = null;
				if (e != null) {
					toastShortInfo(e.getMessage());
				}
			}
		}.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadView != null) {
			loadView.completeLoad();
		}
		// Cancelling a search that has not finished makes AsyncTask skip its onPostExecute, so it
		// does not update views of the destroyed screen.
		cancelTask(searchConsultRecordTask);
	}

	private void cancelTask(AsyncTask task) {
		if (task != null) {
			task.cancel(true);
		}
	}

	@Override
	public void onClick(View v) {
		// Select-all, clear and delete act only in edit mode; delete asks for confirmation only
		// when at least one row is checked.
		switch (v.getId()) {
		case R.id.choseAll:
			if (adapter.isEditable()) {
				adapter.choseAll();
			}
			break;
		case R.id.cancleChose:
			if (adapter.isEditable()) {
				adapter.cancleChose();
			}
			break;
		case R.id.txtDelete:
			if (adapter.isEditable()) {
				Set<Long> checkedIds = adapter.getCheckedIds();
				if (checkedIds.size() > 0) {
					checkDelete();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		boolean result = false;
		// The first long press enters edit mode and consumes the event; while already editing it
		// returns false so the press is not handled here.
		if (!adapter.isEditable()) {
			adapter.setEditable(true);
			menuLL.setVisibility(View.VISIBLE);
			result = true;
		}
		return result;
	}

	private void checkDelete() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("确认删除");
		builder.setMessage("是否删除所选择的咨询记录?" + "\n(删除后不可恢复)");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The set holds list positions, because the adapter's getItemId returns the
				// position; getConsultRecordId turns each one into a record id.
				Set<Long> checkedIds = adapter.getCheckedIds();
				if (checkedIds.size() > 0) {
					String temp = null;
					for (Long i : checkedIds) {
						long l = adapter.getConsultRecordId(i.intValue());
						// With rows whose ids are 15 and 27, temp ends as "null15,27," and the
						// substring below leaves "15,27"; the set's iteration order decides the id
						// order.
						temp += l + ",";
					}
					String consultId = null;
					if (temp != null) {
						// strip the leading "null" and the trailing comma
						consultId = temp.substring(4, temp.length() - 1);
					}

					// Starts the delete, leaves edit mode, which also clears the selection, and
					// reloads the list from the first page.
					dlgDelectRecord(consultId);
					adapter.setEditable(false);
					loadData(FLAG_REFRESH);
					menuLL.setVisibility(View.GONE);
				}
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		CustomDialog dialog = builder.create();
		// Not cancelable, so the dialog closes only through the yes or no buttons.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Starts a delete for a comma-separated id string behind a spinner dialog; while a delete is
	 * already running the call does nothing.
	 */
	private void dlgDelectRecord(final String consultRecordId) {
		if (delectConsultRecordTask == null) {
			dlgSave = new ProgressDialog(this);
			dlgSave.setTitle("删除中...");
			dlgSave.setMessage("删除记录中，请稍后");
			dlgSave.setCancelable(true);
			dlgSave.setCanceledOnTouchOutside(false);
			// Cancelling the dialog with Back cancels the running delete so its onPostExecute is
			// skipped, and clears both fields so another delete can start.
			dlgSave.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (delectConsultRecordTask != null) {
						delectConsultRecordTask.cancel(true);
						delectConsultRecordTask = null;
					}
					dlgSave = null;
				}
			});
			dlgSave.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dlgSave.show();
			delectConsultRecordTask = delectConsultRecordAsyncTask(consultRecordId);
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// A footer pull fetches the next page.
		loadData(FLAG_LOAD_MORE);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull reloads from page 0 and replaces the rows.
		loadData(FLAG_REFRESH);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like Up: it leaves edit mode first and closes the screen only outside it;
		// the event is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (adapter.isEditable()) {
				adapter.setEditable(false);
				menuLL.setVisibility(View.GONE);
			} else {
				finish();
			}
			menuLL.setVisibility(View.GONE);
			return true;
		}
		// Every other key goes to default handling.
		return super.onKeyDown(keyCode, event);
	}
}
