package com.welvidex.guiyiyun.ui.health;

import android.content.DialogInterface;

/**
 * 取消加载进度框时停止正在加载的任务
 */
public class ProgressCancelListener implements DialogInterface.OnCancelListener {
    private HealthHistoryDataActivity historyActivity;

    public ProgressCancelListener(HealthHistoryDataActivity activity) {
        this.historyActivity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (historyActivity != null && historyActivity.recordTask != null) {
            historyActivity.recordTask.cancel(true);
            historyActivity.recordTask = null;
        }
    }
}
