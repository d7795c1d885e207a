package com.welvidex.guiyiyun.ui.mydoctor;

import com.welvidex.appclient.app.DoctorAbstract;
import com.welvidex.guiyiyun.ui.common.LoadViewTask;

import java.util.List;

/**
 * Loads the doctors one can sign as private doctor (only those with a free package when the screen was opened for a
 * free signing) into the list; the load view turns meanwhile and shows the error with its retry button on failure.
 */
class DoctorListLoadTask extends LoadViewTask<List<DoctorAbstract>> {
    private final DoctorListActivity activity;

    DoctorListLoadTask(DoctorListActivity activity) {
        super(activity.loadView);
        this.activity = activity;
    }

    @Override
    protected List<DoctorAbstract> load() throws Exception {
        return activity.getAppClient().getSignDoctorList(activity.freeOnly, activity.rootId);
    }

    @Override
    protected void onPostExecute(List<DoctorAbstract> doctors) {
        activity.loadTask = null;
        super.onPostExecute(doctors);
    }

    @Override
    protected void show(List<DoctorAbstract> doctors) {
        activity.doctorAdapter.setItems(doctors);
    }
}
