/*
 * Searches the city list cached by CityListActivity, without loading anything itself. It reads the
 * same "cityList" JSON from preferences named after CityListActivity and wraps it in a
 * CitySearchAdapter. SearchInputWatcher gets that adapter and the empty layout to filter and to
 * toggle the empty view. The clear, back and item-click actions are handled by separate listeners
 * bound to this activity.
 */
package com.welvidex.guiyiyun.ui.main.region;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.welvidex.business.model.City;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CitySearchActivity extends BaseActivity {

    ListView resultList; // 搜索结果列表
    EditText searchInput; // 搜索输入框
    ImageButton clearButton; // 清空输入框按钮
    private ImageButton backButton; // 后退按钮
    private List cities;

    /**
     * Reuses the list when it already exists and clears it before parsing. If nothing has been
     * cached, the default "" fails to parse and the exception message is shown as a toast, leaving
     * the list empty.
     */
    private void loadSavedCities() {
        // The name must match the one CityListActivity.saveCities uses, its class string, or the
        // cache is not found.
        SharedPreferences sp = this.getSharedPreferences(CityListActivity.class.toString(), Context.MODE_PRIVATE);
        if (cities == null)
            cities = new ArrayList<City>();
        try {
            cities.clear();
            JSONArray array = new JSONArray(sp.getString("cityList", ""));
            for (int i = 0; i < array.length(); i++) {
                City city = new City();
                city.deserialize(array.getJSONObject(i));
                cities.add(city);
            }
        } catch (JSONException e) {
            this.toastShortInfo(e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_search_activity);
        // Runs before the adapter is built, so the adapter receives the filled list.
        loadSavedCities();
        resultList = (ListView) findViewById(R.id.searchresult);
        View emptyLayout = findViewById(R.id.empty_layout);
        searchInput = (EditText) findViewById(R.id.input);
        clearButton = (ImageButton) findViewById(R.id.clear);
        backButton = (ImageButton) findViewById(R.id.left_title_button);

        clearButton.setOnClickListener(new SearchClearListener(this));

        emptyLayout.setVisibility(View.GONE);
        CitySearchAdapter adapter = new CitySearchAdapter(CitySearchActivity.this, cities);
        backButton.setOnClickListener(new SearchBackListener(this));

        resultList.setAdapter(adapter);

        resultList.setOnItemClickListener(new SearchItemListener(this));
        searchInput.addTextChangedListener(new SearchInputWatcher(this, adapter, emptyLayout));
    }


}
