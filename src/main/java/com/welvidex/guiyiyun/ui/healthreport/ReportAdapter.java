/*
 * Backs the report list with the adapter's own list of reports, which setReports replaces whole
 * after each load. The same call also switches the activity's no-data layout. Rows reuse recycled
 * views, and row ids are the reports' own ids.
 */
package com.welvidex.guiyiyun.ui.healthreport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvidex.business.model.HealthReport;
import com.welvidex.guiyiyun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the report list: title, check-up date and place. Setting the reports also shows the
 * activity's empty state when there are none.
 */
class ReportAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ReportActivity activity;
    /**
     * setReports copies the given items into this list, so later changes to the caller's list do
     * not show until setReports is called again.
     */
    private final List<HealthReport> reports = new ArrayList<HealthReport>();

    ReportAdapter(Context context, ReportActivity activity) {
        this.inflater = LayoutInflater.from(context);
        this.activity = activity;
    }

    /**
     * The list must not be null, since addAll reads it. An empty list clears the rows and shows
     * the no-data layout.
     */
    void setReports(List<HealthReport> list) {
        reports.clear();
        reports.addAll(list);
        activity.noDataLayout.setVisibility(reports.isEmpty() ? View.VISIBLE : View.GONE);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return reports.size();
    }

    @Override
    public Object getItem(int position) {
        return reports.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the report's own id rather than the row position.
        return reports.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.health_report_item, parent, false);
        }
        HealthReport report = reports.get(position);
        ((TextView) convertView.findViewById(R.id.txtTitle)).setText(report.getTitle());
        ((TextView) convertView.findViewById(R.id.txtDate)).setText(report.getCheckDate());
        ((TextView) convertView.findViewById(R.id.txt_hospital)).setText(report.getHospital());
        return convertView;
    }
}
