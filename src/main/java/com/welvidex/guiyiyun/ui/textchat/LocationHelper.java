package com.welvidex.guiyiyun.ui.textchat;

import com.welvidex.core.service.LocationListener;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

/**
 * Holds the listener of a screen's location fixes. The fixes themselves come from the screen's
 * location client (BaseActivity.initLocation/startLocation), which calls the screen's
 * onLocationResult, the LocationListener method, directly.
 */
class LocationHelper {
    private LocationListener callback;

    LocationHelper(BaseActivity activity) {
    }

    void setCallback(LocationListener callback) {
        this.callback = callback;
    }
}
