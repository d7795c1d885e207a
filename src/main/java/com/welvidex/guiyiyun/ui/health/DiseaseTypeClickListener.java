package com.welvidex.guiyiyun.ui.health;

import android.app.Activity;

import com.welvidex.guiyiyun.ui.common.ClickListener;

/**
 * The disease or allergen picker's back button closes it without a choice.
 */
class DiseaseTypeClickListener implements ClickListener {
    private final Activity activity;

    DiseaseTypeClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.finish();
    }
}
