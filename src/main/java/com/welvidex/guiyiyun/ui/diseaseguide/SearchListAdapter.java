/*
 * Wraps two inner adapters, one for doctors and one for keywords, and forwards each call to the
 * one picked by mode. This lets a single ListView switch between search history or suggestions and
 * doctor results without changing its adapter.
 */
package com.welvidex.guiyiyun.ui.diseaseguide;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.welvidex.appclient.app.DoctorAbstract;
import com.welvidex.core.model.DiseaseKeyword;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.consult.DoctorListAdapter;

import java.util.List;

/**
 * 症状搜索页的列表。mode 1：搜索历史或联想词（DiseaseKeyword，行id是疾病id，普通词为0；type -5 的一行是
 * “历史纪录”标题，带清除；其余行同疾病列表 DiseaseAdapter）；mode 2：医生（DoctorAbstract，行同搜索结果）。
 */
class SearchListAdapter extends BaseAdapter implements View.OnClickListener {
    private final DoctorListActivity activity;
    private final DoctorListAdapter doctors;
    private final DiseaseAdapter keywords;
    private int mode = 1;

    SearchListAdapter(DoctorListActivity activity, ImageLoader imageLoader) {
        this.activity = activity;
        this.doctors = new DoctorListAdapter(activity, imageLoader);
        this.keywords = new DiseaseAdapter(activity);
    }

    /**
     * The cast is unchecked, so the list must match the mode: doctors for 2 and keywords for
     * anything else, or a later row access fails with ClassCastException.
     */
    void setItems(List items, int mode) {
        this.mode = mode;
        if (mode == 2) {
            doctors.setItems((List<DoctorAbstract>) items);
        } else {
            keywords.setItems((List<DiseaseKeyword>) items);
        }
        notifyDataSetChanged();
    }

    void addDoctors(List<DoctorAbstract> items) {
        doctors.addItems(items);
        notifyDataSetChanged();
    }

    int getMode() {
        return mode;
    }

    @Override
    public int getCount() {
        return mode == 2 ? doctors.getCount() : keywords.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mode == 2 ? doctors.getItem(position) : keywords.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mode == 2 ? position : keywords.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        // There are three recycled row kinds: 0 keyword, 1 history title and 2 doctor. Keeping
        // them apart means each inner adapter only ever gets back a view of its own layout.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return mode == 2 ? 2 : isEnabled(position) ? 0 : 1;
    }

    /** The "历史纪录" title row is no entry. */
    @Override
    public boolean isEnabled(int position) {
        // In mode 1 the item is cast to DiseaseKeyword; the ListView also ignores clicks on the
        // disabled title row.
        return mode == 2 || ((DiseaseKeyword) keywords.getItem(position)).getType() != -5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mode == 2) {
            return doctors.getView(position, convertView, parent);
        }
        // The clear listener is attached only when the title view is inflated, since a recycled
        // type 1 view already carries it.
        if (!isEnabled(position)) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.health_guide_history_title, parent, false);
                convertView.findViewById(R.id.txtDelete).setOnClickListener(this);
            }
            return convertView;
        }
        return keywords.getView(position, convertView, parent);
    }

    /** 清除历史 */
    @Override
    public void onClick(View v) {
        activity.clearHistory();
    }
}
