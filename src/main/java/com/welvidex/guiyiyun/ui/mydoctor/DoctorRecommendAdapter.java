/*
 * Adapts the screen's own doctors list instead of keeping a copy: DoctorRecommendLoadTask fills
 * that list and calls notifyDataSetChanged, and each row reuses the health report item layout.
 */
package com.welvidex.guiyiyun.ui.mydoctor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvidex.client.model.RecommendDoctorItem;
import com.welvidex.guiyiyun.R;

/**
 * Rows of the doctor recommendations loaded so far (the screen's list): title, date and the recommending doctor.
 */
class DoctorRecommendAdapter extends BaseAdapter {
    private final DoctorRecommendActivity activity;

    DoctorRecommendAdapter(DoctorRecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.doctors.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.doctors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from each recommendation's own id rather than its position, so they stay
        // tied to the item across refreshes and pages.
        return ((RecommendDoctorItem) getItem(position)).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the layout, so only its three texts are set again.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.health_report_item, parent, false);
        }
        RecommendDoctorItem item = (RecommendDoctorItem) getItem(position);
        ((TextView) convertView.findViewById(R.id.txtTitle)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.txtDate)).setText(item.getTime());
        ((TextView) convertView.findViewById(R.id.txt_hospital)).setText("推荐医生：" + item.getDoctorName());
        return convertView;
    }
}
