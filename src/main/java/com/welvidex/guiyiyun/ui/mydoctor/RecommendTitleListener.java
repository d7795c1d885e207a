package com.welvidex.guiyiyun.ui.mydoctor;

import android.app.Activity;

/**
 * The title bar's back button closes the doctor recommendations.
 */
class RecommendTitleListener extends TitleBackListener {
    RecommendTitleListener(Activity activity) {
        super(activity);
    }
}
