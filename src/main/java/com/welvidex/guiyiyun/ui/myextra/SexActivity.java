/*
 * First step of the profile-completion flow. Tapping man or woman sets sex to "M" or "W", moves
 * the selection between the two buttons and enables Next. Next saves that code in a background
 * task guarded by saveTask, which onDestroy cancels. The title bar offers only skip, and the back
 * key is consumed, so this step cannot be left backward. A successful result for request 111
 * closes this screen with RESULT_OK.
 */
package com.welvidex.guiyiyun.ui.myextra;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.welvidex.appclient.app.UserInfo;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.CommonDialog;
import com.welvidex.guiyiyun.ui.common.CommonDialogBuilder;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.widget.ProgressDialog.MyProgress;

public class SexActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Non-null while a save is tracked; saveSex ignores calls while it is set.
     */
    AsyncTask saveTask;
    MyProgress progressDialog;
    UserInfo userInfo;
    private ImageButton manButton;
    private ImageButton womanButton;
    private TitleView titleBar;
    private Button nextButton;
    /**
     * Starts empty; Next stays disabled until a gender button sets this, so Next can never save
     * the empty value.
     */
    private String sex = "";

    private AsyncTask startSaveTask(String gender) {
        return new SexSaveTask(this, gender).execute();
    }

    /**
     * Offers stopping or continuing the flow; a touch outside dismisses it without a choice.
     */
    final void showIncompleteInfoDialog() {
        CommonDialogBuilder builder = new CommonDialogBuilder(this);
        builder.setMessage("是否结束信息完善");
        builder.setMessageGravity(17);
        builder.setNegativeButton("不再提醒", new SexStopRemindListener(this));
        builder.setPositiveButton("继续填写", new SexContinueListener(this));
        CommonDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Ignores taps during a running save; the progress dialog is created before the task so its
     * cancel listener is in place.
     */
    private void saveSex(String sex) {
        if (saveTask == null) {
            progressDialog = new MyProgress(this, new SexProgressCancelListener(this));
            progressDialog.showDialog("保存中");
            saveTask = startSaveTask(sex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from request 111 finishes this step, passing RESULT_OK up so
        // the caller can close too.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNext:
                saveSex(sex);
                break;
            case R.id.btnMan:
                // Selecting one button always clears the other, so exactly one gender appears
                // chosen.
                manButton.setSelected(true);
                womanButton.setSelected(false);
                nextButton.setEnabled(true);
                sex = "M";
                break;
            case R.id.btnWoman:
                manButton.setSelected(false);
                womanButton.setSelected(true);
                nextButton.setEnabled(true);
                sex = "W";
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myextra_sex_activity);
        ImageView imgSex = (ImageView) findViewById(R.id.imgSex);
        manButton = (ImageButton) findViewById(R.id.btnMan);
        womanButton = (ImageButton) findViewById(R.id.btnWoman);
        titleBar = (TitleView) findViewById(R.id.title_bar);
        nextButton = (Button) findViewById(R.id.btnNext);
        // This title-bar variant has no back action, only skip.
        titleBar.showNoBackRightText("完善资料", "跳过", new SexSkipListener(this));
        manButton.setOnClickListener(this);
        womanButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Disabled until a gender is tapped.
        nextButton.setEnabled(false);
        imgSex.setSelected(true);
        userInfo = getLoginInfo().getUserInfo();
    }

    @Override
    protected void onDestroy() {
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the activity does not finish; every other key
        // goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
