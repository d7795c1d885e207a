/*
 * Shows the logged-in user's drug orders in a pull-to-refresh list and fetches them ten at a time
 * on a background AsyncTask. A full load (type 0) runs at create time, on resume when the list is
 * empty or hasNewOrder is set, from the update menu item, and when a detail screen returns
 * RESULT_OK. A header pull (type 2) reloads page 0 and replaces the rows, and a footer pull (type
 * 1) appends the next page. The single asyncTask field acts as a busy flag: a trigger starts a
 * fetch only while it is null, and onPostExecute clears it. loadOver stops footer pulls once a
 * page comes back short.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welvidex.appclient.app.DrugOrderAbstract;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.NoTouchListView;
import com.welvidex.guiyiyun.ui.common.PullToRefreshView;
import com.welvidex.guiyiyun.ui.order.OrderDetail_0_Activity;
import com.welvidex.guiyiyun.ui.order.OrderDetail_1_Activity;
import com.welvidex.widget.LoadView;

import java.util.List;

public class OrderActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, AdapterView.OnItemClickListener {

	/**
	 * Page size sent to the server; a page shorter than this marks the end of the list.
	 */
	private static final int ROW_COUNT = 10;
	private OrderAdapter adapter;
	private LoadView loadView;
	private TextView txtNoData;
	/**
	 * Pending fetch, or null when idle; every trigger checks it, so a new fetch starts only when
	 * none is pending.
	 */
	private AsyncTask asyncTask = null;
	private NoTouchListView listView;
	private PullToRefreshView pullToRefreshView;
	/**
	 * Set when a page returns fewer than ROW_COUNT rows, cleared by full loads and header
	 * refreshes, and checked before a footer pull fetches.
	 */
	private boolean loadOver = false;
	/**
	 * When true, onResume starts a full reload and then clears it.
	 */
	public static boolean hasNewOrder=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_activity);

		getActivityActionBar("我的订单");
		listView = (NoTouchListView)findViewById(R.id.order_listview);
		loadView = (LoadView)findViewById(R.id.loadView);
		txtNoData	= (TextView) this.findViewById(R.id.txtNoData);
		loadView.setVisibility(View.GONE);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.order_list_refresh);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		adapter = new OrderAdapter(this,listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Starts the first load; the initData call in onResume that follows finds asyncTask set
		// and does not start a second fetch.
		initData();
	} 



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_order, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		} else if (id == R.id.update) {
			// Without a login the update item only shows an error in the load view and fetches
			// nothing.
			if (!isUserLogin()){
				loadView.setError("您还没有登录，请登录使用...");
			}else{
				if(asyncTask==null)
					asyncTask = searchdrugOrderAbstractSync(0);
			}
		}else{
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	// type: 0 = full load, 1 = load next page, 2 = pull-down refresh
	private AsyncTask searchdrugOrderAbstractSync(final int type) {
		AsyncTask<Void, Integer, List<DrugOrderAbstract>> asyncTask = new AsyncTask<Void, Integer, List<DrugOrderAbstract>>() {
			Exception e = null;
			// Zero-based page index; full loads and header refreshes keep it at 0.
			int page = 0;
			@Override
			protected void onPreExecute() {
				if (type == 0)
					loadView.startLoad();
				// Next page follows from the rows already shown, e.g. 20 rows give page 2, the
				// third page of ten.
				if (type == 1)
					page = adapter.getCount() / 10;
			}

			@Override
			protected List<DrugOrderAbstract> doInBackground(Void... params) {
				List<DrugOrderAbstract> drugOrderAbstracts = null;
				try {
					drugOrderAbstracts = getAppClient().searchdrugOrderAbstract(ROW_COUNT, page);
				} catch (Exception e) {
					// The failure is kept for onPostExecute, which runs on the UI thread and can
					// touch views.
					this.e = e;
				}
				return drugOrderAbstracts;
			}

			@Override
			protected void onPostExecute(List<DrugOrderAbstract> drugOrderAbstracts) {
				// Cleared first so the next pull or menu action can start a fetch, whether this
				// one succeeded or failed.
				OrderActivity.this.asyncTask = null;
				if (e != null) {
					loadView.setError(e.getMessage());
					// A failed page load closes the footer indicator; any other failed load closes
					// the header one.
					if (type == 1)
						pullToRefreshView.onFooterRefreshComplete();
					else
						pullToRefreshView.onHeaderRefreshComplete();
				} else {
					loadView.completeLoad();
					if (type==0){
						if(drugOrderAbstracts.size()==0){
							txtNoData.setVisibility(View.VISIBLE);
						}else{
							txtNoData.setVisibility(View.GONE);
						}
					}
					// Replacing loads drop the old rows before adding; clearData does not notify,
					// so the addData call below redraws the list once.
					if (type == 2){
						adapter.clearData();
						loadOver = false;
					}
					if (type == 0){
						adapter.clearData();
						loadOver = false;
					}
					adapter.addData(drugOrderAbstracts);
					if (type == 1)
						pullToRefreshView.onFooterRefreshComplete();
					else if (type == 2)
						pullToRefreshView.onHeaderRefreshComplete();
					// A short page, e.g. 7 rows when 10 were asked for, means no more pages; a
					// full page leaves loadOver false so the next footer pull fetches again.
					if (drugOrderAbstracts.size() < ROW_COUNT)
						loadOver = true;
				}
			}

		};
		asyncTask.execute();
		return asyncTask;
	}

	@Override
	public void onResume() {
		super.onResume();
		initData();
		refreshOrderData();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void refreshOrderData() {
		if (hasNewOrder) {
			if(asyncTask==null)
				asyncTask = searchdrugOrderAbstractSync(0);
			hasNewOrder = false;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (asyncTask == null) {
			asyncTask = searchdrugOrderAbstractSync(2);
		} else {
			// A fetch is already pending, so the pull indicator is closed without starting
			// another.
			pullToRefreshView.onHeaderRefreshComplete();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After the last page a footer pull only shows a toast and closes the indicator.
		if (loadOver){
			toastLongInfo("没有数据了");
			pullToRefreshView.onFooterRefreshComplete();
		}else {
			if(asyncTask==null)
				asyncTask = searchdrugOrderAbstractSync(1);
			else
				pullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A detail screen returning RESULT_OK triggers a full reload, unless a fetch is already
		// pending.
		if (resultCode == Activity.RESULT_OK) {
			if (asyncTask == null) {
				asyncTask = searchdrugOrderAbstractSync(0);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling means onPostExecute is not run for this task, so it never updates this
		// activity's views after destruction.
		if (asyncTask != null)
			asyncTask.cancel(true);
		loadView.completeLoad();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		long orderId = parent.getAdapter().getItemId(position);
		int status = ((DrugOrderAbstract) parent.getAdapter().getItem(position)).getStatus();
		// Orders with status 2 or lower are passed to the detail screen as cancelable.
		boolean isCancelable = adapter.checkCancelable(status);
		Intent intent = new Intent();
		intent.putExtra("order_id", orderId);
		intent.putExtra("is_cancelable", isCancelable);
		// Pay method 2 opens one detail activity and every other value the other; both are started
		// for a result so onActivityResult can reload.
		if (((DrugOrderAbstract) parent.getAdapter().getItem(position)).getPayMethod() == 2) {
			intent.setClass(this, OrderDetail_1_Activity.class);
		} else {
			intent.setClass(this, OrderDetail_0_Activity.class);
		}
		startActivityForResult(intent, 0);
	}

	public void initData() {
		if (!isUserLogin()) {
			loadView.setError("您还没有登录，请登录使用...");
		} else {
			// Fetches only when the list is empty and nothing is pending, so returning to this
			// screen with rows already shown does not refetch.
			if (adapter.getCount() == 0&&asyncTask==null)
				asyncTask = searchdrugOrderAbstractSync(0);
		}		
	}
}
