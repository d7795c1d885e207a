/*
 * Cancels whichever task its activity is running when the progress dialog is cancelled: a history
 * activity's recordTask or a wheel picker's saveTask. Each constructor sets only one of the two
 * fields, so the check for the other one is skipped.
 */
package com.welvidex.guiyiyun.ui.health;

import android.content.DialogInterface;

/**
 * 取消加载进度框时停止正在加载的任务: the history's record load, or the wheel picker's save.
 */
public class ProgressCancelListener implements DialogInterface.OnCancelListener {
    private HealthHistoryDataActivity historyActivity;
    private WheelPickerActivity pickerActivity;

    public ProgressCancelListener(HealthHistoryDataActivity activity) {
        this.historyActivity = activity;
    }

    public ProgressCancelListener(WheelPickerActivity activity) {
        this.pickerActivity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (historyActivity != null && historyActivity.recordTask != null) {
            historyActivity.recordTask.cancel(true);
            historyActivity.recordTask = null;
        }
        // SaveValueTask clears saveTask when it finishes, so a late cancel finds null.
        if (pickerActivity != null && pickerActivity.saveTask != null) {
            pickerActivity.saveTask.cancel(true);
            pickerActivity.saveTask = null;
        }
    }
}
