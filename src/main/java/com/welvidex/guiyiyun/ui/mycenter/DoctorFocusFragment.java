/*
 * Supplies the followed doctors to FocusListFragment, which loads them off the UI thread and shows
 * each name over a detail line.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import com.welvidex.appclient.app.DoctorAbstract;

import java.util.List;

/**
 * The doctors and pharmacists the user follows: name, department and title.
 */
public class DoctorFocusFragment extends FocusListFragment<DoctorAbstract> {
    @Override
    List<DoctorAbstract> loadItems() throws Exception {
        return getAppClient().getFocusDoctors();
    }

    @Override
    String getName(DoctorAbstract item) {
        return item.getName();
    }

    @Override
    String getDetail(DoctorAbstract item) {
        // trim drops the padding when an end part is empty, e.g. department "内科" with an empty
        // title gives "内科".
        return (item.getDpmt() + "  " + item.getJobTitle()).trim();
    }

    @Override
    String getEmptyText() {
        return "还没有关注的医生";
    }
}
