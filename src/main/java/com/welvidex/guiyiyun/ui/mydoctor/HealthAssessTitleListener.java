package com.welvidex.guiyiyun.ui.mydoctor;

import android.app.Activity;

/**
 * The title bar's back button closes the health assessment list.
 */
class HealthAssessTitleListener extends TitleBackListener {
    HealthAssessTitleListener(Activity activity) {
        super(activity);
    }
}
