package com.welvidex.guiyiyun.ui.health;

import com.welvidex.data.model.MedicalHistory;
import com.welvidex.guiyiyun.ui.common.LoadViewTask;

import java.util.List;

/**
 * Loads the histories of one type into the list; the load view shows the error with its retry
 * button when it fails.
 */
class HistoryLoadTask extends LoadViewTask<List<MedicalHistory>> {
    private final MedicalHistoryActivity activity;
    private final int type;

    HistoryLoadTask(MedicalHistoryActivity activity, int type) {
        super(activity.loadView);
        this.activity = activity;
        this.type = type;
    }

    @Override
    protected List<MedicalHistory> load() throws Exception {
        return activity.getAppClient().getMedicalHistory(type);
    }

    @Override
    protected void onPostExecute(List<MedicalHistory> histories) {
        activity.loadTask = null;
        super.onPostExecute(histories);
    }

    @Override
    protected void show(List<MedicalHistory> histories) {
        activity.adapter.setHistories(histories);
    }
}
