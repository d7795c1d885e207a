/*
 * Adapts the list of packages on sale to the drop-down's rows, reusing a recycled row view when
 * one is given and showing each package's name and its price after a yuan sign.
 */
package com.welvidex.guiyiyun.ui.mydoctor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvidex.data.model.OrderInfo;
import com.welvidex.guiyiyun.R;

import java.util.List;

/**
 * Rows of the package drop-down: the package's name and price.
 */
class OrderInfoAdapter extends BaseAdapter {
    private final List<OrderInfo> packages;
    private final LayoutInflater inflater;

    OrderInfoAdapter(Context context, List<OrderInfo> packages, LayoutInflater inflater) {
        this.packages = packages;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        return packages.size();
    }

    @Override
    public Object getItem(int position) {
        return packages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions, so they change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates the row layout only when no recycled view is offered; a reused view has its
        // texts overwritten below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.health_private_doctor_order_popup_item, parent, false);
        }
        OrderInfo item = packages.get(position);
        ((TextView) convertView.findViewById(R.id.goods_name)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.txt_accont_new)).setText("￥" + item.getPrice());
        return convertView;
    }
}
