/*
 * Adapter that shows the user's receipt addresses as rows, each with contact name, phone, address
 * and a delivery-type label. The row whose address id equals checkedItemId gets the highlighted
 * background. Each row's edit icon starts AddressEditActivity through the owning activity, so the
 * edited address comes back to that activity's onActivityResult. replaceData swaps in a new list
 * together with the id to highlight.
 */
package com.welvidex.guiyiyun.ui.order;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidex.appclient.app.ReceiptAddress;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.address.AddressEditActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectReceiptAddressAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ReceiptAddress> mlist;
	private SelectReceiptAddressActivity mcontext;
	/**
	 * Request code for the edit screen; the activity handles its result the same way as adding an
	 * address.
	 */
	private final int CODE_REQUEST = 10001;
	/**
	 * Address id to highlight; 0 when the activity got no address.
	 */
	private long checkedItemId;
	
	public SelectReceiptAddressAdapter(SelectReceiptAddressActivity context) {
		this.mInflater = LayoutInflater.from(context);
		this.mcontext = context;
		mlist  = new ArrayList<ReceiptAddress>();
	}
	
	/**
	 * Copies the items into the adapter's own list, so later changes to data do not affect the
	 * rows; data must not be null, because addAll would throw.
	 */
	public void replaceData(List<ReceiptAddress> data, long checkedItemId){
		this.checkedItemId = checkedItemId;
		mlist.clear();
		mlist.addAll(data);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}
	
	/**
	 * Linear search that returns the first address with the given id, or null when none matches.
	 */
	public ReceiptAddress getItemById(long id){
		for (ReceiptAddress item : mlist) {
			if(item.getId() == id){
				return item;
			}
		}
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		// The row id is the position, not the address id, so the id passed to item-click listeners
		// is the position too.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when there is no view to recycle; a recycled row reuses the
		// views cached in its tag.
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.order_select_receipt_address_list_item, null);
			holder.txtCustName = convertView.findViewById(R.id.txtCustName);
			holder.txtPhone = convertView.findViewById(R.id.txtPhone);
			holder.txtAddress = convertView.findViewById(R.id.txtAddress);
			holder.relativeLayout = convertView.findViewById(R.id.relativeLayout);
			holder.txtRecieveType = convertView.findViewById(R.id.txtReceiveType);
			holder.imgEdit = convertView.findViewById(R.id.img_edit);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindView(position, holder);

		return convertView;
	}

	private void bindView(final int position, ViewHolder holder) {
		holder.txtCustName.setText(mlist.get(position).getContactName());
		holder.txtPhone.setText(mlist.get(position).getContactPhone());

		// The listener is set again on every bind, so a recycled row edits the address now at its
		// position, not the one it showed before.
		holder.imgEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mcontext, AddressEditActivity.class);
				intent.putExtra("address", (Serializable) mlist.get(position));
				intent.putExtra("button_name", "修改并使用");
				mcontext.startActivityForResult(intent, CODE_REQUEST);
			}
		});
		// A poster id of 0 gets the face-to-face delivery label, and any other value gets the
		// other label; the address text is the same in both cases.
		if(mlist.get(position).getSposterId()==0){
			holder.txtRecieveType.setText("当面配送");
			holder.txtAddress.setText(mlist.get(position).getContactAddress());
		}else{
			holder.txtRecieveType.setText("速递易");
			holder.txtAddress.setText(mlist.get(position).getContactAddress());
		}
		// Compares the address id, not the position, against the id to highlight.
		if(mlist.get(position).getId() == checkedItemId){
			holder.relativeLayout.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.order_bg3));
		}else{
			holder.relativeLayout.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.order_bg));
		}
	}

	private class ViewHolder{
		TextView txtCustName;
		TextView txtPhone;
		TextView txtAddress;
		TextView txtRecieveType;
		ImageView imgEdit;
		RelativeLayout relativeLayout;

	}
}
