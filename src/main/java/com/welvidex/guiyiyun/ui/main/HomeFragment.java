/*
 * Shows the home screen: buttons that open the consultation, medicine, drugstore and scan screens,
 * and an auto-advancing ad carousel backed by HomeAdsViewPageAdapter. Ads first come from a JSON
 * copy in SharedPreferences, then from the app client in an AsyncTask; its result rebuilds the
 * pager and is written back to the copy. A refresh runs when the list is missing or empty or over
 * a day old, and getAdsTask stops two fetches from running at once. pageIndex tracks the shown ad
 * within the looped pages; the HandlerTimer advances it, and a drag stops the timer until the
 * scroll settles.
 */
package com.welvidex.guiyiyun.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welvidex.appclient.app.Advertising;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.common.HandlerTimer;
import com.welvidex.guiyiyun.common.NetStatus;
import com.welvidex.guiyiyun.common.StringUtil;
import com.welvidex.guiyiyun.ui.common.BaseFragment;
import com.welvidex.guiyiyun.ui.consult.ConsultDoctorActivity;
import com.welvidex.guiyiyun.ui.consult.SimpleConsultActivity;
import com.welvidex.guiyiyun.ui.drugstore.DrugStoreActivity;
import com.welvidex.guiyiyun.ui.medicine.MedicineActivity;
import com.welvidex.guiyiyun.ui.medicine.MedicineDetailActivity;
import com.welvidex.qrcode.activity.QRCodeCaptureActivity;
import com.welvidex.widget.CircleFlowIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home page fragment
 */
public class HomeFragment extends BaseFragment implements
		View.OnClickListener,HandlerTimer.Callback{

	private static final String TAG = "HomeFragment";
	public static final String HOME_ADS = "home_ads";
	private HomeAdsViewPageAdapter adapter;
	private CircleFlowIndicator circleFlowIndicator;
	private LinearLayout linearLayout;
    private ViewPager viewPager; 
    private ImageView[] imageViews = null;
    private ImageView imageView = null;
    private boolean isContinue = true;
    private AtomicInteger what= new AtomicInteger(0);
    /**
     * Starts at 1 because page 0 of a looped pager mirrors the last ad; setCurrentItem and
     * onPageSelected keep it within 1..count-2.
     */
    private int pageIndex=1;
    @SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		setCurrentItem();
    	};
    };
	private HandlerTimer timer;
	private final static int CHANGE_TIME=5000;
	/**
	 * The scroll listener reads this flag to choose between restarting and stopping autoplay.
	 */
	private boolean isTaskRun;
	private List<Advertising> adList;
	private final static int AD_FOR_HOME = 1;
	private MainActivity context;
	private AsyncTask getAdsTask;
	/**
	 * Kept only in memory, so a recreated fragment has no timestamp, and its first resume fetches
	 * even when cached ads loaded.
	 */
	private Long lastAdsUpdateTime;
	private DisplayMetrics dm ;

	
	/**
	 * Returns false only when ads are present and the last fetch is at most a day old; a clock set
	 * back before that fetch counts as stale. Example: fetched at 0 ms, a now of 86,400,000 gives
	 * false and 86,400,001 gives true.
	 */
	private boolean canUpdateAds(){
		if (adList == null
				|| adList.size() == 0) {
			return true;
		}
		
		if (lastAdsUpdateTime == null) {
			return true;
		}
		
		long last = lastAdsUpdateTime;
		long now = Calendar.getInstance().getTimeInMillis();
		// fresh for one day
		if (now >= last && now - last <= 24 * 60 * 60 * 1000) {
			return false;
		}
		return true;
	}
	
	private void addTime() {
        lastAdsUpdateTime = Calendar.getInstance().getTimeInMillis();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Initial page layout
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.main_home_fragment2, container,
				false);
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		linearLayout = (LinearLayout)root.findViewById(R.id.linearLayout);
		circleFlowIndicator=(CircleFlowIndicator)root.findViewById(R.id.indicator);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// A 720 px wide screen gives 1105 px, and a 1080 px screen gives 1657 after truncation.
		params.height = (int) (1105.0 * dm.widthPixels / 720.0);
		linearLayout.setLayoutParams(params);
		
		viewPager=(ViewPager)root.findViewById(R.id.viewpager);
		getButtonOption(root, R.id.btnSimpleConsult,this );
		getButtonOption(root, R.id.btnConsultDoctor,this );
		getButtonOption(root, R.id.btnNearbyStore,this );
		getButtonOption(root, R.id.btnDrugHelper,this );
		getButtonOption(root, R.id.btnScan,this );
		viewPager.setOnPageChangeListener(new pageChange());
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
    			case MotionEvent.ACTION_DOWN:
    				isContinue=false;
    				break;
    			case MotionEvent.ACTION_MOVE:
    				isContinue=false;
    				break;
    			case MotionEvent.ACTION_UP:
    				isContinue=true;
    				break;
    			default:
    				isContinue=true;
    				break;
    			}
				// Returning false lets the pager still handle every touch.
				return false;
			}
		});
		
		return root;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context=(MainActivity)getActivity();
		// loadAds gives null when nothing is cached or the cache fails to parse; a cached empty
		// array gives an empty list, which skips the fetch below, but onResume still fetches
		// because canUpdateAds treats an empty list as stale.
		adList = loadAds();
		appendList(adList);
		timer=new HandlerTimer(CHANGE_TIME, this);
		
		if (adList == null && getAdsTask == null) {
			getAdsTask = getAdsAsyncTask(AD_FOR_HOME);
		}
	}

    /**
     * Builds a fresh adapter for every list, including null, and shows page 1, the first real ad.
     * The indicator appears only for two or more ads, one dot per ad: 3 ads make 5 pages and 3
     * dots.
     */
    private  void appendList(List<Advertising> list){
    
    	adapter=new HomeAdsViewPageAdapter(context, list,dm);
    	circleFlowIndicator.setVisibility(View.GONE);
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(1);
        if(adapter.getCount()>2){
        	circleFlowIndicator.setVisibility(View.VISIBLE);
			circleFlowIndicator.setCount(adapter.getCount()-2, true);
        }
	}
	
	/**
	 * 获取布局按钮
	 * 
	 * @param btnResId
	 * @param listener
	 */
	private void getButtonOption(View root, int btnResId,View.OnClickListener listener) {
		LinearLayout linearLayout = (LinearLayout) root
				.findViewById(btnResId);
		linearLayout.setOnClickListener(listener);
	}

	/**
	 * 二维码扫描返回结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1009 is the request code the scan button passes in onClick.
		if (requestCode == 1009) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					Bundle bundle = data.getExtras();
					String result = bundle.getString("result");
					Log.e("barcode", result);
					Intent intent = new Intent();
					intent.putExtra("scanId", result);
					intent.putExtra("isScan", 1007);
					intent.setClass(getActivity(),
							MedicineDetailActivity.class);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Button click event
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSimpleConsult:
			startActivity(new Intent(getActivity(),
					SimpleConsultActivity.class));
			break;
		case R.id.btnDrugHelper:
			startActivity(new Intent(getActivity(),
					MedicineActivity.class));
			break;
		case R.id.btnNearbyStore:
			startActivity(new Intent(getActivity(),
					DrugStoreActivity.class));
			break;
		case R.id.btnScan:
			NetStatus netStatus=new NetStatus(context);
			Intent intent = new Intent(getActivity(), QRCodeCaptureActivity.class);
			intent.putExtra("netState", netStatus.getNetType());
			startActivityForResult(intent,1009);
			break;
		case R.id.btnConsultDoctor:
			startActivity(new Intent(getActivity(),
					ConsultDoctorActivity.class));
			break; 
		}
	}


	
	/**
	 * The count check limits autoplay to two or more ads; with one page the timer is neither
	 * started nor stopped.
	 */
	private void startTask(){
		if(adapter.getCount()>2){
			isTaskRun=true;
			timer.start();
		}
	}
	
	/**
	 * Wraps pageIndex onto the real pages and jumps there without animation. With 3 ads (5 pages)
	 * a value of 4 becomes 1 and 0 becomes 3.
	 */
	private void setCurrentItem(){
		if(adapter.getCount()>2){
		if(pageIndex<1){
			pageIndex=adapter.getCount()-2;
		}else if(pageIndex>adapter.getCount()-2){
			pageIndex=1;
		}
        viewPager.setCurrentItem(pageIndex,false);
		}
	}
	
	private void stopTask(){
		if(adapter.getCount()>2){
			isTaskRun=false;
			timer.stop();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		startTask();
		
		// A non-null getAdsTask means a fetch is still running, so resuming during a load starts
		// no second one.
		if (canUpdateAds() && getAdsTask == null) {
			getAdsTask = getAdsAsyncTask(AD_FOR_HOME);
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden){
		if(hidden){
			stopTask();
		}else{
			startTask();
			
			if (canUpdateAds() && getAdsTask == null) {
				getAdsTask = getAdsAsyncTask(AD_FOR_HOME);
			}

		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		stopTask();
	}
	

	
	/**
	 * doInBackground only records the exception; onPostExecute, on the UI thread, either applies
	 * the result or shows the error.
	 */
	private AsyncTask getAdsAsyncTask(final int module){
		AsyncTask<Void, Void, List<Advertising>> task = new AsyncTask<Void, Void, List<Advertising>>() {
			Exception e;
			@Override
			protected List<Advertising> doInBackground(Void... params) {
				try {
					return getAppClient().getHomeAdvertising(module);
				} catch (Exception e1) {
					e = e1;
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(List<Advertising> result) {
				// Cleared on both outcomes so a later resume or unhide can start another fetch.
				getAdsTask = null;
				if (e == null) {
					// A null result with no exception still replaces the list and shows the banner
					// page, while saveAds leaves the old cache in place.
					addTime();
					adList=result;
					appendList(result);
					saveAds(result);
				}else {
					Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			
		}.execute();
		
		return task;
	}

	@Override
	public void onTimer(HandlerTimer handlerTimer) {
		// Each tick moves one ad forward, and setCurrentItem wraps past the last ad back to page
		// 1.
		pageIndex++;
		setCurrentItem();
	}
	
	private void saveAds(List<Advertising> adList) {
		Log.e(TAG, "saveAds");
		if (adList == null) {
			return;
		}
		
		if (adList.size() < 0) {
			return;
		}
		
		if (getActivity() == null) {
			return;
		}
		
		// The file is named after this class, the same name loadAds reads, and the whole list goes
		// in as one JSON array string.
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getClass().toString(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < adList.size(); i++) {
			Advertising ad = adList.get(i);	
			JSONObject jsonObject = new JSONObject();
			ad.serialize(jsonObject);
			jsonArray.put(jsonObject);
		}
		
		editor.putString("ads", jsonArray.toString());
		editor.commit();
	}
	
	private List<Advertising> loadAds() {
		Log.e(TAG, "loadAds");
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getClass().toString(), Context.MODE_PRIVATE);
		String adsStr = sharedPreferences.getString("ads", null);
		// Null here, as on any parse failure below, makes onActivityCreated fetch.
		if (StringUtil.isNullOrEmpty(adsStr)) {
			return null;
		}
		
		try {
			JSONArray jsonArray = new JSONArray(adsStr);
			List<Advertising> result = new ArrayList<Advertising>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Advertising ad = new Advertising();
				ad.deserialize(jsonObject);
				result.add(ad);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	private class pageChange implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int scroll) {
			 System.out.println("state:" + scroll);
			 // Once a drag settles, snap without animation to pageIndex, which onPageSelected has
			 // already moved off any mirror page, then restart autoplay; starting a drag stops it.
			 if(scroll==ViewPager.SCROLL_STATE_IDLE&&!isTaskRun){
				 viewPager.setCurrentItem(pageIndex, false);
					startTask();
			 }else if (scroll == ViewPager.SCROLL_STATE_DRAGGING&&isTaskRun) {
				 stopTask();
				}

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {

			// A mirror page maps to its real ad: with 3 ads, page 0 becomes 3 and page 4 becomes
			// 1, and the indicator follows that value.
			pageIndex = index;
			if(adapter.getCount()>2){
			if(pageIndex<1){
				pageIndex=adapter.getCount()-2;
			}else if(pageIndex>adapter.getCount()-2){
				pageIndex=1;
			}
			circleFlowIndicator.setPosition(pageIndex);
			}
		}

	}
}
