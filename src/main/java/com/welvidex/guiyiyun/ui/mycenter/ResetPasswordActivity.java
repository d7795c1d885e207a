/*
 * Asks for a phone number, checks its format, then confirms on a background thread that the
 * account exists and sends a reset code. It then opens ResetPasswordCheckCodeActivity for a result
 * with request code 7777. When that screen returns RESULT_OK, this one finishes with RESULT_OK as
 * well. A static map of send times, shared by every instance for the life of the process, skips a
 * new code when the same number got one within the last 60 seconds.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welvidex.appclient.AppClient;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

import java.util.Calendar;
import java.util.HashMap;

public class ResetPasswordActivity extends BaseActivity {

    static final int CONTAINER_ID = R.id.container;
    private EditText editPhoneNum;
    private ProgressDialog dlgCheck;
    private AsyncTask checkUserAccountTask;
    /**
     * Maps each phone number to the time in milliseconds when its last code was sent successfully.
     * Because the map is static, the 60-second limit still applies after this screen is closed and
     * reopened.
     */
    private static HashMap<String, Long> sendCodeMap = new HashMap<>();

    /**
     * Allows a send when the number has no entry, when the clock reads earlier than the stored
     * time, or when more than 60000 ms have passed. For a send stored at 1,000,000, a check at
     * 1,050,000 gives 50,000 and returns false, while a check at 1,060,001 returns true.
     */
    private static boolean canSendCode(String phone) {
        Long t = sendCodeMap.get(phone);
        Long n = Calendar.getInstance().getTimeInMillis();
        return t == null || n < t || n - t > 60 * 1000;
    }

    /**
     * Runs only after sendCheckCode returns, so a failed send records nothing.
     */
    private static void addSendCode(String phone) {
        sendCodeMap.put(phone, Calendar.getInstance().getTimeInMillis());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Returns right after super.onCreate when not initialized, so no layout or listeners are
        // set up.
        if (!isInitialized()) {
            super.onCreate(savedInstanceState);
            return;
        }
        super.onCreate(savedInstanceState);

        getActivityActionBar("重置密码");

        setContentView(R.layout.mycenter_reset_password_activity);

        Button btnNext = (Button) findViewById(R.id.btnResetNextStep);
        editPhoneNum = (EditText) findViewById(R.id.editPhoneNum);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNum = getTextPhoneNum();
                // A null number means format validation failed and has already shown an error. A
                // pending task blocks repeated taps.
                if (phoneNum != null && checkUserAccountTask == null) {
                    dlgCheckProgressDialog();
                    checkUserAccountTask = checkUserAccountAsyncTask(phoneNum);
                }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 7777 matches the request code in gotoResetCheckCode. Any result other than RESULT_OK
        // leaves this screen open.
        if (requestCode == 7777) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    private void gotoResetCheckCode(String phoneNumber) {
        Intent intent = new Intent();
        intent.setClass(this, ResetPasswordCheckCodeActivity.class);
        intent.putExtra("phoneNum", phoneNumber);
        startActivityForResult(intent, 7777);
    }
    @Override
    protected void onDestroy() {
        // Cancels a pending check and dismisses its dialog so neither outlives the activity.
        if (checkUserAccountTask != null) {
            checkUserAccountTask.cancel(true);
            checkUserAccountTask = null;
        }
        if (dlgCheck != null && dlgCheck.isShowing()) {
            dlgCheck.dismiss();
        }
        super.onDestroy();
    }

    private AsyncTask checkUserAccountAsyncTask(final String phoneNum) {
        return new AsyncTask<Void, Void, Void>() {
            Exception e;

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    if (getAppClient().checkUserAccount(phoneNum) == AppClient.ACCOUNT_STATUS_EXIST) {
                        // When the last code is too recent, no new code is sent and no error is
                        // raised, so the user still moves on to enter the earlier code.
                        if (canSendCode(phoneNum)) {
                            getAppClient().sendCheckCode(phoneNum, 2);
                            addSendCode(phoneNum);
                        }
                    } else {
                        // The message of this exception is what onPostExecute shows in the toast.
                        throw new Exception("该手机号码未注册");
                    }
                } catch (Exception ex) {
                    this.e = ex;
                }
                return null;
            }

            @Override

            protected void onPostExecute(Void result) {
                checkUserAccountTask = null;
                dlgCheck.dismiss();
                if (e == null) {
                    gotoResetCheckCode(phoneNum);
                } else {
                    toastShortInfo(e.getMessage());
                }

            }
        }.execute();

    }

    public String getTextPhoneNum() {
        String phonenum = editPhoneNum.getText().toString().trim();
        // Matches 11 digits that start with 1 followed by a digit from 3 to 9. For example,
        // "13812345678" passes and "12812345678" fails on its second digit.
        String telRegex = "[1][3456789]\\d{9}";
        if (TextUtils.isEmpty(phonenum)) {
            setEditerror(editPhoneNum, getResources().getString(R.string.erroruserFormat1));
            return null;
        }
        if (!phonenum.matches(telRegex)) {
            setEditerror(editPhoneNum, getResources().getString(R.string.erroruserFormat2));
            return null;
        }
        return phonenum;
    }

    /**
     * Shows the message in white on the field and moves focus there.
     */
    private void setEditerror(EditText editText, String errorinfo) {
        CharSequence error = Html.fromHtml("<font color='white'>" + errorinfo + "</font>");
        editText.setError(error);
        editText.requestFocus();
    }


    private void dlgCheckProgressDialog() {
        dlgCheck = new ProgressDialog(this);
        dlgCheck.setTitle("验证中...");
        dlgCheck.setMessage("验证中，请稍后");
        dlgCheck.setCancelable(true);
        dlgCheck.setCanceledOnTouchOutside(false);
        // Cancelling with back cancels the check and clears the task field, so the next-step
        // button can start a new check.
        dlgCheck.setOnCancelListener(new DialogInterface.OnCancelListener() {//监听取消操作
            @Override
            public void onCancel(DialogInterface dialog) {
                if (checkUserAccountTask != null) {
                    checkUserAccountTask.cancel(true);
                    checkUserAccountTask = null;
                }
            }
        });
        dlgCheck.setProgressStyle(ProgressDialog.STYLE_SPINNER);//样式
        dlgCheck.show();
    }
}
