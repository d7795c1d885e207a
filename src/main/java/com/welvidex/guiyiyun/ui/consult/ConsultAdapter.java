/*
 * Shows a list of DoctorAbstract entries in a ListView and opens DoctorDetailActivity for the
 * tapped row. The constructor makes the adapter the list's item-click listener and builds a Volley
 * ImageLoader backed by BitmapCacheUtil. getDoctorList appends entries and calls
 * notifyDataSetChanged, while clear only empties the backing list. getView inflates a row once and
 * stores a ViewHolder in its tag. bindView reads that tag back and fills the avatar, title, grade,
 * department, service count and status icon from mlist at the same position.
 */
package com.welvidex.guiyiyun.ui.consult;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.welvidex.appclient.AppClient;
import com.welvidex.appclient.app.DoctorAbstract;
import com.welvidex.guiyiyun.GopharApplication;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.common.BitmapCacheUtil;

import java.util.ArrayList;
import java.util.List;

public class ConsultAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
	private Context mcontext;
	private ListView listView;
	private AppClient appClient;
	private List<DoctorAbstract> mlist;
	private LayoutInflater mInflater;
	/**
	 * One loader is shared by every row, so a bitmap fetched for one row is served from
	 * BitmapCacheUtil when another row asks for the same URL.
	 */
	private ImageLoader imageLoader;

	public ConsultAdapter(Context context, AppClient appClient, ListView listView) {
		this.mInflater = LayoutInflater.from(context);
		this.appClient = appClient;
		this.mcontext = context;
		this.listView = listView;

		this.mlist = new ArrayList<DoctorAbstract>();

		//这里使用Volley 的图片二级缓存类
		RequestQueue mQueue = ((GopharApplication) mcontext.getApplicationContext()).getRequestQueue();
		// All adapter instances share one RequestQueue, and that queue serves every avatar
		// request the adapter makes.
		imageLoader = new ImageLoader(
				mQueue,
				new BitmapCacheUtil()
		);

		// Because the adapter is the listener, onItemClick uses the list position directly as an
		// index into mlist, so row order must match mlist order.
		this.listView.setOnItemClickListener(this);
	}

	public AppClient getAppClient() {
		return appClient;
	}

	public void getDoctorList(List<DoctorAbstract> doctorList) {
		this.mlist.addAll(doctorList);
		notifyDataSetChanged();
	}

	public void clear() {
		this.mlist.clear();
	}

	@Override
	public int getCount() {
		// An empty or null list yields 0 rows, so the list shows nothing rather than failing.
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids are not stable across reloads.
		return position;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Intent intent = new Intent(mcontext, DoctorDetailActivity.class);
		// Account and type of the tapped doctor are passed as the "account" and "type" extras.
		intent.putExtra("account", mlist.get(position).getAccount());
		intent.putExtra("type", mlist.get(position).getType());
		mcontext.startActivity(intent);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.main_consult_fragment_list_item2, null);
			holder = new ViewHolder();

			// The tag is set before the lookups; the holder is filled by reference, so bindView
			// still sees every field.
			convertView.setTag(holder);
			holder.pharPic = (NetworkImageView) convertView.findViewById(R.id.pharPic);
			holder.status = (ImageView) convertView.findViewById(R.id.status);
			holder.pharName = (TextView) convertView.findViewById(R.id.pharName);
			holder.pharProfile = (TextView) convertView.findViewById(R.id.pharProfile);
			holder.pharType = (TextView) convertView.findViewById(R.id.pharType);
			holder.departmentType = (TextView) convertView.findViewById(R.id.txtDepartmentType);
			holder.serviceTimes = (TextView) convertView.findViewById(R.id.serviceTimes);
			holder.grade = (TextView) convertView.findViewById(R.id.grade);
		}

		// A recycled convertView skips the branch above but already carries the holder from its
		// first inflation.
		bindView(position, convertView);

		return convertView;
	}

	private class ViewHolder {
		NetworkImageView pharPic;
		TextView pharName;
		TextView pharType;
		ImageView status;
		TextView pharProfile;
		TextView serviceTimes;
		TextView grade;
		TextView departmentType;
	}

	public void bindView(final int position, View view) {

		ViewHolder holder = (ViewHolder) view.getTag();
		final String url = mlist.get(position).getAvatarUrl();

		//新的图片加载已经做了缓存，不用担心每次setImageUrl时界面出现闪动了。
		holder.pharPic.setDefaultImageResId(R.drawable.default_img_phar);
		// Placeholder and error images are set before setImageUrl, so a recycled row shows the
		// default avatar while loading or on failure instead of the previous doctor's picture.
		holder.pharPic.setErrorImageResId(R.drawable.default_img_phar);

		//尝url试使用缓存，不需要每次重新加载次图片url
		holder.pharPic.setImageUrl(this.getAppClient().getImageHttpAbsoluteUrl(url, 1), imageLoader);

		holder.pharType.setText(mlist.get(position).getJobTitle());
		// The grade keeps one decimal, e.g. 4.36 becomes "4.4", using the default locale's
		// separator.
		holder.grade.setText(String.format("%.1f", mlist.get(position).getGrade()));
		// Only type 1 shows a department; other types set it to GONE, so a recycled row never
		// keeps an earlier department.
		if (mlist.get(position).getType() == 1){
			holder.departmentType.setVisibility(View.VISIBLE);
			holder.departmentType.setText(mlist.get(position).getDpmt());
		}else {
			holder.departmentType.setVisibility(View.GONE);
		}
		holder.pharName.setText(mlist.get(position).getName());
		// E.g. serviceTimes 12 gives "已服务12人".
		holder.serviceTimes.setText("已服务"+String.valueOf(mlist.get(position).getServiceTimes())+"人");
		holder.pharProfile.setText(mlist.get(position).getUserprofile());
		// Status 0 maps to kx, 2 to lx and any other value to ml; every branch sets a drawable, so
		// recycled rows are always overwritten.
		if (mlist.get(position).getStatus() == 0) {
			holder.status.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.kx));
		} else if (mlist.get(position).getStatus() == 2) {
			holder.status.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.lx));
		} else{
			holder.status.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.ml));
		}
	}
}
