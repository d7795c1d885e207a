/*
 * Height step of the profile-completion flow. A ruler covering 50 to 300, preset to 175, writes
 * its value into a TextView. Next is handled by HeightNextClickListener, which receives that
 * TextView. saveHeight runs one background save at a time under the saveTask guard, which
 * onDestroy cancels. A successful result for request 333 closes this screen with RESULT_OK.
 */
package com.welvidex.guiyiyun.ui.myextra;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidex.appclient.app.UserInfo;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.CommonDialog;
import com.welvidex.guiyiyun.ui.common.CommonDialogBuilder;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.widget.ProgressDialog.MyProgress;
import com.welvidex.widget.Ruler.CustomRulerView;

public class HeightActivity extends BaseActivity {
    /**
     * Non-null while a save is tracked; saveHeight ignores calls while it is set.
     */
    AsyncTask saveTask;
    MyProgress progressDialog;
    UserInfo userInfo;
    private TitleView titleBar;
    private CustomRulerView heightRuler;
    private String height = "";

    private AsyncTask startSaveTask(String height) {
        return new HeightSaveTask(this, height).execute();
    }

    /**
     * Offers stopping or continuing the flow; a touch outside dismisses it without a choice.
     */
    final void showIncompleteInfoDialog() {
        CommonDialogBuilder builder = new CommonDialogBuilder(this);
        builder.setMessage("是否结束信息完善");
        builder.setMessageGravity(17);
        builder.setNegativeButton("不再提醒", new HeightStopRemindListener(this));
        builder.setPositiveButton("继续填写", new HeightContinueListener(this));
        CommonDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Package-visible, and does nothing while a save is tracked; the progress dialog is created
     * first so its cancel listener exists when the task starts.
     */
    final void saveHeight(String height) {
        if (saveTask == null) {
            progressDialog = new MyProgress(this, new HeightProgressCancelListener(this));
            progressDialog.showDialog("保存中");
            saveTask = startSaveTask(height);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from request 333 finishes this step, and it reports RESULT_OK
        // so the caller can close too.
        if (requestCode == 333 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_extra_height_activity);
        ImageView imgSex = (ImageView) findViewById(R.id.imgSex);
        ImageView imgBi = (ImageView) findViewById(R.id.imgBir);
        ImageView imgHei = (ImageView) findViewById(R.id.imgHeight);
        titleBar = (TitleView) findViewById(R.id.title_bar);
        heightRuler = (CustomRulerView) findViewById(R.id.custom_view);
        titleBar.showLeftTextRightText("完善资料", "跳过", new HeightBackListener(this), new HeightSkipListener(this));
        final TextView view = (TextView) findViewById(R.id.textView1);
        final TextView hintView = (TextView) findViewById(R.id.textView2);
        // The TextView is attached before the range and start value are set.
        heightRuler.addTextView(view);
        // The range is 50 to 300, and the preset 175 lies inside it.
        heightRuler.setMaxValue(300);
        heightRuler.setMinValue(50);
        heightRuler.setInitialValue(175);
        // Marks the sex, birthday and height step indicators as reached.
        imgSex.setSelected(true);
        imgBi.setSelected(true);
        imgHei.setSelected(true);
        final Button next = (Button) findViewById(R.id.btnNext);
        next.setOnClickListener(new HeightNextClickListener(this, view));
        // Next is enabled from the start, unlike the sex and birthday steps.
        next.setEnabled(true);
        userInfo = getLoginInfo().getUserInfo();
    }

    @Override
    protected void onDestroy() {
        // The save is cancelled before super.onDestroy.
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        super.onDestroy();
    }
}
