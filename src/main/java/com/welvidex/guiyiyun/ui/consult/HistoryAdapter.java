/*
 * Feeds a ListView from a plain array of search words, one TextView row per word, inflated through
 * the search screen's inflater and reused when the list recycles a row. setItems swaps in the
 * whole array and tells the list to redraw.
 */
package com.welvidex.guiyiyun.ui.consult;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvidex.guiyiyun.R;

/**
 * 搜索历史列表，新的在前，每行一个搜索词。
 */
class HistoryAdapter extends BaseAdapter {
    private final SearchActivity activity;
    /**
     * Starts empty rather than null, so getCount returns 0 before setItems is first called.
     */
    private String[] items = new String[0];

    HistoryAdapter(SearchActivity activity) {
        this.activity = activity;
    }

    void setItems(String[] items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.consult_search_history_item, parent, false);
        }
        ((TextView) convertView).setText(items[position]);
        return convertView;
    }
}
