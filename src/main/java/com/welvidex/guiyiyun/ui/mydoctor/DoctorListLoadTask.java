package com.welvidex.guiyiyun.ui.mydoctor;

import android.os.AsyncTask;

import com.welvidex.appclient.app.DoctorAbstract;

import java.util.List;

/**
 * Loads the doctors one can sign as private doctor (only those with a free package when the screen was opened for a
 * free signing) into the list; the load view turns meanwhile and shows the error with its retry button on failure.
 */
class DoctorListLoadTask extends AsyncTask<Void, Void, List<DoctorAbstract>> {
    private final DoctorListActivity activity;
    private Exception error;

    DoctorListLoadTask(DoctorListActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.loadView.startLoad();
    }

    @Override
    protected List<DoctorAbstract> doInBackground(Void... params) {
        try {
            return activity.getAppClient().getSignDoctorList(activity.freeOnly, activity.rootId);
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<DoctorAbstract> doctors) {
        activity.loadTask = null;
        if (error != null) {
            activity.loadView.setError(error.getMessage());
        } else {
            activity.loadView.completeLoad();
            activity.doctorAdapter.setItems(doctors);
        }
    }
}
