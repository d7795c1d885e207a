package com.welvidex.guiyiyun.ui.mydoctor;

import android.app.Activity;

/**
 * The title bar's back button closes the sign and pay screen.
 */
class OrderBackClickListener extends TitleBackListener {
    OrderBackClickListener(Activity activity) {
        super(activity);
    }
}
