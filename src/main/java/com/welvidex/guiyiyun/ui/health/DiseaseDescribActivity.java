/*
 * Edits the free-text symptom description of the CaseDetail passed in the "detail" extra. onCreate
 * fills the text box from the case. The title's save button then runs checkInput, shows a progress
 * dialog and starts SaveDescribTask with the case id and the trimmed text. describText and
 * submitTask are shared between the activity and its save listener. submitTask stays non-null
 * while a submit is held, so repeated taps start no second task, and onDestroy cancels it.
 */
package com.welvidex.guiyiyun.ui.health;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welvidex.data.model.CaseDetail;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.OnRightClickListener;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.widget.ProgressDialog.MyProgress;

public class DiseaseDescribActivity extends BaseActivity {

    CaseDetail detail;

    private EditText editDescrib;
    private TitleView titleBar;
    AsyncTask submitTask;
    String describText;

    MyProgress progress;

    private void fillDescrib() {
        editDescrib.setText(detail.getProsecution());

    }


    /**
     * Starts a submit only when submitTask is empty; a call while one is held is ignored.
     */
    private void startSubmit(long custID, String describText) {
        if (submitTask == null) {
            submitTask = submitDescrib(custID, describText);
        }
    }

    private AsyncTask submitDescrib(long custID, String describText) {
        return new SaveDescribTask(this,custID,describText).execute();
    }

    final boolean checkInput() {
        // Trims the input and writes it back, so the box shows exactly the text that will be sent,
        // and keeps it in describText for the save listener.
        describText = editDescrib.getText().toString().trim();
        editDescrib.setText(describText);
        if (TextUtils.isEmpty(describText)) {
            toastShortInfo("请输入症状描述");
        } else if (describText.length() < 0 || describText.length() > 300) {
            toastShortInfo("请输入正确的症状描述(300字内)");
        } else {
            return true;
        }

        return false;
    }

    final void showProgress() {
        progress = new MyProgress(this, new DescribProgressCancelListener(this));
        progress.showDialog("请稍候");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_disease_discribe_activity);
        titleBar = (TitleView) findViewById(R.id.title_bar);
        editDescrib = (EditText) findViewById(R.id.edit_describ);

        detail = (CaseDetail) getIntent().getSerializableExtra("detail");
        titleBar.showDoubleImageTitle("病情自述", R.drawable.icon_save, new BackDescribClickListener(this), new SaveDescribClickListener(this));

        editDescrib.requestFocus();
        // Without a case there is nothing to edit, so the screen closes at once.
        if (detail == null) {
            finish();
        } else {
            fillDescrib();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (submitTask != null) {
            submitTask.cancel(true);
            submitTask = null;
        }
    }

    /**
     * The title's save button checks the description and saves it.
     */
    static class SaveDescribClickListener implements OnRightClickListener {
        private final DiseaseDescribActivity activity;

        SaveDescribClickListener(DiseaseDescribActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRightClick(View view) {
            // checkInput must run first, because it sets activity.describText, which startSubmit
            // then reads.
            if (activity.checkInput()) {
                activity.showProgress();
                activity.startSubmit(activity.detail.getId(), activity.describText);
            }
        }
    }
}
