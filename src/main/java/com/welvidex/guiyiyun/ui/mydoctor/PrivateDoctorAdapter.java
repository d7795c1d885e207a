/*
 * Shows my private-doctor contracts as list rows: setItems replaces the adapter's own copy of the
 * list and redraws, and getView fills a recycled or new row from a DoctorItem. The avatar is a
 * network image whose address the client makes absolute and which the activity's image loader
 * fetches, with the default doctor picture as the fallback. Item ids are the contracts' sign ids.
 */
package com.welvidex.guiyiyun.ui.mydoctor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.welvidex.appclient.AppClient;
import com.welvidex.data.entity.DoctorItem;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of my private doctors: the doctor's photo (its address from the client), name, hospital and department, the
 * package, and the contract's state (days left, expired, ended, or waiting for payment).
 */
class PrivateDoctorAdapter extends BaseAdapter {
    private final BaseActivity activity;
    private final AppClient client;
    /**
     * The adapter owns this list; the elements of a caller's list are added into it, so later
     * changes to the caller's list don't show until setItems is called again.
     */
    private final List<DoctorItem> items = new ArrayList<DoctorItem>();

    PrivateDoctorAdapter(BaseActivity activity, AppClient client) {
        this.activity = activity;
        this.client = client;
    }

    void setItems(List<DoctorItem> list) {
        items.clear();
        items.addAll(list);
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
        return items.get(position).getSignId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.mydoctor_private_doctor_item, parent, false);
        }
        DoctorItem item = items.get(position);
        NetworkImageView avatar = (NetworkImageView) convertView.findViewById(R.id.imgPharmacist);
        // Both fallbacks are set on every bind, since the row view may be new or recycled.
        avatar.setDefaultImageResId(R.drawable.img_doctor_default);
        avatar.setErrorImageResId(R.drawable.img_doctor_default);
        avatar.setImageUrl(client.getImageHttpAbsoluteUrl(item.getAvatarUrl(), 0), activity.getImageLoader());
        ((TextView) convertView.findViewById(R.id.txtDoctorName)).setText(item.getDoctorName());
        ((TextView) convertView.findViewById(R.id.txt_hospital))
                .setText(item.getHospital() + " " + item.getDepartment());
        ((TextView) convertView.findViewById(R.id.txtPlanName)).setText(item.getPlanName());
        TextView status = (TextView) convertView.findViewById(R.id.txtDay);
        // Status codes: 1 shows the days left, for example 剩余30天 for 30 days; 2 is expired; 99 is
        // waiting for payment; any other value shows ended.
        switch (item.getStatus()) {
            case 1:
                status.setText("剩余" + item.getRemainDays() + "天");
                break;
            case 2:
                status.setText("已过期");
                break;
            case 99:
                status.setText("待支付");
                break;
            default:
                status.setText("已解约");
        }
        return convertView;
    }
}
