/*
 * Birthday step of the profile-completion flow. The user picks a date, and Next saves the birthday
 * string in a background task. Date-change and title-bar actions are handled by separate listener
 * classes built with this activity. Next starts disabled and birthday starts empty. saveTask
 * guards against a second concurrent save and is cancelled in onDestroy. A successful result from
 * the next step (request 222) closes this screen with RESULT_OK.
 */
package com.welvidex.guiyiyun.ui.myextra;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;

import com.welvidex.appclient.app.UserInfo;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.CommonDialog;
import com.welvidex.guiyiyun.ui.common.CommonDialogBuilder;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.widget.ProgressDialog.MyProgress;

public class BirthActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Non-null while a save is tracked; saveBirth starts nothing while it is set.
     */
    AsyncTask saveTask;
    MyProgress progressDialog;
    UserInfo userInfo;
    String birthday = "";
    Button nextButton;
    private DatePicker datePicker;
    private TitleView titleBar;

    private AsyncTask startSaveTask(String birthday) {
        return new BirthSaveTask(this, birthday).execute();
    }

    /**
     * Offers stopping or continuing the flow, and a touch outside dismisses the dialog without
     * choosing.
     */
    final void showIncompleteInfoDialog() {
        CommonDialogBuilder builder = new CommonDialogBuilder(this);
        builder.setMessage("是否结束信息完善");
        builder.setMessageGravity(17);
        builder.setNegativeButton("不再提醒", new BirthStopRemindListener(this));
        builder.setPositiveButton("继续填写", new BirthContinueListener(this));
        CommonDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Taps during a running save are ignored; the progress dialog is created before the task so
     * its cancel listener can reach it.
     */
    private void saveBirth(String birth) {
        if (saveTask == null) {
            progressDialog = new MyProgress(this, new BirthProgressCancelListener(this));
            progressDialog.showDialog("保存中");
            saveTask = startSaveTask(birth);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from request 222 closes this step, and it passes RESULT_OK back
        // so the caller can close too; any other result leaves the user here.
        if (requestCode == 222 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNext:
                saveBirth(birthday);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_extra_birth_activity);
        ImageView img_sex = (ImageView) findViewById(R.id.imgSex);
        ImageView img_birth = (ImageView) findViewById(R.id.imgBir);
        datePicker = (DatePicker) findViewById(R.id.dataPicker);
        titleBar = (TitleView) findViewById(R.id.title_bar);
        nextButton = (Button) findViewById(R.id.btnNext);
        titleBar.showLeftTextRightText("完善资料", "跳过", new BirthBackListener(this), new BirthSkipListener(this));
        // DatePicker months are zero-based, so this preselects 1 January 1990.
        datePicker.updateDate(1990, 0, 1);
        // The listener is attached to the picker's embedded CalendarView, not to the DatePicker
        // itself.
        datePicker.getCalendarView().setOnDateChangeListener(new BirthDateChangeListener(this));
        nextButton.setOnClickListener(this);
        nextButton.setEnabled(false);
        // Highlights the step indicators for sex and birthday as reached.
        img_sex.setSelected(true);
        img_birth.setSelected(true);
        userInfo = getLoginInfo().getUserInfo();
    }

    @Override
    protected void onDestroy() {
        // The save is cancelled before super.onDestroy so no task outlives the screen.
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        super.onDestroy();
    }
}
