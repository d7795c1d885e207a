package com.welvidex.guiyiyun.ui.health;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.common.BitmapCacheUtil;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.CircleImageView;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.widget.ProgressDialog.MyProgress;

/**
 * 加好友
 */
public class AddFriendActivity extends BaseActivity implements DialogInterface.OnCancelListener {
    TextView nickText;
    CircleImageView avatarView;
    ImageLoader imageLoader;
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
        showProgress();
        startAddTask();
    }

    private void startAddTask() {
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
        // The extra key is spelled "fleg_id" and must match what the caller puts.
        flagId = getIntent().getStringExtra("fleg_id");
        titleBar.showLeftImageTitle("她(他)的名片", new CardClickListener(this));
        nickText = (TextView) findViewById(R.id.txt_nick);
        avatarView = (CircleImageView) findViewById(R.id.img);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(requestQueue,new BitmapCacheUtil());
        startLoad();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both tasks are cancelled so neither reports back to a destroyed activity.
        if (addTask != null) {
            addTask.cancel(true);
            addTask = null;
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    private TitleView titleBar;
}
