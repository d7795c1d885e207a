/*
 * Filters the cached cities by the search box text after each change, and shows the empty note
 * only when real text matches nothing.
 */
package com.welvidex.guiyiyun.ui.main.region;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Filters the cached cities by the typed text; the empty note shows when text matches none.
 */
class SearchInputWatcher implements TextWatcher {
    private final CitySearchAdapter adapter;
    private final View emptyLayout;

    SearchInputWatcher(CitySearchActivity activity, CitySearchAdapter adapter, View emptyLayout) {
        this.adapter = adapter;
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
        // Whitespace alone counts as not typed, so "  " hides the note even if the filter finds
        // nothing; the filter itself still gets the untrimmed text.
        boolean typed = s.toString().trim().length() > 0;
        int found = adapter.filter(s.toString());
        emptyLayout.setVisibility(typed && found == 0 ? View.VISIBLE : View.GONE);
    }
}
