/*
 * Lists the user's allergies of one type, chosen by the "type" extra, with a footer row for adding
 * and a confirm dialog for deleting. LoadAllergiesTask fills the adapter, and DeleteAllergyTask
 * removes an item and reloads. A change sets RESULT_OK for this screen's caller, whether it comes
 * from a delete or from an activity result with request code 1023 and RESULT_OK. onDestroy cancels
 * both tasks.
 */
package com.welvidex.guiyiyun.ui.health;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.CommonDialog;
import com.welvidex.guiyiyun.ui.common.CommonDialogBuilder;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.widget.LoadView;

/**
 * 过敏详情
 */
public class AllergyDetailActivity extends BaseActivity {
    /**
     * The "type" extra, 0 when missing, reused for every reload.
     */
    int type;
    AsyncTask loadTask, deleteTask;
    AllergyAdapter adapter;
    LoadView loadView;

    private AsyncTask loadAllergies(int type) {
        return new LoadAllergiesTask(this,type).execute();
    }

    private void setTitleForType(TitleView titleBar, int type) {
        String title = null;
        // Types 1 to 3 pick food, contact or drug; any other value leaves the title null.
        switch (type) {
            case 1:
                title = "食物过敏";
                break;
            case 2:
                title = "接触过敏";
                break;
            case 3:
                title = "药物过敏";
                break;
        }
        titleBar.showLeftImageTitle(title, new TypeTitleListener(this));
    }

    public AsyncTask deleteAllergy(long id) {
        return new DeleteAllergyTask(this,id).execute();
    }

    /**
     * Only shows the question; the id is handed to ConfirmClickListener for the positive button.
     */
    public void confirmDelete(final long id) {
        CommonDialogBuilder dialogBuilder = new CommonDialogBuilder(this);
        dialogBuilder.setMessage("删除该条数据?");
        dialogBuilder.setMessageGravity(Gravity.CENTER);
        dialogBuilder.setPositiveButton("确定", new ConfirmClickListener(this,id));
        dialogBuilder.setNegativeButton("取消", new CancelClickListener(this));
        final CommonDialog dialog = dialogBuilder.create();
        // Back cancels the dialog, but a touch outside it does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1023 && resultCode == RESULT_OK) {
            // A running load is cancelled and replaced so the list shows the changed data.
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
            loadTask = loadAllergies(type);
            // Passes the change on to this screen's caller.
            setResult(RESULT_OK);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_allergy_detail_activity);
        type = getIntent().getIntExtra("type", 0);
        titleBar = (TitleView) findViewById(R.id.title_bar);
        setTitleForType(titleBar,type);
        loadView = (LoadView) findViewById(R.id.loadView);
        loadView.setVisibility(View.GONE);
        loadView.addOnBtnClickListener(new LoadRetryListener(this));
        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new AllergyAdapter(this);
        // Inflated with no parent and attached by addFooterView, which older Android versions
        // require before setAdapter.
        View footView = getLayoutInflater().inflate(R.layout.health_medical_history_foot_layout, null);
        ((LinearLayout) footView.findViewById(R.id.addLL)).setOnClickListener(new AddAllergyClickListener(this));
        listView.addFooterView(footView);
        listView.setAdapter(adapter);
        // Starts the first load; the check keeps the rule that loadTask holds at most one task.
        if (loadTask == null) {
            loadTask = loadAllergies(type);
        }

    }

    @Override
    protected void onDestroy() {
        // Both tasks are cancelled before super.onDestroy runs.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (deleteTask != null) {
            deleteTask.cancel(true);
            deleteTask = null;
        }
        super.onDestroy();
    }

    private TitleView titleBar;

    /**
     * Deletes an allergy, then loads the list again and tells the caller that the allergies
     * changed.
     */
    static class DeleteAllergyTask extends AsyncTask<Void, Void, Void> {
        private final AllergyDetailActivity activity;
        private final long id;
        /**
         * Caught on the background thread and read in onPostExecute; null means the delete
         * succeeded.
         */
        private Exception e;

        DeleteAllergyTask(AllergyDetailActivity activity, long id) {
            this.activity = activity;
            this.id = id;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                activity.getAppClient().deleteAllergy(id);
            } catch (Exception e) {
                this.e = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            activity.deleteTask = null;
            // On success the caller is told, and any running load is cancelled before a fresh one
            // starts, so an older result cannot arrive last.
            if (e == null) {
                activity.setResult(RESULT_OK);
                if (activity.loadTask != null) {
                    activity.loadTask.cancel(true);
                }
                activity.loadTask = activity.loadAllergies(activity.type);
            } else {
                activity.toastShortInfo(e.getMessage());
            }
        }
    }
}
