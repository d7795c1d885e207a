/*
 * Holds the assessment rows itself in items, which HealthAssessLoadTask clears on a first load or
 * refresh and extends on load-more before calling notifyDataSetChanged; every lookup reads that
 * list by position.
 */
package com.welvidex.guiyiyun.ui.mydoctor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvidex.client.model.HealthAssessDetailInfo;
import com.welvidex.guiyiyun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the health assessment list: title, date, and the assessing doctor with his unit. The row id is the
 * assessment's id, which the list hands to the report screen.
 */
class HealthAssessAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Package-visible so the load task can edit it directly; getCount is its size, and load-more
     * derives the next page from that count, e.g. 20 rows with a page size of 10 asks for page 2.
     */
    final List<HealthAssessDetailInfo> items = new ArrayList<HealthAssessDetailInfo>();

    HealthAssessAdapter(Context context) {
        inflater = LayoutInflater.from(context);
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
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only a new row inflates the layout; a recycled one keeps it and has its texts
            // rewritten.
            convertView = inflater.inflate(R.layout.health_report_item, parent, false);
        }
        HealthAssessDetailInfo item = items.get(position);
        ((TextView) convertView.findViewById(R.id.txtTitle)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.txtDate)).setText(item.getTime());
        ((TextView) convertView.findViewById(R.id.txt_hospital)).setText(item.getDoctorName() + " " + item.getAssessUnit());
        return convertView;
    }
}
