package com.welvidex.guiyiyun.ui.health;

import android.os.AsyncTask;

import com.welvidex.appclient.AppClient;
import com.welvidex.data.model.CaseDetail;

/**
 * Uploads a photo to the file service (the screen's server address 6) and adds it to the
 * hospital-visit record (UPLOAD, from its file path), or takes a picture off the record and deletes
 * it from the file service (DELETE, by its "groupN/..." url). The record is then read again and the
 * grid shows its pictures.
 */
class PicUploadTask extends AsyncTask<Void, Void, CaseDetail> {
    static final int UPLOAD = 1;
    static final int DELETE = 2;
    private final PicEditActivity activity;
    private final String url;
    private final String filePath;
    private final long caseId;
    private final int callType;
    private Exception e;

    PicUploadTask(PicEditActivity activity, String url, String filePath, long caseId, int callType) {
        this.activity = activity;
        this.url = url;
        this.filePath = filePath;
        this.caseId = caseId;
        this.callType = callType;
    }

    @Override
    protected CaseDetail doInBackground(Void... params) {
        try {
            AppClient client = activity.getAppClient();
            if (callType == UPLOAD) {
                client.addCasePic(caseId, client.uploadFile(activity.connection, filePath));
            } else {
                String[] groupPath = activity.splitGroupPath(url);
                client.deleteCasePic(caseId, url);
                client.deleteFile(activity.connection, groupPath[0], groupPath[1]);
            }
            return client.getCaseDetail(caseId);
        } catch (Exception e) {
            this.e = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(CaseDetail detail) {
        activity.uploadTask = null;
        if (!activity.pending) {
            activity.progress.dismiss();
        }
        if (e == null) {
            activity.caseDetail = detail;
            activity.adapter.notifyDataSetChanged();
            activity.setResult(PicEditActivity.RESULT_OK);
        } else {
            activity.toastShortInfo(e.getMessage());
        }
    }
}
