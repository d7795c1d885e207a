/*
 * Submits the comment through the activity's trySubmit when the keyboard's send action fires.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's send key submits the comment.
 */
class CommentEditorActionListener implements TextView.OnEditorActionListener {
    private final EvaluateActivity activity;

    CommentEditorActionListener(EvaluateActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            activity.trySubmit();
            // Returning true consumes the send action; other actions return false, so the default
            // handling runs.
            return true;
        }
        return false;
    }
}
