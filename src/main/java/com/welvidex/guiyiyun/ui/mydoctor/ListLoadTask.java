package com.welvidex.guiyiyun.ui.mydoctor;

import android.os.AsyncTask;
import android.view.View;

import com.welvidex.data.entity.DoctorItem;

import java.util.List;

/**
 * Loads the user's contracts with private doctors into the list; with none, the "sign a doctor" hint shows instead.
 * The load view turns meanwhile and shows the error with its retry button on failure.
 */
class ListLoadTask extends AsyncTask<Void, Void, List<DoctorItem>> {
    private final MyPrivateDoctorListActivity activity;
    private Exception error;

    ListLoadTask(MyPrivateDoctorListActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.noSrcLayout.setVisibility(View.GONE);
        activity.loadView.startLoad();
    }

    @Override
    protected List<DoctorItem> doInBackground(Void... params) {
        try {
            return activity.getAppClient().getMyPrivateDoctorList();
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<DoctorItem> doctors) {
        activity.loadTask = null;
        if (error != null) {
            activity.loadView.setError(error.getMessage());
            return;
        }
        activity.loadView.completeLoad();
        activity.adapter.setItems(doctors);
        activity.noSrcLayout.setVisibility(doctors.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
