package com.welvidex.guiyiyun.ui.mydoctor;

import android.app.Activity;

/**
 * The title bar's back button closes the assessment report.
 */
class DetailTitleListener extends TitleBackListener {
    DetailTitleListener(Activity activity) {
        super(activity);
    }
}
