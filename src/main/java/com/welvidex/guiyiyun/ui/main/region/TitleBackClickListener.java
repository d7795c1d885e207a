package com.welvidex.guiyiyun.ui.main.region;

import com.welvidex.guiyiyun.ui.common.FinishClickListener;

/**
 * The title's back button leaves without choosing a city.
 */
class TitleBackClickListener extends FinishClickListener {
    TitleBackClickListener(CityListActivity activity) {
        super(activity);
    }
}
