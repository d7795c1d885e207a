package com.welvidex.guiyiyun.ui.health;

import android.os.AsyncTask;

import com.welvidex.data.model.MedicalHistory;

import java.util.List;

/**
 * Loads the histories of one type into the list; the load view shows the error with its retry
 * button when it fails.
 */
class HistoryLoadTask extends AsyncTask<Void, Void, List<MedicalHistory>> {
    private final MedicalHistoryActivity activity;
    private final int type;
    private Exception e;

    HistoryLoadTask(MedicalHistoryActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    protected void onPreExecute() {
        activity.loadView.startLoad();
    }

    @Override
    protected List<MedicalHistory> doInBackground(Void... params) {
        try {
            return activity.getAppClient().getMedicalHistory(type);
        } catch (Exception e) {
            this.e = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<MedicalHistory> histories) {
        activity.loadTask = null;
        if (e == null) {
            activity.loadView.completeLoad();
            activity.adapter.setHistories(histories);
        } else {
            activity.loadView.setError(e.getMessage());
        }
    }
}
