/*
 * Shows the activity's feedback list, read straight from activity.feedbacks, one row per feedback
 * with its text and date; FeedbackLoadTask sets that field and notifies this adapter.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvidex.appclient.app.Feedback;
import com.welvidex.guiyiyun.R;

/**
 * The activity's feedbacks: what was written and when.
 */
class FeedbackListAdapter extends BaseAdapter {
    private final FeedBackListActivity activity;

    FeedbackListAdapter(FeedBackListActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null feedbacks list counts as empty.
        return activity.feedbacks == null ? 0 : activity.feedbacks.size();
    }

    @Override
    public Feedback getItem(int position) {
        // Elements are cast to Feedback, so the list must hold only those.
        return (Feedback) activity.feedbacks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is given; both text fields are set on every bind.
            convertView = LayoutInflater.from(activity).inflate(R.layout.feed_back_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.txtAdvice)).setText(getItem(position).getAdvice());
        ((TextView) convertView.findViewById(R.id.txtDate)).setText(getItem(position).getDate());
        return convertView;
    }
}
