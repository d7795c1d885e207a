package com.welvidex.guiyiyun.ui.myextra;

/**
 * "不再提醒" on the weight step: ends the profile wizard here; every step before this one closes with it.
 */
class WeightStopRemindListener extends WizardStopListener {
    WeightStopRemindListener(WeightActivity activity) {
        super(activity);
    }
}
