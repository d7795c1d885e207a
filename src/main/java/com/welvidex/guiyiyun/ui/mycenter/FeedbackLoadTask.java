package com.welvidex.guiyiyun.ui.mycenter;

import android.os.AsyncTask;
import android.view.View;

import com.welvidex.appclient.app.Feedback;

import java.util.List;

/**
 * Loads the user's feedback from the server into the list; the load view turns meanwhile and shows
 * the error with its retry button when it fails; the empty note shows when there is none.
 */
class FeedbackLoadTask extends AsyncTask<Void, Void, List<Feedback>> {
    private final FeedBackListActivity activity;
    private Exception e;

    FeedbackLoadTask(FeedBackListActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.emptyView.setVisibility(View.GONE);
        activity.loadView.startLoad();
    }

    @Override
    protected List<Feedback> doInBackground(Void... params) {
        try {
            return activity.getAppClient().getFeedbackList();
        } catch (Exception e) {
            this.e = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Feedback> result) {
        activity.loadTask = null;
        if (e != null) {
            activity.loadView.setError(e.getMessage());
            return;
        }
        activity.loadView.completeLoad();
        activity.feedbacks = result;
        activity.adapter.notifyDataSetChanged();
        activity.emptyView.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
