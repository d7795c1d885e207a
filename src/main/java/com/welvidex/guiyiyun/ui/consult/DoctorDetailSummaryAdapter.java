/*
 * Feeds a ListView with rows built from maps holding "icon", "title" and "contents" values, each
 * row showing an icon, a title and a description. spendList appends entries and refreshes the
 * list, and getView reuses rows through a ViewHolder kept in each row's tag. In short/long mode,
 * each row compares the heights of a short and a long description once laid out, and switches
 * between them through the more button and row clicks, tracked by per-position flags in the
 * holder. Otherwise only the long text is filled and the more button stays hidden.
 */
package com.welvidex.guiyiyun.ui.consult;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidex.guiyiyun.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DoctorDetailSummaryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private List<Map<String, Object>> mData;
	private LayoutInflater mInflate;
	private Context mContext;
	/**
	 * Starts false and no method here assigns it, so the constructor and getView take the plain
	 * branch.
	 */
	private boolean isShowShort = false;
	private ListView listView;

	public DoctorDetailSummaryAdapter(Context context, ListView listView) {
		super();
		this.mContext = context;
		this.mInflate = LayoutInflater.from(context);
		this.listView = listView;
		mData = new ArrayList<Map<String, Object>>();
		// The mode is chosen once at construction: in short/long mode the adapter handles row
		// clicks itself, otherwise the list gets a selector drawable in place of its default
		// highlight.
		if (isShowShort) {
			listView.setOnItemClickListener(this);
		}else{
			listView.setSelector(R.drawable.logo_trans);
		}
	}

	/**
	 * Appends rather than replaces, so passing the same list twice shows each entry twice;
	 * notifyDataSetChanged makes the ListView call getView again.
	 */
	public void spendList(List<Map<String, Object>> mDataList) {
		this.mData.addAll(mDataList);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only a freshly inflated row gets a new ViewHolder; a recycled convertView keeps the
		// holder in its tag, flags included.
		if (convertView == null) {
			convertView = mInflate.inflate(R.layout.doctor_summary_list_item, null);
			ViewHolder holder = new ViewHolder();
			convertView.setTag(holder);

			holder.imgIcon = (ImageView) convertView.findViewById(R.id.icon);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
			holder.fl_desc = (FrameLayout) convertView.findViewById(R.id.fl_desc);
			holder.bt_more = (ImageButton) convertView.findViewById(R.id.bt_more);
			holder.tv_desc_short = (TextView) convertView.findViewById(R.id.tv_desc_short);
			holder.tv_desc_long = (TextView) convertView.findViewById(R.id.tv_desc_long);
		}

		final ViewHolder finalHolder = (ViewHolder) convertView.getTag();
		// Hidden on every bind, so a recycled row never keeps the more button of its previous
		// position.
		finalHolder.bt_more.setVisibility(View.GONE);
		if (isShowShort) {
			finalHolder.bt_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()){
						case R.id.bt_more:
							// A click while the flag is false switches back to the short text and
							// hides the button; the flag is flipped in either case.
							if (!finalHolder.isShowShortText[position]){
								finalHolder.tv_desc_short.setVisibility(View.VISIBLE);
								finalHolder.tv_desc_long.setVisibility(View.GONE);
								finalHolder.bt_more.setVisibility(View.GONE);
							}
							finalHolder.isShowShortText[position] = !finalHolder.isShowShortText[position];
							break;
					}
				}
			});
			finalHolder.tv_desc_short.setText("　　" + mData.get(position).get("contents"));
			showShortLongText(position, finalHolder);
		}

		// The "icon" value may be an Integer or a String: appending "" turns either into text,
		// e.g. Integer 7 becomes "7", which parseInt reads back as resource id 7.
		finalHolder.imgIcon.setImageDrawable(mContext.getResources().getDrawable(
				Integer.parseInt(mData.get(position).get("icon") + "")));
		finalHolder.txtTitle.setText(mData.get(position).get("title") + "");

		// Filled in both modes, prefixed with two full-width spaces as a first-line indent.
		finalHolder.tv_desc_long.setText("　　" + mData.get(position).get("contents"));

		return convertView;
	}

	private void showShortLongText(final int position, final ViewHolder holder) {
		ViewTreeObserver vto = holder.fl_desc.getViewTreeObserver();
		// Heights are zero until layout, so the comparison waits for the pre-draw pass; isInit
		// limits it to the first pass for this position, and returning true lets the frame draw.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (!holder.isInit[position]){
					if (mesureDescription( holder.tv_desc_short, holder.tv_desc_long)){
					}
					holder.isInit[position] = true;
				}
				return true;
			}
		});
	}

	/**
	 * Shows the short view and returns true only when the long text is taller, e.g. short 60 px
	 * and long 120 px; equal heights, including both 0 before layout, show the long view and
	 * return false.
	 */
	private boolean mesureDescription(TextView short_desc, TextView long_desc) {
		boolean needBtnMore = false;
		int short_height = short_desc.getHeight();
		int long_height = long_desc.getHeight();
		if (long_height > short_height) {
			short_desc.setVisibility(View.VISIBLE);
			long_desc.setVisibility(View.GONE);
			needBtnMore = true;
		} else {
			short_desc.setVisibility(View.GONE);
			long_desc.setVisibility(View.VISIBLE);
		}
		return needBtnMore;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row view's tag is the ViewHolder set in getView.
		ViewHolder holder = (ViewHolder) view.getTag();
		if (isShowShort){
			// A tap expands only a row marked short whose long text is taller: it shows the long
			// text and the more button, then clears the flag.
			if (holder.isShowShortText[position]) {
				if (mesureDescription(holder.tv_desc_short, holder.tv_desc_long)){
					holder.tv_desc_short.setVisibility(View.GONE);
					holder.tv_desc_long.setVisibility(View.VISIBLE);
					holder.bt_more.setVisibility(View.VISIBLE);
					holder.isShowShortText[position] = !holder.isShowShortText[position];
				}
			}
		}
	}

	/**
	 * Labels the button "更多" and shows it only when the position's flag is false; otherwise the
	 * button is left as it is.
	 */
	private void toogleMoreButton(Button btn,int position,View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
		if (!holder.isShowShortText[position]) {
			btn.setVisibility(View.VISIBLE);
			String str = "更多";
			btn.setText(str);
		}
	}

	private class ViewHolder {
		/**
		 * Flags indexed by list position, with slots for positions 0 to 2; each starts
		 * uninitialised and marked as showing the short text.
		 */
		boolean[] isInit = { false, false, false };
		boolean[] isShowShortText = { true, true, true };
		ImageView imgIcon;
		TextView txtTitle;
		FrameLayout fl_desc;
		ImageButton bt_more;
		TextView tv_desc_short;
		TextView tv_desc_long;
	}
}
