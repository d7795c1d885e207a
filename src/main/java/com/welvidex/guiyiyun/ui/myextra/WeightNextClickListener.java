/*
 * On a click, hands the weight screen the text its value view shows at that moment, as an unparsed
 * string.
 */
package com.welvidex.guiyiyun.ui.myextra;

import android.view.View;
import android.widget.TextView;

/**
 * "下一步" saves the value the ruler shows.
 */
class WeightNextClickListener implements View.OnClickListener {
    private final WeightActivity activity;
    private final TextView valueView;

    WeightNextClickListener(WeightActivity activity, TextView valueView) {
        this.activity = activity;
        this.valueView = valueView;
    }

    @Override
    public void onClick(View v) {
        // Read at click time, not at construction, so the latest value the view shows is the one
        // sent.
        activity.saveWeight(valueView.getText().toString());
    }
}
