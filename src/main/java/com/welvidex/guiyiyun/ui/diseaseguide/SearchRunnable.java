/*
 * When run, reads the search box text and, if it is not empty, replaces any pending suggestion
 * request with a new SuggestTask for that text; empty text leaves the list untouched.
 */
package com.welvidex.guiyiyun.ui.diseaseguide;

/**
 * 搜索框重新获得焦点且有内容时，稍后按其内容重新取联想词。
 */
class SearchRunnable implements Runnable {
    private final DoctorListActivity activity;

    SearchRunnable(DoctorListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String keyword = activity.searchEdit.getText().toString();
        if (keyword.length() > 0) {
            if (activity.suggestTask != null) {
                activity.suggestTask.cancel(true);
            }
            activity.suggestTask = new SuggestTask(activity, keyword).execute();
        }
    }
}
