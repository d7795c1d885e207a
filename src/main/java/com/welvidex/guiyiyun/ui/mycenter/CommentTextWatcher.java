/*
 * After each edit, updates the activity's counter to show the comment's length against a
 * 200-character limit.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows how many characters the comment has of the 200 it may have.
 */
class CommentTextWatcher implements TextWatcher {
    static final int MAX_LENGTH = 200;
    private final EvaluateActivity activity;

    CommentTextWatcher(EvaluateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Counts every character, spaces included, so 37 characters show "37/200".
        activity.commentCountView.setText(s.length() + "/" + MAX_LENGTH);
    }
}
