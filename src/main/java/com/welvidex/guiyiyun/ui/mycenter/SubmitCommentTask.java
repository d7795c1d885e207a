package com.welvidex.guiyiyun.ui.mycenter;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * Sends the comment on the consult to the server (a comment without a grade: grade 0 keeps any
 * grade given before), then closes the screen with RESULT_OK.
 */
class SubmitCommentTask extends AsyncTask<Void, Void, Void> {
    private final EvaluateActivity activity;
    private final String content;
    private Exception e;

    SubmitCommentTask(EvaluateActivity activity, String content) {
        this.activity = activity;
        this.content = content;
    }

    @Override
    protected void onPreExecute() {
        activity.showSubmitProgress();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            activity.getAppClient().updataComment(String.valueOf(activity.consultId), 0, content, 0, 0);
        } catch (Exception e) {
            this.e = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.submitTask = null;
        activity.progress.dismiss();
        if (e != null) {
            activity.toastShortInfo(e.getMessage());
        } else {
            activity.toastShortInfo("评论成功");
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
