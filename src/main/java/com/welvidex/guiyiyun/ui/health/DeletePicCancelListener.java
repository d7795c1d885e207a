package com.welvidex.guiyiyun.ui.health;

import android.app.Activity;

import com.welvidex.guiyiyun.ui.common.DismissClickListener;

/**
 * The delete dialog's cancel button only closes it.
 */
class DeletePicCancelListener extends DismissClickListener {
    DeletePicCancelListener(Activity activity) {
    }
}
