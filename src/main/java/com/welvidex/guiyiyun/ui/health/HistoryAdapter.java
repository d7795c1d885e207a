/*
 * Binds a list of medical histories to rows of health_medical_history_item. Each row shows the
 * disease name and, only when the adapter's type is 0, the record time. setHistories swaps in a
 * whole new list and redraws, and HistoryLoadTask calls it with each loaded result.
 */
package com.welvidex.guiyiyun.ui.health;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvidex.data.model.MedicalHistory;
import com.welvidex.guiyiyun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of histories: the disease, and for one's own past diseases (type 0) the time it was
 * recorded.
 */
class HistoryAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int type;
    /**
     * Starts empty, so the list shows no rows before the first setHistories call.
     */
    private List<MedicalHistory> histories = new ArrayList<MedicalHistory>();

    HistoryAdapter(Context context, int type) {
        this.inflater = LayoutInflater.from(context);
        this.type = type;
    }

    void setHistories(List<MedicalHistory> histories) {
        // The caller's list is kept as is, not copied.
        this.histories = histories;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return histories.size();
    }

    @Override
    public Object getItem(int position) {
        return histories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the histories' own ids, not their positions.
        return histories.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : inflater.inflate(R.layout.health_medical_history_item, parent, false);
        MedicalHistory history = histories.get(position);
        ((TextView) v.findViewById(R.id.txtDisease)).setText(history.getDiseaseName());
        TextView time = (TextView) v.findViewById(R.id.txtTime);
        // Both the visibility and the text are set on every bind, because a recycled row keeps
        // whatever its last use left behind.
        time.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        time.setText(history.getRecordTime());
        return v;
    }
}
