package com.welvidex.guiyiyun.ui.mycenter;

import com.welvidex.guiyiyun.ui.common.SaveAndFinishTask;

/**
 * Sends the comment on the consult to the server (a comment without a grade: grade 0 keeps any
 * grade given before), then closes the screen with RESULT_OK.
 */
class SubmitCommentTask extends SaveAndFinishTask {
    private final EvaluateActivity activity;
    private final String content;

    SubmitCommentTask(EvaluateActivity activity, String content) {
        super(activity, "评论成功");
        this.activity = activity;
        this.content = content;
    }

    @Override
    protected void onPreExecute() {
        activity.showSubmitProgress();
    }

    @Override
    protected void save() throws Exception {
        activity.getAppClient().updataComment(String.valueOf(activity.consultId), 0, content, 0, 0);
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.submitTask = null;
        activity.progress.dismiss();
        super.onPostExecute(result);
    }
}
