package com.welvidex.guiyiyun.ui.textchat;

/**
 * Hears the pictures of a consult being uploaded one after another.
 */
interface UploadCallback {
    /** The upload was given up (the user cancelled it). */
    void onCancel();

    /** Percent of the current picture sent. */
    void onUploadProgress(int progress);

    /**
     * A picture's state: status STATUS_UPLOADING before picture number progress (1-based) of total
     * goes out, STATUS_DONE when it is stored (url is its address), STATUS_FAILED when it failed.
     */
    void onUploadStatus(int status, int progress, int total, String url);

    int STATUS_UPLOADING = 0;
    int STATUS_DONE = 1;
    int STATUS_FAILED = -1;
}
