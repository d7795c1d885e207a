/*
 * Supplies the followed hospitals to FocusListFragment, which loads them off the UI thread and
 * shows each name over a detail line.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import com.welvidex.data.model.Hospital;

import java.util.List;

/**
 * The hospitals the user follows: name, level and address.
 */
public class HospitalFocusFragment extends FocusListFragment<Hospital> {
    @Override
    List<Hospital> loadItems() throws Exception {
        return getAppClient().getFocusHospitals();
    }

    @Override
    String getName(Hospital item) {
        return item.getName();
    }

    @Override
    String getDetail(Hospital item) {
        // Level and address are joined by two spaces, without trimming.
        return item.getLevel() + "  " + item.getAddress();
    }

    @Override
    String getEmptyText() {
        return "还没有关注的医院";
    }
}
