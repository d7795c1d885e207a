/*
 * Lets the user choose a delivery address from their saved list, highlighting the one passed in,
 * and returns the choice to the caller under the "address" extra with RESULT_OK. Tapping a row
 * returns that row; adding or editing an address through AddressEditActivity returns whatever
 * address the editor sends back. Back and home return the address that was passed in. The list is
 * loaded once in onCreate by a background task, which fills the adapter and keeps the list for
 * position lookups.
 */
package com.welvidex.guiyiyun.ui.order;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidex.appclient.app.ReceiptAddress;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.address.AddressEditActivity;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.widget.LoadView;

import java.util.List;

public class SelectReceiptAddressActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Button addNewAddress;
	private ReceiptAddress deliverAddress;
	private ListView listView;
	private List<ReceiptAddress> receiptAddressesList;
	private SelectReceiptAddressAdapter adapter;
	private LoadView loadView;
	private TextView txtEmptyData;
	private AsyncTask<Void, Void, List<ReceiptAddress>> task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityActionBar("选择地址");
        setContentView(R.layout.order_select_receipt_address_activity);
        
        addNewAddress = findViewById(R.id.btn_add_address);
        listView = findViewById(R.id.listView);
        loadView = findViewById(R.id.loadView);
        txtEmptyData = findViewById(R.id.empty_data);
        adapter = new SelectReceiptAddressAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        
        addNewAddress.setOnClickListener(this);
        
        // May be null; the adapter then gets checked id 0 for highlighting.
        deliverAddress = (ReceiptAddress) getIntent().getSerializableExtra("address");
        if(task == null){
        	task = getReceiptAddressAsyncTask();
        }
    }
    
    public void gotoAddAddress(){
    	Intent intent = new Intent(this, AddressEditActivity.class);
    	intent.putExtra("button_name", "添加并使用");
    	// onActivityResult does not check the request code, so this result and the adapter's edit
    	// result (10001) are handled the same way.
    	startActivityForResult(intent, 333);
    }
    
    @SuppressWarnings("unchecked")
	private AsyncTask<Void, Void, List<ReceiptAddress>> getReceiptAddressAsyncTask(){
    	// Runs on the UI thread before the task starts, so the load view shows right away.
    	loadView.setVisibility(View.VISIBLE);
    	loadView.startLoad();
    	return new AsyncTask<Void, Void, List<ReceiptAddress>>() {
    		private Exception e;
			@Override
			protected List<ReceiptAddress> doInBackground(Void... params) {
				List<ReceiptAddress> addresses = null;
				try {
					addresses = getAppClient().getReceiptAddress();
				} catch (Exception e) {
					this.e = e;
					e.printStackTrace();
					// On failure the result is null, but e is set, so onPostExecute takes the
					// error branch.
					return null;
				}
				return addresses;
			}
			
			@Override
			protected void onPostExecute(List<ReceiptAddress> result) {
				super.onPostExecute(result);
				task = null;
				if(e == null){
					loadView.completeLoad();
					adapter.replaceData(result, deliverAddress ==null ? 0 : deliverAddress.getId());
					// Kept so onItemClick can map a row position to its address; replaceData
					// copies the list in the same order.
					receiptAddressesList = result;
					// An empty list shows the empty-data text; a non-empty one hides it.
					if(result.size() == 0){
						txtEmptyData.setVisibility(View.VISIBLE);
					}else{
						txtEmptyData.setVisibility(View.GONE);
					}
				}else{
					loadView.setError(e.getMessage());
				}
			}
		}.execute();
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with a non-null address closes this screen; any other result leaves it
		// open.
		if(resultCode == RESULT_OK){
			deliverAddress = (ReceiptAddress)data.getSerializableExtra("address");
			if(deliverAddress != null){
				Intent intent = new Intent();
				intent.putExtra("address", deliverAddress);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
	
	/**
	 * Returns RESULT_OK with the address that was passed in, which is null if none was, so leaving
	 * without a choice looks like a choice of the original.
	 */
	private void onBackClick()
	{
		Intent intent = new Intent();
		intent.putExtra("address", deliverAddress);
		setResult(RESULT_OK, intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bConsume = false;
		switch(item.getItemId()) {
		case android.R.id.home:
			onBackClick();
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
		switch(v.getId()) {
		case R.id.btn_add_address:
			gotoAddAddress();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows exist only after a successful load, so the list is set before any row can be
		// tapped.
		ReceiptAddress item = receiptAddressesList.get(position);
		Intent intent = new Intent();
		intent.putExtra("address", item);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bConsume = false;
		// The back key behaves like the up arrow; other keys go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			onBackClick();
			finish();
			bConsume = true;
		}else{
			bConsume = super.onKeyDown(keyCode, event);
		}
		return bConsume;
	}
}
