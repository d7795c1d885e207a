/*
 * Backs the address ListView with an in-memory list of ReceiptAddress objects. The activity
 * replaces this list after each load and patches it after an add, edit or delete. Each row shows
 * the contact name, phone, address and a delivery-way label chosen by getSposterId. Each row's
 * delete icon calls the owning activity's showConfireDialog with that row's address id.
 */
package com.welvidex.guiyiyun.ui.address;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidex.appclient.app.ReceiptAddress;
import com.welvidex.guiyiyun.R;

import java.util.ArrayList;
import java.util.List;

public class AddressManageAdapter extends BaseAdapter{
	/**
	 * Held as the concrete activity type so that rows can call showConfireDialog on it.
	 */
	private AddressManageActivity mContext;
	private LayoutInflater mInflate;
	/**
	 * Starts as an empty list so that getCount returns 0 before the first load.
	 */
	private List<ReceiptAddress> mReceiptAddresses=new ArrayList<ReceiptAddress>();
	private AsyncTask mDelAddressAsyncTask;
	
	private final String KEY_FACE_TO_RECIEVE = "当面配送";
	private final String KEY_SUDIYI = "送达速递易";
	public AddressManageAdapter(AddressManageActivity context){
		this.mContext=context;
		mInflate = LayoutInflater.from(mContext);
	}
	
	public void addData(List<ReceiptAddress> receiptAddresses){
		// Stores the given list object itself rather than copying it into the old one, so later
		// add, update and remove calls change the caller's list.
		this.mReceiptAddresses = receiptAddresses;
		notifyDataSetChanged();
	}
	
	public void clearData(){
		// Does not call notifyDataSetChanged. setDataToAdapter follows it with addData, which
		// does.
		mReceiptAddresses.clear();
	}
	
	public void addDataToTop(ReceiptAddress addr){
		mReceiptAddresses.add(0, addr);
		notifyDataSetChanged();
	}
	
	public void updateData(ReceiptAddress addr){
		// Finds the first row with a matching id and replaces it at the same position. If no row
		// matches, the list is unchanged but the view is still refreshed.
		for (int i = 0; i < mReceiptAddresses.size(); i++) {
			if (mReceiptAddresses.get(i).getId() == addr.getId()) {
				mReceiptAddresses.remove(i);
				mReceiptAddresses.add(i,addr);
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	public void removeDataById(long id){
		// Removes only the first row with this id.
		for (int i = 0; i < mReceiptAddresses.size(); i++) {
			if (mReceiptAddresses.get(i).getId() == id) {
				mReceiptAddresses.remove(i);
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mReceiptAddresses.size();
	}

	@Override
	public long getItemId(int position) {
		// Row ids are address ids, so the id passed to item clicks and the one sent by the delete
		// icon refer to the same address.
		return mReceiptAddresses.get(position).getId();
	}

	@Override
	public Object getItem(int position) {
		return mReceiptAddresses.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A row is inflated once and its child views are cached in a Holder tag. Recycled rows
		// skip inflation and reuse that Holder.
		if (convertView == null) {
			Holder holder = new Holder();
			convertView = mInflate.inflate(
						R.layout.address_manage_list_item_layout, null);
			holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txtPhone = (TextView) convertView.findViewById(R.id.txt_telephone);
			holder.txtAddress = (TextView) convertView.findViewById(R.id.txt_address);
			holder.txtRecieveWay = (TextView) convertView.findViewById(R.id.txt_recieve_way);
			holder.imgDel = (ImageView) convertView.findViewById(R.id.img_del);
			convertView.setTag(holder);
		}
		
		Holder holder = (Holder) convertView.getTag();
		holder.txtName.setText(mReceiptAddresses.get(position).getContactName());
		holder.txtPhone.setText(mReceiptAddresses.get(position).getContactPhone());
		// A nonzero getSposterId selects the KEY_SUDIYI label and zero selects
		// KEY_FACE_TO_RECIEVE. The address text is set the same way in both branches.
		if(mReceiptAddresses.get(position).getSposterId()!=0){
			holder.txtRecieveWay.setText(KEY_SUDIYI);
			holder.txtAddress.setText(mReceiptAddresses.get(position).getContactAddress());
		}else{
			holder.txtRecieveWay.setText(KEY_FACE_TO_RECIEVE);
			holder.txtAddress.setText(mReceiptAddresses.get(position).getContactAddress());
		}
		
		// A new listener is attached on every bind because a recycled row can now show a different
		// position. Each listener captures this call's final position.
		holder.imgDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.showConfireDialog(mReceiptAddresses.get(position).getId());
			}
		});
		return convertView;
	}
	
	private class Holder{
		public TextView txtName;
		public TextView txtPhone;
		public TextView txtRecieveWay;
		public TextView txtAddress;
		public ImageView imgDel;
	}
}
