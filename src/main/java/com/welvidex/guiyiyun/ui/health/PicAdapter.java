/*
 * Lists the pictures of the activity's current caseDetail as network images, read-only. It uses
 * the same health_pic_item cell as the editable grid but hides the delete button and the add
 * label. The count and the items are read from caseDetail on every call, so replacing caseDetail
 * needs notifyDataSetChanged to show.
 */
package com.welvidex.guiyiyun.ui.health;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.welvidex.data.model.PicInfo;
import com.welvidex.guiyiyun.R;

/**
 * Thumbnails of the hospital-visit record's pictures (prescriptions, reports).
 */
class PicAdapter extends BaseAdapter {
    private final GoToDoctorDetailActivity activity;

    PicAdapter(GoToDoctorDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.caseDetail.getPicList().size();
    }

    @Override
    public Object getItem(int position) {
        return activity.caseDetail.getPicList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.health_pic_item, parent, false);
        PicInfo pic = (PicInfo) getItem(position);
        ((NetworkImageView) v.findViewById(R.id.img)).setImageUrl(
                activity.getAppClient().getImageHttpAbsoluteUrl(pic.getPicUrl(), 1), activity.getImageLoader());
        // Both controls are hidden on every bind, because this list only views the pictures.
        v.findViewById(R.id.btnDelete).setVisibility(View.GONE);
        v.findViewById(R.id.txtAdd).setVisibility(View.GONE);
        return v;
    }
}
