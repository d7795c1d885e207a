/*
 * Shows the user's feedback entries in a list with a loading view. A FeedbackLoadTask is started
 * in onCreate, and again when FeedbackActivity, opened by onEditClick, returns RESULT_OK. The
 * loadTask null check stops a new load from starting while one is recorded. feedbacks and adapter
 * back the list, and onDestroy cancels any recorded task.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.widget.LoadView;

import java.util.List;

public class FeedBackListActivity extends BaseActivity {

    AsyncTask loadTask;
    private TitleView titleView;
    private ListView listView;
    LoadView loadView;
    /**
     * 列表项
     */
    List feedbacks;
    FeedbackListAdapter adapter;
    View emptyView;

    final AsyncTask loadFeedbacks() {
        return new FeedbackLoadTask(this).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 12345 matches the request code used in onEditClick; an editor that returns without
        // RESULT_OK triggers no reload.
        if (requestCode == 12345 && resultCode == RESULT_OK) {
            if (loadTask == null) {
                loadTask = loadFeedbacks();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feed_back_list_activity_layout);

        titleView = (TitleView) findViewById(R.id.title_bar);
        titleView.showLeftImageTitle("意见反馈", new FeedbackTitleClickListener(this));

        listView = (ListView) findViewById(R.id.listView);
        emptyView = findViewById(R.id.emptyView);
        loadView = (LoadView) findViewById(R.id.loadView);

        adapter = new FeedbackListAdapter(this);
        listView.setAdapter(adapter);

        //加载按钮点击
        loadView.addOnBtnClickListener(new FeedbackLoadBtnClickListener(this));

        if (loadTask == null) {
            loadTask = loadFeedbacks();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * The public View parameter lets this method be bound as a click handler from the layout.
     */
    public void onEditClick(View button) {
        startActivityForResult(new Intent(this, FeedbackActivity.class), 12345);
    }
}
