/*
 * Collects the SMS code and a new password for the phone number passed in the intent, then
 * registers, logs in and reads the user info in one background task before handing the result to
 * the application and finishing with RESULT_OK. While the screen is open, a Baidu location client
 * keeps updating the latitude and longitude fields, and whatever values they hold when the user
 * submits go with the registration (0, 0 when no valid fix arrived). A 60-second countdown keeps
 * the resend button disabled. A resend runs its own background task and restarts the countdown
 * when the code was sent. Both tasks share one progress-dialog field. Each task also has its own
 * field, which stays non-null while that task runs and blocks a second start.
 */
package com.welvidex.guiyiyun.ui.mycenter;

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
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.welvidex.appclient.ErrorCode;
import com.welvidex.appclient.app.UserInfo;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

import java.io.File;

/**
 * DESCRIPTION:手机号注册验证码界面
 * 实现了百度定位的接口，注册时提交用户所在地的经纬度
 */
public class RegistCheckCodeActivity extends BaseActivity implements View.OnClickListener,
        TextView.OnEditorActionListener, BDLocationListener {
    /**
     * Holds whichever progress dialog was created last, for either resending or registering; each
     * task's onPostExecute dismisses it.
     */
    private ProgressDialog regprogressDialog;

    /**
     * Non-null while a resend is in flight, so onClick ignores further taps. It is cleared in
     * onPostExecute or when the dialog is cancelled.
     */
    private AsyncTask<Void, Void, Void> sendAsyncTask;

    private Button btnResend;
    private String phoneNum;
    private Button btnReg;

    private EditText phoneIcode;
    private EditText password;
    private EditText checkPassword;
    private String deviceId;
    private String scheckPasswored;
    private String spassword;
    private String checkcode;
    /**
     * Non-null while registration runs, so a repeated tap or Done key cannot start a second
     * registration. It is cleared the same way as sendAsyncTask.
     */
    private AsyncTask<Void, Void, Void> regsiterAsyncTask;
    private TimeCount time;
    private TextView textView;

    private LocationClient locationClient;
    /**
     * Each location callback overwrites these two fields, and a value of 0 means no valid fix.
     * userReg copies them into the task when it submits, so a fix that arrives later is not sent.
     */
    private double latitude=0;
    private double longitude=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getActivityActionBar("用户注册");
        setContentView(R.layout.regist_check_code_activity);
        initLocationClient();
        phoneNum = getIntent().getStringExtra("phoneNum");
        deviceId = getLoginInfo().getDeviceId();
        btnReg = (Button) findViewById(R.id.btnReg);
        phoneIcode = (EditText) findViewById(R.id.phoneIcode);
        password = (EditText) findViewById(R.id.password);
        checkPassword = (EditText) findViewById(R.id.checkPassword);
        textView = (TextView) findViewById(R.id.textview);
        btnResend = (Button) findViewById(R.id.resend);
        textView.setVisibility(View.VISIBLE);
        textView.setText("请输入" + phoneNum + "收到的验证码");
        btnResend.setOnClickListener(this);
        btnReg.setOnClickListener(this);
        checkPassword.setOnEditorActionListener(this);
        // With 60000 ms total and 1000 ms ticks, onTick shows whole seconds left: 42300 ms
        // remaining gives 42300 / 1000 = 42, so the label reads "42秒".
        time = new TimeCount(60000, 1000);//总时长60秒，每秒计时一次
        // The button stays disabled until TimeCount.onFinish enables it again.
        btnResend.setEnabled(false);
        time.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // Unregistering before stopping means no further location callbacks reach this activity
        // once it is destroyed.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(this);
            locationClient.stop();
        }
        super.onDestroy();
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The Done key on the confirm-password field goes down the same path as the register
        // button, and consuming it keeps the keyboard's default action from also running.
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            userReg();
            return true;
        }
        return false;
    }
    /**
     * Turns on GPS, asks for bd09ll coordinates and sets a 5000 ms scan span, so onReceiveLocation
     * keeps firing about every 5 s until onDestroy stops the client. requestLocation after start
     * asks for the first fix at once.
     */
    private void initLocationClient() {
        locationClient = new LocationClient(this);
        LocationClientOption options = new LocationClientOption();
        options.setOpenGps(true);
        options.setAddrType("all");
        options.setCoorType("bd09ll");
        options.setPriority(2);
        options.setScanSpan(5000);
        options.setPoiNumber(10);
        options.setProdName("Gophar");
        options.disableCache(false);
        locationClient.setLocOption(options);
        locationClient.registerLocationListener(this);
        locationClient.start(); // 开启定位
        locationClient.requestLocation(); // 定位Request
    }
    @Override
    public void onReceiveLocation(BDLocation locationBD) {
        // A null result, an out-of-range value or the MIN_VALUE marker resets both coordinates to
        // 0, which also throws away any earlier good fix.
        if (locationBD == null) {
            latitude = 0.0;
            longitude = 0.0;
        } else {
            //超出经纬度范围或为无效值时置零
            if (locationBD.getLongitude() <= -180.0 || 180.0 <= locationBD.getLongitude() ||
                    locationBD.getLatitude() <= -90.0 || 90.0 <= locationBD.getLatitude()) {
                latitude = 0.0;
                longitude = 0.0;
            } else {
                // Double.MIN_VALUE lies inside the range checked above, so this marker for an
                // invalid coordinate needs its own test.
                if (locationBD.getLatitude() == Double.MIN_VALUE || locationBD.getLongitude() == Double.MIN_VALUE) {
                    latitude = 0.0;
                    longitude = 0.0;
                } else {
                    latitude = locationBD.getLatitude();
                    longitude = locationBD.getLongitude();
                }

            }
        }

    }
    @Override
    public void onReceivePoi(BDLocation poiLocation) {
        // nothing to do here
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.resend) {
            if (sendAsyncTask == null) {
                //获取验证码，重新发送验证码，重新计时
                dealSencodeProgressDialog();
                sendAsyncTask = sendCheckCodeAsync(phoneNum);
            }
        } else if (v.getId() == R.id.btnReg) {
            userReg();
        }

    }

    /**
     * The checks run in order: code, then password, then confirmation. The first one that fails
     * sets its error and moves focus, and the later checks do not run. A mismatch clears both
     * password fields so the user types them again. Only when every check passes and no
     * registration is pending does it show the dialog and start the task.
     */
    private void userReg() {
        checkcode = phoneIcode.getText().toString().trim();
        spassword = password.getText().toString().trim();
        scheckPasswored = checkPassword.getText().toString().trim();
        if (!judgePhonecode(checkcode)) {
            phoneIcode.requestFocus();
        } else if (!judegePassword(spassword)) {
            phoneIcode.clearFocus();
            password.requestFocus();
        } else if (!judegeCheckPassword(scheckPasswored)) {
            password.getText().clear();
            checkPassword.getText().clear();
            checkPassword.clearFocus();
            password.requestFocus();
        } else {
            if (regsiterAsyncTask == null) {
                dealregprogressDialog();
                regsiterAsyncTask = regsiterTask(deviceId, phoneNum, checkcode, spassword,longitude,latitude);
            }
        }
    }

    /**
     * Calls sendCheckCode with 1 as its second argument. Any exception is kept in e so that
     * onPostExecute can handle it on the UI thread.
     */
    private AsyncTask<Void, Void, Void> sendCheckCodeAsync(final String phonenumber) {
        return new AsyncTask<Void, Void, Void>() {
            Exception e;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    getAppClient().sendCheckCode(phonenumber, 1);
                } catch (Exception ex) {
                    this.e = ex;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                sendAsyncTask = null;
                regprogressDialog.dismiss();
                // A CODE_SENT error counts as success, so the button is disabled and the countdown
                // restarts. CODE_LIMIT shows the message and disables the button without
                // restarting the countdown. Any other error only shows the message and leaves the
                // button as it was.
                if (e == null || ErrorCode.toString(ErrorCode.CODE_SENT).equals(e.getMessage())) {
                    btnResend.setEnabled(false);
                    time.start();
                } else if (ErrorCode.toString(ErrorCode.CODE_LIMIT).equals(e.getMessage())) {
                    toastShortInfo(e.getMessage());
                    btnResend.setEnabled(false);

                } else {
                    toastShortInfo(e.getMessage());
                }
            }
        }.execute();
    }

    //注册请求
    private AsyncTask regsiterTask(final String deviceId, final String phonenum, final String checkcode,
                                   final String spassword,final double longitude,final double latitude) {
        // Registration, login and the user-info read run one after another on the background
        // thread. An exception at any step skips the remaining steps and is kept in e, so
        // onPostExecute treats only a full pass as success.
        return new AsyncTask<Void, String, String>() {
            Exception e;
            UserInfo userInfo;

            @Override
            protected String doInBackground(Void... params) {
                String loginId = null;
                try {
                    getAppClient().userReg(deviceId, phonenum, checkcode, spassword,longitude,latitude);
                    loginId = getAppClient().userLogin(phonenum, spassword, "2.2.9.0603");
                    userInfo = getAppClient().readUserInfo();
                } catch (Exception ex) {
                    this.e = ex;
                }
                return loginId;
            }

            @Override
            protected void onPostExecute(String loginId) {
                regsiterAsyncTask = null;
                regprogressDialog.dismiss();
                if (e == null) {
                    // Passes the login id, true, the user info and the phone number to the
                    // application before this screen returns RESULT_OK.
                    getGopharApplication().onLogin(loginId, true, userInfo, phonenum);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    //注册失败
                    toastShortInfo(e.getMessage());
                }
            }
        }.execute();
    }

    /**
     * Rejects an empty code, then any length other than 6, then any non-digit. For example,
     * "12a456" passes the length check but fails the [0-9]{6} pattern.
     */
    public Boolean judgePhonecode(String phonecode) {
        if (TextUtils.isEmpty(phonecode)) {
            CharSequence error = Html.fromHtml("<font color='white'>验证码不能为空</font>");
            phoneIcode.setError(error);
            return false;
        } else if (phonecode.length() != 6) {
            CharSequence error = Html.fromHtml("<font color='white'>请输入6位验证码</font>");
            phoneIcode.setError(error);
            return false;
        } else if (!phonecode.matches("[0-9]{6}")) {
            CharSequence error = Html.fromHtml("<font color='white'>请输入6位数字验证码</font>");
            phoneIcode.setError(error);
            return false;
        }
        return true;
    }

    public Boolean judegePassword(String spassword) {
        if (TextUtils.isEmpty(spassword)) {
            CharSequence error = Html.fromHtml("<font color='white'>密码不能为空</font>");
            password.setError(error);
            return false;
        } else if (spassword.length() < 6 || spassword.length() > 16) {
            CharSequence error = Html.fromHtml("<font color='white'>密码长度为6~16位</font>");
            password.setError(error);
            return false;
        } else {
            return true;
        }

    }

    public Boolean judegeCheckPassword(String scheckPasswored) {

        // Compares against the spassword field, which userReg sets just before this call, so the
        // call must come after that assignment. The error is shown on the password field.
        if (!scheckPasswored.equals(spassword)) {
            CharSequence error = Html.fromHtml("<font color='white'>两次密码输入不一致，请重新输入</font>");
            password.setError(error);
            return false;
        }
        return true;
    }


    /**
     * Pressing back cancels the dialog, which cancels the running registration and clears the task
     * field so that a new attempt can start. Touches outside the dialog do not cancel it.
     */
    private void dealregprogressDialog() {
        regprogressDialog = new ProgressDialog(this);
        regprogressDialog.setTitle("注册中...");
        regprogressDialog.setMessage("注册中，请稍后");
        regprogressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {//监听取消操作
            @Override
            public void onCancel(DialogInterface dialog) {
                if (regsiterAsyncTask != null) {
                    regsiterAsyncTask.cancel(true);
                    regsiterAsyncTask = null;
                }
                regprogressDialog = null;
            }
        });
        regprogressDialog.setCancelable(true);
        regprogressDialog.setCanceledOnTouchOutside(false);
        regprogressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        regprogressDialog.show();
    }

    /**
     * Works the same way for the code request: cancelling it cancels sendAsyncTask and clears the
     * field so the resend button works again.
     */
    private void dealSencodeProgressDialog() {
        regprogressDialog = new ProgressDialog(this);
        regprogressDialog.setTitle("获取验证码...");
        regprogressDialog.setMessage("获取验证码中，请稍后");
        regprogressDialog.setCanceledOnTouchOutside(false);
        regprogressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {//监听取消操作
            @Override
            public void onCancel(DialogInterface dialog) {
                if (sendAsyncTask != null) {
                    sendAsyncTask.cancel(true);
                    sendAsyncTask = null;
                }
                regprogressDialog = null;
            }
        });
        regprogressDialog.setCancelable(true);
        regprogressDialog.setCanceledOnTouchOutside(false);
        regprogressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        regprogressDialog.show();
    }

    /**
     * A countdown bound to btnResend: each tick writes the remaining seconds on the button, and
     * the finish re-enables it with retry text.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            btnResend.setText("重试发送");
            btnResend.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程中
            btnResend.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    /**
     * Deletes userInfo.png, if it exists, at the path made by appending the name straight onto the
     * string of the external files directory.
     */
    private void initQRCodeImage() {
        final String fileNmae = "userInfo.png";
        String strPurePicName = getExternalFilesDir(null) + fileNmae;
        File file = new File(strPurePicName);
        if (file.exists()) {
            file.delete();
        }
    }
}
