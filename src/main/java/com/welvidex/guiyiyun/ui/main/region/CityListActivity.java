/*
 * Lets the user pick a city from a full list with a letter index, a hot-city grid, a
 * current-location row and a search field. Cities cached in SharedPreferences are restored and
 * shown at once, and LoadCitiesTask is started in either case to fetch a fresh list. showCities
 * splits that list into the hot-city grid and the main list. The letter bar works with a floating
 * overlay text view added directly to the window, which onDestroy must remove. Location results
 * start SearchLocateTask, and typing in the search field drives SearchTextWatcher. saveCities and
 * restoreCities share the "cityList" key, which CitySearchActivity also reads.
 */
package com.welvidex.guiyiyun.ui.main.region;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidex.business.model.City;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.widget.ProgressDialog.MyProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市列表 Activity
 */
public class CityListActivity extends BaseActivity {

    private TitleView titleView;     // 头部视图

    private MyLetterListView letterListView;  // 字母条
    CitySearchAdapter searchAdapter;        // 搜索数据适配
    TextView overlayView; // 遮盖视图
    private HotCityAdapter hotCityAdapter; // 热门城市适配
    private BaseAdapter adapter;
    TextView locationText; // 定位文本
    ImageButton reloadButton; // 重新定位按钮
    ProgressBar locatingProgress; // 定位进度条
    ListView cityListView; // 城市列表

    HashMap indexMap;
    String[] letters;

    private WindowManager windowManager;
    Handler handler;
    LocationHelper locationHelper;

    AsyncTask loadTask;
    AsyncTask locateSearchTask;
    AsyncTask searchTask;
    MyProgress progressDialog;

    LinearLayout searchDataLayout; // 搜索视图
    RelativeLayout cityLayout; // 城市视图

    private ListView searchResultList; // 搜索结果列表
    EditText searchInput; // 搜索输入框
    ImageButton clearButton; // 清空输入框按钮
    List cities;
    City city;

    /**
     * Wraps SearchTask creation and execution so the returned task can be stored and cancelled
     * later.
     */
    final AsyncTask startSearch(String query, String owner) {
        return new SearchTask(this, query, owner).execute();
    }

    /**
     * onLocationResult passes the district as the third argument here.
     */
    private AsyncTask startLocateSearch(String province, String city, String lastCity) {
        return new SearchLocateTask(this, province, city, lastCity).execute();
    }

    /**
     * The search adapter is built on the shared cities list, so this must run after cities has
     * been created and restored. The empty layout is handed to the text watcher.
     */
    private void initViews() {
        searchResultList = (ListView) findViewById(R.id.searchresult);
        View emptyLayout = findViewById(R.id.empty_layout);
        searchInput = (EditText) findViewById(R.id.input);
        clearButton = (ImageButton) findViewById(R.id.clear);

        clearButton.setOnClickListener(new ClearClickListener(this));

        emptyLayout.setVisibility(View.GONE);
        searchAdapter = new CitySearchAdapter(this, cities);

        searchResultList.setAdapter(searchAdapter);

        searchResultList.setOnItemClickListener(new SearchItemClickListener(this));
        searchInput.addTextChangedListener(new SearchTextWatcher(this, emptyLayout));
    }

    /**
     * A null list is ignored. Otherwise each city flagged hot goes to the grid, and the whole
     * list, hot ones included, goes to a new CityListAdapter that replaces the previous one. For
     * example, three cities with one hot give a grid of one and a list of three.
     */
    final void showCities(List data) {
        if (data != null) {
            List<City> hotCities = new ArrayList<City>();
            for (Object obj : data) {
                if (((City) obj).isHot()) {
                    hotCities.add((City) obj);
                }
            }
            hotCityAdapter.setCities(hotCities);
            adapter = new CityListAdapter(this, this, data);
            cityListView.setAdapter(adapter);
        }
    }

    private AsyncTask startLoadCities() {
        return new LoadCitiesTask(this).execute();
    }

    final void showLoadingProgress() {
        ProgressCancelListener listener = new ProgressCancelListener(this);
        progressDialog = new MyProgress(this, listener);
        progressDialog.showDialog("请稍后...");
    }

    /**
     * Serializes every city into a JSON array stored under "cityList". The preferences file is
     * named after the class string, the same name CitySearchActivity builds from
     * CityListActivity.class. commit writes synchronously.
     */
    final void saveCities() {
        SharedPreferences sp = this.getSharedPreferences(this.getClass().toString(), MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        JSONArray array = new JSONArray();
        for (Object obj : cities) {
            JSONObject object = new JSONObject();
            ((City) obj).serialize(object);
            array.put(object);
        }
        editor.putString("cityList", array.toString());
        editor.commit();
    }

    /**
     * The cache is cleared first. With nothing saved, the default "" is not a valid JSON array, so
     * the JSONException leaves cities empty and onCreate takes the load-only branch. A failure
     * partway through keeps the cities parsed before it.
     */
    private void restoreCities() {
        SharedPreferences sp = this.getSharedPreferences(this.getClass().toString(), MODE_PRIVATE);
        try {
            cities.clear();
            JSONArray array = new JSONArray(sp.getString("cityList", ""));
            for (int i = 0; i < array.length(); i++) {
                City city = new City();
                city.deserialize(array.getJSONObject(i));
                cities.add(city);
            }
        } catch (JSONException e) {
        }
    }


    /**
     * The overlay is its own window, neither focusable nor touchable, so touches pass through to
     * the list. It starts invisible, and onDestroy removes it.
     */
    private void showOverlay() {
        overlayView = (TextView) LayoutInflater.from(this).inflate(R.layout.common_region_overlay, null);
        overlayView.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);

        windowManager.addView(overlayView, lp);
    }

    @Override
    public void onLocationResult(double lat, double lng, String province, String city, String district, String street) {
        super.onLocationResult(lat, lng, province, city, district, street);
        // Invalid coordinates end the locating state and re-enable the reload button. Valid ones
        // start one locate search, unless a locate search is already stored.
        if (!isValidLocation(lat, lng)) {
            locationText.setText("定位失败");
            locatingProgress.setVisibility(View.GONE);
            reloadButton.setEnabled(true);
        } else {
            if (locateSearchTask == null)
                locateSearchTask = startLocateSearch(province, city, district);
        }
    }

    /**
     * Zero or Double.MIN_VALUE in either coordinate counts as no fix. For example, (0.0, 30.5) is
     * rejected.
     */
    public boolean isValidLocation(double lat, double lng) {
        return lat != 0 && lat != Double.MIN_VALUE && lng != 0 && lng != Double.MIN_VALUE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.common_region_city_list, null);
        setContentView(view);

        initLocation();

        // The list must exist before restoreCities, which clears it, and before initViews hands it
        // to the search adapter.
        cities = new ArrayList<City>();
        restoreCities();

        titleView = (TitleView) view.findViewById(R.id.title_bar);
        cityListView = (ListView) view.findViewById(R.id.city_list);
        searchDataLayout = (LinearLayout) view.findViewById(R.id.searchDataLL);
        cityLayout = (RelativeLayout) view.findViewById(R.id.city_layout);

        initViews();


        letterListView = (MyLetterListView) view.findViewById(R.id.cityLetterListView);

        // Four headers are added in this order: a blank padding, the location row, a second
        // padding and the hot-city grid. The two paddings are added as not selectable.
        View padding = inflater.inflate(R.layout.common_cityhot_header_padding_blank, cityListView, false);
        cityListView.addHeaderView(padding, null, false);

        View locationHeader = inflater.inflate(R.layout.local_region_layout, null);
        LinearLayout locationLayout = (LinearLayout) locationHeader.findViewById(R.id.locationLL);
        locationText = (TextView) locationHeader.findViewById(R.id.txtLocation);
        locatingProgress = (ProgressBar) locationHeader.findViewById(R.id.progressBar);
        reloadButton = (ImageButton) locationHeader.findViewById(R.id.imgReload);
        cityListView.addHeaderView(locationHeader);

        View paddinghot = inflater.inflate(R.layout.common_cityhot_header_padding, cityListView, false);
        cityListView.addHeaderView(paddinghot, null, false);

        View hotcityHeader = inflater.inflate(R.layout.common_cityhot_allcity, cityListView, false);
        GridView hotCityList = (GridView) hotcityHeader.findViewById(R.id.public_hotcity_list);
        cityListView.addHeaderView(hotcityHeader);

        hotCityAdapter = new HotCityAdapter(this);
        hotCityList.setAdapter(hotCityAdapter);
        hotCityList.setOnItemClickListener(new GridItemClickListener(this));

        // The screen starts in the locating state, with reload disabled until onLocationResult
        // reports a failure.
        locationText.setText("正在定位...");
        locatingProgress.setVisibility(View.VISIBLE);
        reloadButton.setEnabled(false);
        reloadButton.setOnClickListener(new ReloadClickListener(this));
        locationLayout.setOnClickListener(new LocationClickListener(this));

        // Falls back to "未设置" when the login info has no city or the city name is empty.
        String cityName = getLoginInfo().getCity() != null && !TextUtils.isEmpty(getLoginInfo().getCity().getName()) ? getLoginInfo().getCity().getName() : "未设置";

        titleView.showLeftImageTitle("选择城市-" + cityName, new TitleBackClickListener(this));
        letterListView.setOnTouchingLetterChangedListener(new LetterTouchListener(this));

        indexMap = new HashMap();
        handler = new Handler();
        locationHelper = new LocationHelper(this);

        showOverlay();
        cityListView.setOnItemClickListener(new LetterTouchTask(this));

        // Both branches start LoadCitiesTask. When a cache exists, it is shown first so the list
        // is filled before the fresh data arrives.
        if (cities.size() == 0) {
            if (loadTask == null) {
                loadTask = startLoadCities();
            }
        } else {
            showCities(cities);
            if (loadTask == null) {
                loadTask = startLoadCities();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The overlay was added to the WindowManager outside the activity's layout, so it must be
        // removed here. The location updates and all three tasks are also stopped.
        windowManager.removeViewImmediate(overlayView);
        stopLocation();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (locateSearchTask != null) {
            locateSearchTask.cancel(true);
            locateSearchTask = null;
        }
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        super.onDestroy();
    }
}
