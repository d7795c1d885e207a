package com.welvidex.guiyiyun.ui.health;

import android.view.View;

/**
 * 展开或收起测量指标: a tap on the ECG row shows or hides the indicator list; the fold mark is enabled while the list
 * shows.
 */
class IndicatorFoldListener implements View.OnClickListener {
    private final View listView;
    private final View ecgIcon;

    IndicatorFoldListener(View listView, View ecgIcon) {
        this.listView = listView;
        this.ecgIcon = ecgIcon;
    }

    @Override
    public void onClick(View v) {
        boolean shown = listView.getVisibility() == View.VISIBLE;
        listView.setVisibility(shown ? View.GONE : View.VISIBLE);
        ecgIcon.setEnabled(!shown);
    }
}
