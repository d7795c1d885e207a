/*
 * Runs the second step of a phone-based password reset. The screen takes the phone number from its
 * launching intent and starts a 60-second countdown that keeps the resend button disabled. It
 * checks the SMS code, the new password and its confirmation before it calls the app client.
 * Resend and reset each run in a background task kept in a field; the field stays set while the
 * task is pending, so extra taps start nothing new. Both tasks share one progress dialog field,
 * and each task dismisses it when it completes. A successful reset logs in with the new password,
 * reads the user info, hands both to the application, returns RESULT_OK and closes.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvidex.appclient.ErrorCode;
import com.welvidex.appclient.app.UserInfo;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

import java.io.File;
import java.util.regex.Pattern;

/**
 * 重置密码
 */
public class ResetPasswordCheckCodeActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    private Button btnResend;
    private Button btnRet;
    private EditText phoneIcode;
    private EditText password;
    private EditText confirmPassword;
    private TextView textView;
    private String deviceId;
    private String phoneNum;
    /**
     * Started in onCreate and again after a resend that succeeds or reports CODE_SENT; the resend
     * button stays disabled while it runs.
     */
    private TimeCount time;
    /**
     * Shared by both tasks, so a finishing task dismisses whichever dialog was created last.
     */
    private ProgressDialog resetProgressDialog;
    /**
     * Non-null only while a resend request is pending; onClick ignores taps while it is set, and
     * onPostExecute or a dialog cancel clears it.
     */
    private AsyncTask<Void, Void, Void> sendAsyncTask;
    /**
     * Non-null only while a reset request is pending; resetPassword starts a new request only when
     * it is null.
     */
    private AsyncTask<Void, Void, Void> resetAsyncTask;
    /**
     * Set by resetPassword before the validators run; judegeConfirmPassword compares the
     * confirmation against this field.
     */
    private String spassword;
    private String sconfirmPassword;
    private String checkcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityActionBar("重置密码");
        setContentView(R.layout.reset_password_check_code_activity);
        phoneNum = getIntent().getStringExtra("phoneNum");
        deviceId = getLoginInfo().getDeviceId();
        btnRet = (Button) findViewById(R.id.btnRet);
        phoneIcode = (EditText) findViewById(R.id.phoneIcode);
        password = (EditText) findViewById(R.id.password);
        confirmPassword = (EditText) findViewById(R.id.confirmPassword);

        textView = (TextView) findViewById(R.id.textview);
        btnResend = (Button) findViewById(R.id.resend);

        textView.setVisibility(View.VISIBLE);
        btnResend.setOnClickListener(this);
        btnRet.setOnClickListener(this);
        confirmPassword.setOnEditorActionListener(this);
        // 60000 ms in total with 1000 ms ticks; onTick shows the whole seconds left, and onFinish
        // re-enables the button.
        time = new TimeCount(60000, 1000);
        textView.setText("请输入" + phoneNum + "收到的短信验证码");
        // Resend starts disabled and becomes clickable only in TimeCount.onFinish.
        btnResend.setEnabled(false);
        time.start();
    }

    /**
     * 标题栏事件处理
     *
     * @param item 标题栏选中项
     * @return 处理成功/失败
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // The action-bar home button closes the screen, and every other item goes to the base
        // class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        boolean ret = false;
        // Only editor action id 6 from the confirm field submits the form. Returning true marks
        // the action as consumed; any other id is left to default handling.
        if (6 == id) {
            resetPassword();
            ret = true;
        }
        return ret;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.resend) {
            // While a request is pending the field stays set, so taps in that time do nothing.
            if (sendAsyncTask == null) {
                dealSencodeProgressDialog();
                sendAsyncTask = sendCheckCodeAsync(phoneNum);
            }
        } else if (view.getId() == R.id.btnReturn) {
            finish();
        } else if (view.getId() == R.id.btnRet) {
            resetPassword();
        }
    }

    /**
     * Checks the code, then the password, then the confirmation, and stops at the first failure by
     * focusing that field. The validators put the error text on the field themselves. The request
     * starts only if every check passes and no reset is pending.
     */
    private void resetPassword() {
        checkcode = phoneIcode.getText().toString().trim();
        spassword = password.getText().toString().trim();
        sconfirmPassword = confirmPassword.getText().toString().trim();
        if (!judgePhonecode(checkcode)) {
            phoneIcode.requestFocus();
        } else if (!judegePassword(spassword)) {
            phoneIcode.clearFocus();
            password.requestFocus();
        } else if (!judegeConfirmPassword(sconfirmPassword)) {
            password.clearFocus();
            confirmPassword.requestFocus();
        } else if (resetAsyncTask == null) {
            dealregprogressDialog();
            // The returned task is already executing, and keeping it marks a reset as in flight.
            resetAsyncTask = resetAsyncTask(phoneNum, checkcode, spassword);
        }
    }

    /**
     * 发送验证码
     */
    private AsyncTask<Void, Void, Void> sendCheckCodeAsync(final String phonenumber) {
        // Any exception from the client call is stored and handled on the UI thread in
        // onPostExecute.
        return new AsyncTask<Void, Void, Void>() {
            Exception e;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    getAppClient().sendCheckCode(phonenumber, 2);
                } catch (Exception ex) {
                    e = ex;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Cleared first, so the button can start a new request afterwards.
                sendAsyncTask = null;
                resetProgressDialog.dismiss();
                // An error whose message equals the CODE_SENT text is handled like success: the
                // countdown restarts and resend stays disabled.
                if (e == null || ErrorCode.toString(ErrorCode.CODE_SENT).equals(e.getMessage())) {
                    btnResend.setEnabled(false);
                    time.start();
                } else {
                    // On the CODE_LIMIT message the user sees it and resend is disabled with no
                    // countdown, so nothing here enables it again. Any other error only shows its
                    // message and leaves the button unchanged.
                    if (ErrorCode.toString(ErrorCode.CODE_LIMIT).equals(e.getMessage())) {
                        toastShortInfo(e.getMessage());
                        btnResend.setEnabled(false);
                    } else {
                        toastShortInfo(e.getMessage());
                    }
                }
            }
        }.execute();
    }

    /**
     * 密码重置
     */
    private AsyncTask resetAsyncTask(final String phonenum, final String checkcode, final String spassword) {
        // The three client calls run in order and stop at the first exception, so login and the
        // user-info read run only after the reset call returns. loginId stays null if the reset or
        // the login throws.
        return new AsyncTask<Void, String, String>() {
            private Exception e;
            private UserInfo userInfo;

            @Override
            protected String doInBackground(Void... voids) {
                String loginId = null;
                try {
                    getAppClient().resetPassword(phonenum, checkcode, spassword); //重置密码
                    loginId = getAppClient().userLogin(phonenum, spassword, "2.2.9.0603");//重置成功直接登录
                    userInfo = getAppClient().readUserInfo();
                } catch (Exception ex) {
                    e = ex;
                }
                return loginId;
            }

            @Override
            protected void onPostExecute(String s) {
                resetAsyncTask = null;
                resetProgressDialog.dismiss();
                // On success, the login id from doInBackground, the user info and the phone number
                // go to onLogin before the screen sets RESULT_OK and finishes.
                if (e == null) {
                    getGopharApplication().onLogin(s, true, userInfo, phonenum);
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    toastShortInfo(e.getMessage());
                }
            }
        }.execute();
    }

    /**
     * Drives the resend button label. Each tick shows the remaining whole seconds; at the end the
     * label switches to the retry text and the button is enabled.
     */
    class TimeCount extends CountDownTimer {
        /**
         * @param millisInFuture    总计时时长
         * @param countDownInterval 时间间隔(多久执行一次onTick)
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btnResend.setText("重试发送");
            btnResend.setEnabled(true);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 45800 ms remaining shows 45.
            btnResend.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    /**
     * 验证码是否正确
     */
    public Boolean judgePhonecode(String phonecode) {
        // Rules run from general to specific, and only the first failing rule sets its message:
        // empty, then length not 6, then not all digits. For example, "12a456" passes the length
        // check but fails the digit pattern.
        boolean jpcode = true;
        if (TextUtils.isEmpty(phonecode)) {
            // Html.fromHtml turns the font tag into a white-coloured error text.
            CharSequence text = Html.fromHtml("<font color='white'>验证码不能为空</font>");
            phoneIcode.setError(text);
            jpcode = false;
        } else if (phonecode.length() != 6) {
            CharSequence text = Html.fromHtml("<font color='white'>请输入6位验证码</font>");
            phoneIcode.setError(text);
            jpcode = false;
        } else if (!phonecode.matches("[0-9]{6}")) {
            CharSequence text = Html.fromHtml("<font color='white'>请输入6位数字验证码</font>");
            phoneIcode.setError(text);
            jpcode = false;
        }
        return jpcode;
    }

    /**
     * 密码是否符合要求
     */
    public Boolean judegePassword(String password) {
        Boolean jpswd = true;
        // Compiled on every call; it accepts one or more ASCII letters or digits only.
        Pattern p = Pattern.compile("^[A-Za-z0-9]+$");
        if (TextUtils.isEmpty(password)) {
            CharSequence text = Html.fromHtml("<font color='white'>密码不能为空</font>");
            this.password.setError(text);
            jpswd = false;
        } else if (password.length() < 6 || password.length() > 10) {
            CharSequence text = Html.fromHtml("<font color='white'>密码长度为6~10位</font>");
            this.password.setError(text);
            jpswd = false;
        } else if (!p.matcher(password).matches()) {
            CharSequence text = Html.fromHtml("<font color='white'>密码只能是数字和字母</font>");
            this.password.setError(text);
            jpswd = false;
        }
        return jpswd;
    }

    /**
     * 确定密码是否正确
     */
    private boolean judegeConfirmPassword(String confirmPassword) {
        // Starts false; only the matching branch sets it to true.
        boolean jpCpswd = false;
        if (TextUtils.isEmpty(confirmPassword)) {
            CharSequence text = Html.fromHtml("<font color='white'>请再次输入密码</font>");
            this.confirmPassword.setError(text);
        } else if (!confirmPassword.equals(spassword)) {
            CharSequence text = Html.fromHtml("<font color='white'>两次密码输入不正确，请重新输入</font>");
            this.confirmPassword.setError(text);
            // On a mismatch both password boxes are emptied, so the user must retype both.
            this.password.setText("");
            this.confirmPassword.setText("");
        } else {
            jpCpswd = true;
        }
        return jpCpswd;
    }

    /**
     * Shows a reset dialog that can be cancelled. Cancelling it cancels the pending reset task and
     * nulls both fields, so another reset can start.
     */
    private void dealregprogressDialog() {
        resetProgressDialog = new ProgressDialog(this);
        resetProgressDialog.setTitle("密码重置中...");
        resetProgressDialog.setMessage("重置密码中，请稍后");
        resetProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (resetAsyncTask != null) {
                    resetAsyncTask.cancel(true);
                    resetAsyncTask = null;
                }
                resetProgressDialog = null;
            }
        });
        // The back key cancels the dialog, but a touch outside does not.
        resetProgressDialog.setCancelable(true);
        resetProgressDialog.setCanceledOnTouchOutside(false);
        resetProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        resetProgressDialog.show();
    }

    /**
     * Same dialog setup for a resend request. Cancelling it cancels the send task and nulls the
     * field, so the resend button can start a new request.
     */
    private void dealSencodeProgressDialog() {
        resetProgressDialog = new ProgressDialog(this);
        resetProgressDialog.setTitle("获取验证码...");
        resetProgressDialog.setMessage("获取验证码中，请稍后");
        resetProgressDialog.setCanceledOnTouchOutside(false);
        resetProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                sendAsyncTask.cancel(true);
                sendAsyncTask = null;
                resetProgressDialog = null;
            }
        });
        resetProgressDialog.setCancelable(true);
        resetProgressDialog.setCanceledOnTouchOutside(false);
        resetProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        resetProgressDialog.show();
    }
    private void initQRCodeImage()
    {
        // The name "userInfo.png" is appended straight onto the text of the external files
        // directory; the file at that path is deleted if it exists.
        String testPath = getExternalFilesDir(null)+"userInfo.png";
        File f = new File(testPath);
        if(f.exists())
        {
            f.delete();
        }
    }
}
