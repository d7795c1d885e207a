/*
 * Shows a list of name and value pairs, one row each. Each pair's first goes into text1 and its
 * second into text2 of health_measure_indicator_item.
 */
package com.welvidex.guiyiyun.ui.health;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvidex.guiyiyun.R;

import java.util.List;

/**
 * 测量指标列表：每行一个指标名和它的值
 */
public class MeasureIndicatorAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held as given. Changes made to it later show only after notifyDataSetChanged.
     */
    private final List<Pair<String, String>> items;

    public MeasureIndicatorAdapter(Context context, List<Pair<String, String>> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, since the pairs carry none.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is none to recycle, and both texts are overwritten in
        // either case.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.health_measure_indicator_item, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(items.get(position).first);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(items.get(position).second);
        return convertView;
    }
}
