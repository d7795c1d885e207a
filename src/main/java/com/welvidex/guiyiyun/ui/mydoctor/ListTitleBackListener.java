package com.welvidex.guiyiyun.ui.mydoctor;

import android.app.Activity;

/**
 * The title bar's back button closes the list of my private doctors.
 */
class ListTitleBackListener extends TitleBackListener {
    ListTitleBackListener(Activity activity) {
        super(activity);
    }
}
