package com.welvidex.guiyiyun.ui.health;

import android.app.Activity;

import com.welvidex.guiyiyun.ui.common.FinishClickListener;

/**
 * The disease or allergen picker's back button closes it without a choice.
 */
class DiseaseTypeClickListener extends FinishClickListener {
    DiseaseTypeClickListener(Activity activity) {
        super(activity);
    }
}
