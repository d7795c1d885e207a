package com.welvidex.guiyiyun.ui.mycenter;

import android.view.View;

import com.welvidex.appclient.app.Feedback;
import com.welvidex.guiyiyun.ui.common.LoadViewTask;

import java.util.List;

/**
 * Loads the user's feedback from the server into the list; the load view turns meanwhile and shows
 * the error with its retry button when it fails; the empty note shows when there is none.
 */
class FeedbackLoadTask extends LoadViewTask<List<Feedback>> {
    private final FeedBackListActivity activity;

    FeedbackLoadTask(FeedBackListActivity activity) {
        super(activity.loadView);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.emptyView.setVisibility(View.GONE);
        super.onPreExecute();
    }

    @Override
    protected List<Feedback> load() throws Exception {
        return activity.getAppClient().getFeedbackList();
    }

    @Override
    protected void onPostExecute(List<Feedback> result) {
        activity.loadTask = null;
        super.onPostExecute(result);
    }

    @Override
    protected void show(List<Feedback> result) {
        activity.feedbacks = result;
        activity.adapter.notifyDataSetChanged();
        activity.emptyView.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
