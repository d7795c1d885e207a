/*
 * "Next" passes the text currently in the given value view, unparsed, to the activity's
 * saveHeight.
 */
package com.welvidex.guiyiyun.ui.myextra;

import android.view.View;
import android.widget.TextView;

/**
 * "下一步" saves the value the ruler shows.
 */
class HeightNextClickListener implements View.OnClickListener {
    private final HeightActivity activity;
    private final TextView valueView;

    HeightNextClickListener(HeightActivity activity, TextView valueView) {
        this.activity = activity;
        this.valueView = valueView;
    }

    @Override
    public void onClick(View v) {
        // Read at click time, so the latest shown value is saved.
        activity.saveHeight(valueView.getText().toString());
    }
}
