/*
 * Turns one upload status into screen text: the notify line and, while a picture is uploading, the
 * progress dialog's message.
 */
package com.welvidex.guiyiyun.ui.textchat;

import android.view.View;
import android.widget.TextView;

/**
 * Shows on the screen which picture of a consult is being uploaded (run on the UI thread).
 */
class UploadStatusUpdater implements Runnable {
    private final CommitUserInfoActivity activity;
    private final int status;
    private final int progress;
    private final int total;

    UploadStatusUpdater(CommitUserInfoActivity activity, int status, int progress, int total) {
        this.activity = activity;
        this.status = status;
        this.progress = progress;
        this.total = total;
    }

    @Override
    public void run() {
        TextView notify = (TextView) activity.uploadNotify;
        // For picture 2 of 3 the text is "正在上传图片 2/3", shown both in the line and in the dialog.
        if (status == UploadCallback.STATUS_UPLOADING) {
            String text = "正在上传图片 " + progress + "/" + total;
            notify.setText(text);
            notify.setVisibility(View.VISIBLE);
            if (activity.progress != null) {
                activity.progress.showDialog(text);
            }
        } else if (status == UploadCallback.STATUS_FAILED) {
            notify.setText("图片上传失败");
            notify.setVisibility(View.VISIBLE);
        } else if (progress == total) {
            notify.setVisibility(View.GONE);
        }
    }
}
