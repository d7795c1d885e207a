package com.welvidex.guiyiyun.ui.myextra;

/**
 * "不再提醒" on the height step: ends the profile wizard here; every step before this one closes with it.
 */
class HeightStopRemindListener extends WizardStopListener {
    HeightStopRemindListener(HeightActivity activity) {
        super(activity);
    }
}
