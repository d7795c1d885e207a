/*
 * Binds a list of DrugAbstract rows to list items showing the common name, a bracketed show name,
 * the company name and a one-based row number. The list given to the constructor is kept by
 * reference, so addData and clear change the caller's list as well and then tell the attached view
 * to redraw.
 */
package com.welvidex.guiyiyun.ui.medicine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvidex.appclient.app.DrugAbstract;
import com.welvidex.guiyiyun.R;

import java.util.List;

public class MedicineInfoAdapter extends BaseAdapter
{
	private Context mContext;
	private List<DrugAbstract> mData;
	private LayoutInflater mInflate;

	public MedicineInfoAdapter(Context context, List<DrugAbstract> data)
	{
		mContext = context;
		mData = data;
		mInflate = LayoutInflater.from(mContext);
	}

	public void addData(List<DrugAbstract> list)
	{
		mData.addAll(list);
		notifyDataSetChanged();
	}

	public void clear(){
		mData.clear();
		notifyDataSetChanged();
	}
	@Override
	public int getCount()
	{
		return mData != null ? mData.size() : 0;
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is the drug's own id, not the position; SearchMedicineActivity passes it on
		// as the "id" extra when a row is tapped.
		return mData.get(position).getId();
	}

	@Override
	public Object getItem(int position)
	{
		return mData.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder = null;
		if (null == holder)
		{
			holder = new Holder();
			convertView = mInflate.inflate(R.layout.medicine_info_item_layout, null);
			holder.txtName = (TextView) convertView.findViewById(R.id.cnname);
			holder.txtComName = (TextView) convertView.findViewById(R.id.commonname);
			holder.txtCpName = (TextView) convertView.findViewById(R.id.company);
			holder.txtNum = (TextView)convertView.findViewById(R.id.txt_num);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}
		holder.txtComName.setText(mData.get(position).getCommonName());
		// A non-empty show name is shown in brackets, for example "(X)"; an empty one hides the
		// view instead.
		if(!mData.get(position).getShowName().equals(""))
		{
			holder.txtName.setText("(" + mData.get(position).getShowName() + ")");
		}
		else
		{
			holder.txtName.setVisibility(View.GONE);
		}
		holder.txtCpName.setText(mData.get(position).getCompanyName());
		// Row numbers below 10 are zero-padded to two digits: position 4 gives "05", while
		// position 12 gives "13" from the else branch.
		if(position + 1 < 10)
		{
			holder.txtNum.setText(String.format("%02d", position + 1));
		}
		else
		{
			holder.txtNum.setText((position + 1)+"");
		}
		return convertView;
	}

	/**
	 * Groups the four TextViews looked up in an inflated row so they can be stored as that row's
	 * tag.
	 */
	class Holder
	{
		public TextView txtName;
		public TextView txtComName;
		public TextView txtCpName;
		public TextView txtNum;
	}
}
