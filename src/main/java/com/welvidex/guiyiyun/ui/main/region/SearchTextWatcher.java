package com.welvidex.guiyiyun.ui.main.region;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Typing in the search box swaps the city list for the search results and searches the server for
 * the text; an empty box brings the list back.
 */
class SearchTextWatcher implements TextWatcher {
    private final CityListActivity activity;
    private final View emptyLayout;

    SearchTextWatcher(CityListActivity activity, View emptyLayout) {
        this.activity = activity;
        this.emptyLayout = emptyLayout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString().trim();
        boolean searching = text.length() > 0;
        activity.cityLayout.setVisibility(searching ? View.GONE : View.VISIBLE);
        activity.searchDataLayout.setVisibility(searching ? View.VISIBLE : View.GONE);
        emptyLayout.setVisibility(View.GONE);
        if (activity.searchTask != null) {
            activity.searchTask.cancel(true);
            activity.searchTask = null;
        }
        if (searching) {
            activity.searchTask = activity.startSearch(text, s.toString());
        }
    }
}
