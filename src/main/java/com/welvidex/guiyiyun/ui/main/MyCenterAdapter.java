/*
 * Backs the personal-centre list from a list of maps, reading each row from its "icon" and "title"
 * keys. A row whose icon is 0 is drawn as a separator and reported as disabled, so tapping it does
 * nothing. Every other row shows its icon resource and its title.
 */
package com.welvidex.guiyiyun.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidex.guiyiyun.R;

import java.util.List;
import java.util.Map;

/**
 * 个人中心功能列表：每行一个图标和标题，图标为0的行是分隔行
 */
public class MyCenterAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> list;

    public MyCenterAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, since the maps carry no id of their own.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every map must hold "icon" as an Integer; unboxing a missing entry would fail.
        return (Integer) list.get(position).get("icon") != 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.main_mycenter_fragment_listitem, parent, false);
        }
        View item = convertView.findViewById(R.id.item_layout);
        View separator = convertView.findViewById(R.id.separator);
        int icon = (Integer) list.get(position).get("icon");
        // Both branches set both visibilities, because a recycled view may come from the other
        // kind of row.
        if (icon == 0) {
            item.setVisibility(View.GONE);
            separator.setVisibility(View.VISIBLE);
        } else {
            item.setVisibility(View.VISIBLE);
            separator.setVisibility(View.GONE);
            ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(icon);
            ((TextView) convertView.findViewById(R.id.title)).setText((String) list.get(position).get("title"));
        }
        return convertView;
    }
}
