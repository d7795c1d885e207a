package com.welvidex.guiyiyun.ui.myextra;

import com.welvidex.guiyiyun.ui.common.FinishClickListener;

/**
 * The title's back button returns to the previous step.
 */
class WeightBackListener extends FinishClickListener {
    WeightBackListener(WeightActivity activity) {
        super(activity);
    }
}
