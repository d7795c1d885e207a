/*
 * Supplies the pages of the home ad carousel: one view per page, all built in the constructor and
 * reused, each loading an ad image through Volley's ImageLoader and opening AdsActivity with that
 * ad when tapped. With two or more ads there is one extra page at each end, the first showing the
 * last ad and the last showing the first, so the pager can wrap around. One ad gives a single
 * page, and a null or empty list gives a single page with the default banner.
 */
package com.welvidex.guiyiyun.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welvidex.appclient.app.Advertising;
import com.welvidex.guiyiyun.GopharApplication;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.common.BitmapCacheUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeAdsViewPageAdapter extends PagerAdapter {
	/**
	 * Positions index straight into this list, and its size is what getCount reports.
	 */
	private List<View> views = new ArrayList<View>();
	private List<Advertising> adList;
	private NetworkImageView img;
	private ImageLoader imageLoader;
	private Context context;
	public HomeAdsViewPageAdapter(Context context, List<Advertising> adList,DisplayMetrics dm) {
		this.context=context;
		this.adList=adList;
		RequestQueue requestQueue = ((GopharApplication) context.getApplicationContext()).getRequestQueue();
		this.imageLoader = new ImageLoader(requestQueue, new BitmapCacheUtil());
		if(adList!=null && adList.size()>0){
			if(adList.size()==1){
				View view = initView(dm);
				views.add(view);
			}else{
				// extra pages at both ends allow looping
				for (int i = 0; i < adList.size()+2; i++) {
					View view = initView(dm);
					views.add(view);
					
				}
			}
		}else{
			View view = initView(dm);
			// Only a background is set here; instantiateItem skips binding when there are no ads,
			// so this page never loads a URL or gets a click handler.
			img = (NetworkImageView) view.findViewById(R.id.img);
			img.setBackgroundResource(R.drawable.index_banner);
			views.add(view);
		}
	}

	private View initView(DisplayMetrics dm) {
		View view = LayoutInflater.from(context).inflate(R.layout.ad_view, null);
		LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.linearLayout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// Height scales with screen width against a 720 px reference: a 720 px screen gives 326,
		// and a 1080 px screen gives 489 after truncation.
		params.height = (int) (326.29528985507244 * dm.widthPixels / 720.0);
		linearLayout.setLayoutParams(params);
		return view;
	}
	private void gotoUrl(View view,final Advertising advertising ){	
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,AdsActivity.class);
				intent.putExtra(HomeFragment.HOME_ADS, advertising);
				context.startActivity(intent);
				
			}
		});
		
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		if(adList!=null && adList.size()>0){
			img = (NetworkImageView) view.findViewById(R.id.img);
			img.setErrorImageResId(R.drawable.index_banner);
			img.setDefaultImageResId(R.drawable.index_banner);
			if (position == 0) {
				if(adList.size()==1){
					img.setImageUrl(adList.get(position).getImgUrl(), imageLoader);
					Advertising advertising = adList.get(position);
					gotoUrl(view, advertising);
				}else{
					img.setImageUrl(adList.get(adList.size()-1).getImgUrl(), imageLoader);
				}
			} else {
			
				// The last page mirrors the first ad and, like page 0 in the multi-ad case, gets
				// no click handler.
				if (position == views.size() - 1) {
					img.setImageUrl(adList.get(0).getImgUrl(), imageLoader);
				} else {
					img.setImageUrl(adList.get(position - 1).getImgUrl(), imageLoader);
					Advertising advertising = adList.get(position - 1);
					gotoUrl(view, advertising);
				}
			
			}
		}
		// Views are reused, so one may still be attached from an earlier call; detaching it first
		// keeps addView from getting a child that already has this parent.
		container.removeView(views.get(position));
		container.addView(views.get(position));
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		// instantiateItem returns the page view itself as the key, so identity is the match.
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}
}
