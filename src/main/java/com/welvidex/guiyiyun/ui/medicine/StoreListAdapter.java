/*
 * Feeds the activity's store list to the list view; it reads activity.items directly, so whoever
 * changes items must call notifyDataSetChanged, as LoadStoresTask does. Each row shows name,
 * address, distance, price and follower count.
 */
package com.welvidex.guiyiyun.ui.medicine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvidex.appclient.store.StoreInfo;
import com.welvidex.guiyiyun.R;

import java.util.Locale;

/**
 * The activity's stores: name, address, distance, the drug's price there and how many follow it.
 */
class StoreListAdapter extends BaseAdapter {
    private final DrugStoresOnSaleActivity activity;

    StoreListAdapter(DrugStoresOnSaleActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.items.size();
    }

    @Override
    public StoreInfo getItem(int position) {
        // The activity holds items untyped; each is cast to StoreInfo here.
        return (StoreInfo) activity.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when there is no recycled row; every field is set below, so a reused
            // row carries nothing over.
            convertView = LayoutInflater.from(activity).inflate(R.layout.medicine_drugstores_onsale_item, parent, false);
        }
        StoreInfo store = getItem(position);
        // Distance in metres: below 1000 it is shown whole, e.g. 850 gives "850m"; from 1000 up it
        // is shown in km with one decimal, e.g. 1234 gives "1.2km". Price gets two decimals, e.g.
        // 12.5 gives "¥12.50".
        long metres = store.getDistance();
        ((TextView) convertView.findViewById(R.id.txtStoreName)).setText(store.getStoreName());
        ((TextView) convertView.findViewById(R.id.txtStoreAddr)).setText(store.getStoreAddr());
        ((TextView) convertView.findViewById(R.id.txtDistance)).setText(metres < 1000 ? metres + "m"
                : String.format(Locale.CHINA, "%.1fkm", metres / 1000.0));
        ((TextView) convertView.findViewById(R.id.price)).setText(String.format(Locale.CHINA, "¥%.2f", store.getPrice()));
        ((TextView) convertView.findViewById(R.id.txtFocus)).setText(store.getFocusCount() + "人关注");
        return convertView;
    }
}
