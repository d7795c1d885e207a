/*
 * Holds the order rows shown by OrderActivity and builds one list row per order, including a
 * nested goods list bound through a SimpleAdapter. The activity feeds it pages through addData and
 * calls clearData first when a load replaces the list. getCount, getItem, getItemId and getView
 * all index the same backing list, so a position in the list view maps straight to an order. Row
 * views are recycled through a tag holder, and the order status picks the colour of the status
 * text.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welvidex.appclient.app.DrugOrderAbstract;
import com.welvidex.appclient.app.DrugToBuy;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.common.FormatUtil;
import com.welvidex.guiyiyun.ui.common.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Backing list, created empty in the constructor; pages are appended in arrival order, so the
	 * list index equals the display position.
	 */
	private List<DrugOrderAbstract> mListData = null;
	private ListView mListView;

	public OrderAdapter(Context context,ListView listView) {
		this.mContext = context;
		this.mListView = listView;
		mInflater = LayoutInflater.from(mContext);
		mListData = new ArrayList<DrugOrderAbstract>();
	}
	
	public void addData(List<DrugOrderAbstract> list){
		// Appends after the existing rows and redraws; an empty page changes nothing but still
		// triggers a redraw.
		mListData.addAll(list);
		notifyDataSetChanged();
	}
	public void clearData(){
		// Does not notify the list view; in OrderActivity it is always followed by addData, which
		// does.
		mListData.clear();
	}
	
	public boolean checkCancelable(int orderStatus) {
		// Statuses up to and including 2 count as cancelable, e.g. 1 gives true and 3 gives false.
		if (orderStatus<= 2) {
			return true;
		}
		return false;
	}
	@Override
	public int getCount() {
		return mListData!=null?mListData.size():0;
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// This id is what OrderActivity sends to the detail screen as order_id.
		return mListData.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		OrderListHolder holder;

		// Only a fresh row inflates the layout and looks up its child views; a recycled row reuses
		// the holder stored in its tag.
		if (convertView == null) {
			holder = new OrderListHolder();

			convertView = mInflater.inflate(R.layout.order_acitviy_list_item_layout, null);

			holder.txtItemNum = (TextView) convertView.findViewById(R.id.txtItemNum);
			holder.txtOrderNum = (TextView) convertView.findViewById(R.id.txtOrderNum);
			holder.txtOrderTime = (TextView) convertView.findViewById(R.id.txtOrderTime);
			holder.txtOrderAmount = (TextView) convertView.findViewById(R.id.txtOrderAmount);
			holder.txtOrderStatus = (TextView) convertView.findViewById(R.id.txtOrderStatus);
			holder.mGoodsListView = (NoScrollListView) convertView
					.findViewById(R.id.order_goods_listview);
			convertView.setTag(holder);

		} else {

			holder = (OrderListHolder) convertView.getTag();

		}
		// Row number is one-based and zero-padded to two digits, e.g. position 4 shows 05; the
		// order id is padded to eight, e.g. 123 shows 00000123.
		holder.txtItemNum.setText(String.format("%02d", (position + 1)));
		holder.txtOrderNum.setText(String.format("%08d", mListData.get(position).getId()));
		holder.txtOrderTime.setText(mListData.get(position).getDate());
		holder.txtOrderAmount.setText(FormatUtil.priceFormat(Double.valueOf(mListData.get(position).getAmount())));
		int status = mListData.get(position).getStatus();
		String statueStr = mListData.get(position).getStatusStr();
		// Statuses 0 to 3, 4 and 5, and 6, 7 and 99 each share one text colour; the text itself
		// comes from getStatusStr as is.
		switch(status){
		case 0:
		case 1:
		case 2:
		case 3:
			holder.txtOrderStatus.setTextColor(mContext.getResources().getColor(R.color.consultfontcolor));
			holder.txtOrderStatus.setText(statueStr);
			break;
		case 4:
		case 5:
			holder.txtOrderStatus.setTextColor(mContext.getResources().getColor(R.color.green_01));
			holder.txtOrderStatus.setText(statueStr);
			break;
		case 6:
		case 7:
		case 99:
			holder.txtOrderStatus.setTextColor(mContext.getResources().getColor(R.color.gray_04));
			holder.txtOrderStatus.setText(statueStr);
			break;
		}
		// The nested goods list gets a new adapter on every bind, so a recycled row does not keep
		// the previous order's goods.
		bindGoodsView(holder.mGoodsListView, position);

		return convertView;
	}

	/**
	 * Caches a row's child views so recycled rows skip the findViewById lookups.
	 */
	private class OrderListHolder {
		private TextView txtItemNum;
		private TextView txtOrderNum;
		private TextView txtOrderTime;
		private TextView txtOrderAmount;
		private TextView txtOrderStatus;

		private NoScrollListView mGoodsListView;
	}

	private void bindGoodsView(NoScrollListView listView, int position) {
		getItemId(position);

		List<Map<String, Object>> mGoodsItems = new ArrayList<Map<String, Object>>();
		// Each drug becomes one map whose keys match the from-array below; the count gets an x
		// prefix, e.g. 3 shows x3.
		for (int j = 0; j < mListData.get(position).getDrugs().size(); j++) {
			String goodsName = ((DrugToBuy) mListData.get(position).getDrugs().get(j)).getCnName() ;
			int goodsCount = ((DrugToBuy) mListData.get(position).getDrugs().get(j)).getCount() ;
			String goodsCompany = ((DrugToBuy) mListData.get(position).getDrugs().get(j)).getCompanyName();
			String goodsPrice = FormatUtil.priceFormat(((DrugToBuy) mListData.get(position).getDrugs().get(j)).getUnitPrice());
			
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("goodsName", goodsName);
			item.put("goodsCount", "x" + goodsCount);
			item.put("goodsCompany", goodsCompany);
			item.put("goodsPrice", goodsPrice);
			mGoodsItems.add(item);
		}

		// From keys and target view ids pair by index, so goodsName fills txtGoodsName, goodsCount
		// fills txtGoodsCount, and so on.
		SimpleAdapter simpleAdapter = new SimpleAdapter(mContext, mGoodsItems,
				R.layout.order_list_goods_list_item_layout, new String[] { "goodsName", "goodsCount",
						"goodsCompany", "goodsPrice" }, new int[] { R.id.txtGoodsName,
						R.id.txtGoodsCount, R.id.txtGoodsCompany, R.id.txtGoodsPrice, });
		listView.setAdapter(simpleAdapter);
	}

}
