package com.welvidex.guiyiyun.ui.textchat;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * Sends the score (1-5) and comment of the consult as its evaluation; on success the screen closes
 * with RESULT_OK.
 */
class SubmitEvaluateTask extends AsyncTask<Void, Void, Void> {
    private final EvaluateActivity activity;
    private final int score;
    private final String text;
    private Exception e;

    SubmitEvaluateTask(EvaluateActivity activity, int score, String text) {
        this.activity = activity;
        this.score = score;
        this.text = text;
    }

    @Override
    protected void onPreExecute() {
        activity.showLoading();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // a text consult has no place of its own to send with the evaluation
            activity.getAppClient().updataComment(String.valueOf(activity.consultId), score, text, 0, 0);
        } catch (Exception ex) {
            e = ex;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.progressDialog.dismiss();
        if (e != null) {
            activity.toastShortInfo("提交评价失败，" + e.getMessage());
        } else {
            activity.toastShortInfo("评价成功");
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
