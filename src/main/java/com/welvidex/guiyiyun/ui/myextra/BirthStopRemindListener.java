package com.welvidex.guiyiyun.ui.myextra;

/**
 * "不再提醒" on the birth step: ends the profile wizard here; every step before this one closes with it.
 */
class BirthStopRemindListener extends WizardStopListener {
    BirthStopRemindListener(BirthActivity activity) {
        super(activity);
    }
}
