/*
 * Shows another user's card, nickname and avatar, for the "account" and "fleg_id" extras, and lets
 * the user add that person as a friend. onCreate starts LoadFriendTask, which fills the views from
 * the returned UserInfo. Tapping add shows a progress dialog and runs AddFriendTask, which on
 * success returns RESULT_OK and finishes. loadTask and addTask are null when idle and are checked
 * so each task runs once at a time. onDestroy cancels both, and cancelling the dialog cancels the
 * add.
 */
package com.welvidex.guiyiyun.ui.health;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.welvidex.appclient.app.UserInfo;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.CircleImageView;
import com.welvidex.guiyiyun.ui.common.FinishClickListener;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.widget.ProgressDialog.MyProgress;

/**
 * 加好友
 */
public class AddFriendActivity extends BaseActivity implements DialogInterface.OnCancelListener {
    TextView nickText;
    CircleImageView avatarView;
    ImageLoader imageLoader;
    /**
     * Both are read once in onCreate and passed unchanged to getFriendCard and addFriend.
     */
    String account;
    String flagId;
    AsyncTask loadTask;
    AsyncTask addTask;
    MyProgress progressDialog;

    private void startLoad() {
        if (loadTask == null) {
            loadTask = createLoadTask();
        }
    }

    private void showProgress() {
        progressDialog = new MyProgress(this,new AddFriendCancelListener(this));
        progressDialog.showDialog("处理中");
    }

    /**
     * 加好友
     */
    public void onAddClick(View view) {
        // A tap while an add is running is ignored before a second dialog could be shown.
        if (addTask != null) {
            return;
        }
        showProgress();
        startAddTask();
    }

    private void startAddTask() {
        // Repeats the check made in onAddClick, so this method on its own also starts at most one
        // task.
        if (addTask == null) {
            addTask = createAddTask();
        }
    }

    /**
     * 创建添加好友任务
     */
    private AsyncTask createAddTask() {
        return new AddFriendTask(this).execute();
    }

    /**
     * 创建加载任务
     */
    private AsyncTask createLoadTask() {
        return new LoadFriendTask(this).execute();
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_add_friend_activity);
        titleBar = (TitleView) findViewById(R.id.title_bar);
        account = getIntent().getStringExtra("account");
        // The extra key is "fleg_id" exactly as written, and callers must use that key.
        flagId = getIntent().getStringExtra("fleg_id");
        titleBar.showLeftImageTitle("她(他)的名片", new CardClickListener(this));
        nickText = (TextView) findViewById(R.id.txt_nick);
        avatarView = (CircleImageView) findViewById(R.id.img);
        imageLoader = getImageLoader();
        startLoad();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onAddClick shows the dialog before it starts the task, so whenever addTask is set the
        // dialog exists and can be dismissed here.
        if (addTask != null) {
            addTask.cancel(true);
            addTask = null;
            progressDialog.dismiss();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    private TitleView titleBar;

    static class CardClickListener extends FinishClickListener {
        CardClickListener(AddFriendActivity activity) {
            super(activity);
        }
    }

    /**
     * 加载对方的名片：头像和昵称
     */
    static class LoadFriendTask extends AsyncTask<Void, Void, UserInfo> {
        private final AddFriendActivity activity;
        /**
         * Set on the background thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground returns.
         */
        private String error;

        LoadFriendTask(AddFriendActivity activity) {
            this.activity = activity;
        }

        @Override
        protected UserInfo doInBackground(Void... params) {
            try {
                return activity.getAppClient().getFriendCard(activity.account, activity.flagId);
            } catch (Exception e) {
                // Only the message is kept; the null return is what tells onPostExecute that the
                // load failed.
                error = e.getMessage();
                return null;
            }
        }

        @Override
        protected void onPostExecute(UserInfo card) {
            activity.loadTask = null;
            // Also taken when getFriendCard returns null without throwing, and error is then still
            // null.
            if (card == null) {
                activity.toastShortInfo(error);
                return;
            }
            activity.nickText.setText(card.getNickname());
            // The head URL is made absolute by the app client before loading, and the default head
            // drawable shows both while the image loads and when it fails.
            activity.imageLoader.get(activity.getAppClient().getHttpAbsoluteUrl(card.getHeadUrl()),
                    ImageLoader.getImageListener(activity.avatarView, R.drawable.icon_head_default,
                            R.drawable.icon_head_default));
        }
    }

    /**
     * 添加为关心的人，成功后回到列表
     */
    static class AddFriendTask extends AsyncTask<Void, Void, String> {
        private final AddFriendActivity activity;

        AddFriendTask(AddFriendActivity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                activity.getAppClient().addFriend(activity.account, activity.flagId);
                return null;
            } catch (Exception e) {
                // Some exceptions have no message, so toString keeps the toast text non-null; a
                // null return means the add succeeded.
                return e.getMessage() != null ? e.getMessage() : e.toString();
            }
        }

        @Override
        protected void onPostExecute(String error) {
            activity.addTask = null;
            // onAddClick showed this dialog before the task started.
            activity.progressDialog.dismiss();
            if (error != null) {
                activity.toastShortInfo(error);
            } else {
                activity.toastShortInfo("添加成功");
                // The intent is empty, so the caller learns only that the add succeeded.
                activity.setResult(RESULT_OK, new Intent());
                activity.finish();
            }
        }
    }

    static class AddFriendCancelListener implements DialogInterface.OnCancelListener {
        private final AddFriendActivity activity;

        AddFriendCancelListener(AddFriendActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // cancel(true) interrupts the request. onPostExecute then will not run, so addTask is
            // cleared here to let another tap start a new add.
            if (activity.addTask != null) {
                activity.addTask.cancel(true);
                activity.addTask = null;
            }
        }
    }
}
