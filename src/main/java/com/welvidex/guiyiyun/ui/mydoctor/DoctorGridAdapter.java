package com.welvidex.guiyiyun.ui.mydoctor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.message.PushReceiver;

/**
 * The private-doctor home's six features, in the order its item clicks expect: appointment (not open yet), health
 * archive, health plan, health assessment, doctor recommendations, doctor service. Assessment and recommendations
 * carry a dot while something new has come for them.
 */
class DoctorGridAdapter extends BaseAdapter {
    private static final String[] NAMES = {"预约挂号", "健康档案", "健康计划", "健康评估", "医生推荐", "医生服务"};
    private final PrivateDoctorActivity activity;

    DoctorGridAdapter(PrivateDoctorActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return NAMES.length;
    }

    @Override
    public Object getItem(int position) {
        return NAMES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.private_doctor_grid_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.txtTitle)).setText(NAMES[position]);
        boolean isNew = (position == 3 && PushReceiver.newHealthAssess)
                || (position == 4 && PushReceiver.newDoctorRecommend);
        convertView.findViewById(R.id.imgNew).setVisibility(isNew ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
