/*
 * Backs a list of DoctorAbstract rows: setItems replaces the rows and addItems appends more, each
 * refreshing the list. getView reuses a recycled row when it gets one, else inflates one, and sets
 * every field, loading the avatar through the shared Volley ImageLoader; status 0 and 2 pick two
 * icons and any other value a third.
 */
package com.welvidex.guiyiyun.ui.consult;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welvidex.appclient.app.DoctorAbstract;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生、药师列表：头像、姓名、职称、科室（医生）、简介、服务人数、评分和在线状态，每行一个DoctorAbstract。
 */
public class DoctorListAdapter extends BaseAdapter {
    private final BaseActivity activity;
    private final ImageLoader imageLoader;
    private final List<DoctorAbstract> items = new ArrayList<DoctorAbstract>();

    public DoctorListAdapter(BaseActivity activity, ImageLoader imageLoader) {
        this.activity = activity;
        this.imageLoader = imageLoader;
    }

    public void setItems(List<DoctorAbstract> list) {
        // Clearing first and reusing addItems gives one refresh for the replaced rows.
        items.clear();
        addItems(list);
    }

    public void addItems(List<DoctorAbstract> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the DoctorAbstract itself, for callers to cast.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when rows are replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps the old doctor's content until each field is set below.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.main_consult_fragment_list_item2, parent, false);
        }
        DoctorAbstract doctor = items.get(position);
        NetworkImageView avatar = (NetworkImageView) convertView.findViewById(R.id.pharPic);
        avatar.setDefaultImageResId(R.drawable.default_img_phar);
        avatar.setErrorImageResId(R.drawable.default_img_phar);
        // The default picture shows while loading and the error picture when loading fails.
        avatar.setImageUrl(activity.getAppClient().getImageHttpAbsoluteUrl(doctor.getAvatarUrl(), 1), imageLoader);
        ((TextView) convertView.findViewById(R.id.pharName)).setText(doctor.getName());
        ((TextView) convertView.findViewById(R.id.pharType)).setText(doctor.getJobTitle());
        TextView department = (TextView) convertView.findViewById(R.id.txtDepartmentType);
        department.setText(doctor.getDpmt());
        // Only type 1 shows the department; others hide it without leaving space, and both cases
        // are set because rows are recycled.
        department.setVisibility(doctor.getType() == 1 ? View.VISIBLE : View.GONE);
        ((TextView) convertView.findViewById(R.id.pharProfile)).setText(doctor.getUserprofile());
        ((TextView) convertView.findViewById(R.id.serviceTimes)).setText("已服务" + doctor.getServiceTimes() + "人");
        ((TextView) convertView.findViewById(R.id.grade)).setText(String.format("%.1f", doctor.getGrade()));
        ((ImageView) convertView.findViewById(R.id.status)).setImageResource(doctor.getStatus() == 0 ? R.drawable.kx
                : doctor.getStatus() == 2 ? R.drawable.lx : R.drawable.ml);
        return convertView;
    }
}
