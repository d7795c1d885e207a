package com.welvidex.guiyiyun.ui.main.region;

import com.welvidex.guiyiyun.ui.common.ClickListener;

/**
 * The title's back button leaves without choosing a city.
 */
class TitleBackClickListener implements ClickListener {
    private final CityListActivity activity;

    TitleBackClickListener(CityListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.finish();
    }
}
