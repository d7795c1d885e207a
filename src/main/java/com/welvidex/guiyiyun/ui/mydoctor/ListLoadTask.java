package com.welvidex.guiyiyun.ui.mydoctor;

import android.view.View;

import com.welvidex.data.entity.DoctorItem;
import com.welvidex.guiyiyun.ui.common.LoadViewTask;

import java.util.List;

/**
 * Loads the user's contracts with private doctors into the list; with none, the "sign a doctor" hint shows instead.
 * The load view turns meanwhile and shows the error with its retry button on failure.
 */
class ListLoadTask extends LoadViewTask<List<DoctorItem>> {
    private final MyPrivateDoctorListActivity activity;

    ListLoadTask(MyPrivateDoctorListActivity activity) {
        super(activity.loadView);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.noSrcLayout.setVisibility(View.GONE);
        super.onPreExecute();
    }

    @Override
    protected List<DoctorItem> load() throws Exception {
        return activity.getAppClient().getMyPrivateDoctorList();
    }

    @Override
    protected void onPostExecute(List<DoctorItem> doctors) {
        activity.loadTask = null;
        super.onPostExecute(doctors);
    }

    @Override
    protected void show(List<DoctorItem> doctors) {
        activity.adapter.setItems(doctors);
        activity.noSrcLayout.setVisibility(doctors.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
