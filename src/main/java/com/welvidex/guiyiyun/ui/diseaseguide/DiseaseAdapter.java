/*
 * Shows a list of DiseaseKeyword rows by name, reusing the search history row layout whose root is
 * a TextView. setItems keeps the given list itself, not a copy, so later changes to that list show
 * at the next redraw.
 */
package com.welvidex.guiyiyun.ui.diseaseguide;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvidex.core.model.DiseaseKeyword;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 疾病或症状词的列表（某部位的疾病，症状搜索页的搜索历史和联想词）；行id是疾病id。
 */
class DiseaseAdapter extends BaseAdapter {
    private final BaseActivity activity;
    private List<DiseaseKeyword> items = new ArrayList<DiseaseKeyword>();

    DiseaseAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    void setItems(List<DiseaseKeyword> items) {
        this.items = items;
        notifyDataSetChanged();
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
        // Ids come from the keyword, not the position, so a click handler receives the disease id
        // directly; keywords that share an id get equal row ids.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.consult_search_history_item, parent, false);
        }
        ((TextView) convertView).setText(items.get(position).getName());
        return convertView;
    }
}
