package com.welvidex.guiyiyun.ui.mydoctor;

import android.os.AsyncTask;
import android.view.View;

/**
 * Loads the private-doctor home's data: the doctors the user has signed go into the pager (with its arrows); with
 * none, or when the load fails, the default panel tells so (with the retry button after a failure). A refresh that
 * was pending is done by it.
 */
class LoadTask extends AsyncTask<Void, Void, DoctorMenuData> {
    private final PrivateDoctorActivity activity;
    private Exception error;

    LoadTask(PrivateDoctorActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.repeatButton.setVisibility(View.GONE);
    }

    @Override
    protected DoctorMenuData doInBackground(Void... params) {
        try {
            return activity.getAppClient().getPrivateDoctorHome();
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(DoctorMenuData data) {
        activity.loadTask = null;
        activity.setRefreshPending(false);
        if (error == null) {
            activity.menuData = data;
            activity.items = data.getDoctors();
        }
        boolean none = error != null || activity.items.isEmpty();
        activity.defaultLayout.setVisibility(none ? View.VISIBLE : View.GONE);
        activity.viewPager.setVisibility(none ? View.GONE : View.VISIBLE);
        activity.selectBtnLayout.setVisibility(none ? View.GONE : View.VISIBLE);
        if (error != null) {
            activity.messageText.setText(error.getMessage());
            activity.repeatButton.setVisibility(View.VISIBLE);
        } else if (none) {
            activity.messageText.setText("您还没有签约私人医生");
        } else {
            activity.viewPager.setAdapter(new SignedDoctorPagerAdapter(activity, data.getDoctors()));
            activity.currentPage = 0;
            activity.updateArrows(0);
        }
    }
}
