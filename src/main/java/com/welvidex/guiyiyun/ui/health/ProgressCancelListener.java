package com.welvidex.guiyiyun.ui.health;

import android.content.DialogInterface;

/**
 * Backing out of a progress dialog cancels the task it waits for: the picker's save.
 */
class ProgressCancelListener implements DialogInterface.OnCancelListener {
    private WheelPickerActivity pickerActivity;

    ProgressCancelListener(WheelPickerActivity activity) {
        this.pickerActivity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (pickerActivity != null && pickerActivity.saveTask != null) {
            pickerActivity.saveTask.cancel(true);
            pickerActivity.saveTask = null;
        }
    }
}
