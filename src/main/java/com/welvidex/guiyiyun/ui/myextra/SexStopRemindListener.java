package com.welvidex.guiyiyun.ui.myextra;

/**
 * "不再提醒" on the sex step: ends the profile wizard here; every step before this one closes with it.
 */
class SexStopRemindListener extends WizardStopListener {
    SexStopRemindListener(SexActivity activity) {
        super(activity);
    }
}
