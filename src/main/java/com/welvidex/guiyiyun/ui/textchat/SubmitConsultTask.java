/*
 * Creates the consult and uploads its pictures on a background thread, reporting each picture
 * through the activity's onUploadStatus; onPostExecute toasts the outcome and, whenever a consult
 * was created, replaces the screen with ConsultByTextActivity.
 */
package com.welvidex.guiyiyun.ui.textchat;

import android.content.Intent;
import android.os.AsyncTask;

import com.welvidex.appclient.AppClient;
import com.welvidex.guiyiyun.image.ChatImageHelper;
import com.welvidex.model.consult.ConsultMessage;

/**
 * Submits the screen's consult (its request) and then uploads the picked pictures into it one by
 * one, telling the screen each picture's state; on success the chat with the doctor opens in its place.
 */
class SubmitConsultTask extends AsyncTask<Void, Void, Long> {
    private final CommitUserInfoActivity activity;
    private Exception e;

    SubmitConsultTask(CommitUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.showProgress();
    }

    @Override
    protected Long doInBackground(Void... params) {
        AppClient client = activity.getAppClient();
        // Declared outside the try so a consult created before a picture fails is still returned.
        Long businessId = null;
        try {
            businessId = client.addTextConsult(activity.request);
            int total = activity.selectedImages.size();
            // Checked before each picture, so a cancel stops further uploads but not the one
            // already in progress.
            for (int i = 0; i < total && !isCancelled(); i++) {
                activity.onUploadStatus(UploadCallback.STATUS_UPLOADING, i + 1, total, null);
                String path = ChatImageHelper.prepareImage(activity, (String) activity.selectedImages.get(i));
                try {
                    ConsultMessage msg = client.uploadTextConsultPic(businessId, path);
                    activity.onUploadStatus(UploadCallback.STATUS_DONE, i + 1, total, msg.getContent());
                } catch (Exception ex) {
                    activity.onUploadStatus(UploadCallback.STATUS_FAILED, i + 1, total, null);
                    // Rethrown so the outer catch records it and no later picture is tried; for 3
                    // pictures with the second failing, the statuses are UPLOADING 1, DONE 1,
                    // UPLOADING 2, FAILED 2.
                    throw ex;
                }
            }
            return businessId;
        } catch (Exception ex) {
            this.e = ex;
            return businessId;
        }
    }

    @Override
    protected void onPostExecute(Long businessId) {
        activity.progress.dismiss();
        activity.submitTask = null;
        if (e != null) {
            activity.toastShortInfo("提交失败，" + e.getMessage());
        } else {
            activity.toastShortInfo("提交成功");
        }
        // Holds even after a failure: if only a picture failed, the failure toast shows and the
        // chat still opens for the created consult.
        if (businessId != null) {
            activity.startActivity(new Intent(activity, ConsultByTextActivity.class)
                    .putExtra("BUSSINESS_ID", businessId.longValue()));
            activity.finish();
        }
    }

    @Override
    protected void onCancelled() {
        // After cancel, AsyncTask calls this instead of onPostExecute, so no toast shows and the
        // chat does not open.
        activity.progress.dismiss();
    }
}
