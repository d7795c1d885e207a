package com.welvidex.guiyiyun.ui.health;

import android.app.Activity;

import com.welvidex.guiyiyun.ui.common.FinishClickListener;

/**
 * The personal file's back button closes the screen.
 */
class ArchivesTitleListener extends FinishClickListener {
    ArchivesTitleListener(Activity activity) {
        super(activity);
    }
}
