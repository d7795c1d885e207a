/*
 * Runs one screen that handles either phone registration or password reset, selected by the int
 * extra under KEY_TYPE. Asking for an SMS code validates the number and starts a background task.
 * That task checks the account state and limits sends per number through static timestamp maps,
 * and on success a 60-second countdown replaces the send button. Submitting validates the input,
 * then registers or resets, logs in with the same credentials and reads the profile before
 * finishing with RESULT_OK. A location client runs for the screen's lifetime so that registration
 * can send the last valid coordinates.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.welvidex.appclient.AppClient;
import com.welvidex.appclient.app.UserInfo;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

import java.util.Calendar;
import java.util.HashMap;

public class RegistAndResetPwdActivity extends BaseActivity implements View.OnClickListener, BDLocationListener, View.OnTouchListener {

    /**
     * The int stored under this key must equal CODE_REGIST or CODE_RESET to select a mode.
     */
    public static final String KEY_TYPE = "type";
    public static final int CODE_REGIST = 11111;
    public static final int CODE_RESET = 22222;

    /**
     * Read from the intent in onCreate. Both background tasks branch on it.
     */
    private int type;

    private EditText editPhoneNum;
    private EditText editCheckCode;
    private EditText editPwd;
    private Button btnCommit;
    private CheckBox checkBox;
    private TextView btnCheckCode;
    private ImageView imgShowPwd;
    private TextView txtTimeCount;
    private TextView txtUserAgreement;
    private View agreementView;
    private TimeCount timeCount;
    private ProgressDialog dlgCheck;

    /**
     * Non-null while a code request is running, which also stops a second tap from starting
     * another request.
     */
    private AsyncTask checkUserAccountTask;
    /**
     * Non-null while a register or reset request is running. It is cleared in onPostExecute or
     * onDestroy.
     */
    private AsyncTask regsiterAsyncTask;

    /**
     * Holds the last accepted position and stays 0 until a valid fix arrives. It is read when the
     * commit button is pressed.
     */
    private double latitude = 0;
    private double longitude = 0;
    private LocationClient locationClient;

    //短信发送时间
    private static HashMap<String, Long> sendRegistCodeMap = new HashMap<String, Long>();
    /**
     * These maps are static, so send times survive closing and reopening this screen within the
     * same process. Registration and reset keep separate maps, so one number can receive one code
     * of each kind within the same minute.
     */
    private static HashMap<String, Long> sendResetPassWordCodeMap = new HashMap<String, Long>();

    /**
     * Keyed by the phone number at both call sites. A send is allowed when there is no record,
     * when the clock now reads earlier than the record, or when more than 60000 ms have passed.
     * For example, after a send at t=0, a request at 30000 ms is refused, exactly 60000 ms is
     * still refused, and 60001 ms is allowed.
     */
    private static boolean canSendCode(String checkCode, HashMap<String, Long> map){
        Long preSendTime = map.get(checkCode);
        Long nowTime = Calendar.getInstance().getTimeInMillis();
        if (preSendTime == null
                || nowTime < preSendTime
                || nowTime - preSendTime > 60 * 1000) {
            return true;
        }
        return false;
    }

    /**
     * Called only after sendCheckCode returns, so a send that throws leaves the number free to
     * retry at once.
     */
    private static void addSendCode(String phoneNum, HashMap<String, Long> map){
        map.put(phoneNum, Calendar.getInstance().getTimeInMillis());
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning early skips all setup when the base activity is not
        // initialized.
        if (!isInitialized()) {
            return;
        }
        getActivityActionBar("用户注册");

        setContentView(R.layout.mycenter_register_activity);
        this.txtUserAgreement = (TextView) findViewById(R.id.txtUserAgreement);
        this.editPhoneNum = (EditText) findViewById(R.id.editPhoneNum);
        this.editCheckCode = (EditText) findViewById(R.id.edit_check_code);
        this.editPwd = (EditText) findViewById(R.id.edit_pwd);
        this.btnCommit = (Button) findViewById(R.id.btn_commit);
        this.checkBox = (CheckBox) findViewById(R.id.checkAccept);
        this.btnCheckCode = (TextView) findViewById(R.id.btn_check_code);
        this.imgShowPwd = (ImageView) findViewById(R.id.img_show_pwd);
        this.txtTimeCount = (TextView) findViewById(R.id.txt_time_count);
        this.agreementView = findViewById(R.id.user_agreement_view);

        this.imgShowPwd.setOnTouchListener(this);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (checkBox.isChecked()) {
                    btnCommit.setEnabled(true);
                } else {
                    btnCommit.setEnabled(false);
                }
            }
        });
        this.btnCheckCode.setOnClickListener(this);
        this.btnCommit.setOnClickListener(this);
        this.txtUserAgreement.setOnClickListener(this);

        // Counts down 60 seconds, ticking once per second, which matches the 60000 ms window in
        // canSendCode.
        timeCount = new TimeCount(60 * 1000, 1000);
        // 定位：注册时上报当前位置
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(this);
        // Location updates start here so a fix may arrive before the user submits. They stop in
        // onDestroy.
        locationClient.start();

        // Defaults to 0 when the extra is missing. In that case neither branch below runs, and the
        // registration title and layout defaults remain.
        type = getIntent().getIntExtra(KEY_TYPE, 0);
        if (type == CODE_REGIST) {
            getActivityActionBar("用户注册");
            btnCommit.setText("注 册");
            agreementView.setVisibility(View.VISIBLE);
            // Checking the box fires the listener above, which enables the commit button in both
            // modes. For reset the agreement row is hidden but still counts as accepted.
            checkBox.setChecked(true);
        } else if (type == CODE_RESET) {
            getActivityActionBar("重置密码");
            btnCommit.setText("重置密码");
            agreementView.setVisibility(View.GONE);
            checkBox.setChecked(true);
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Shows the password as plain text only while the icon is held down; lifting or cancelling
        // the touch masks it again. Returning true consumes the whole gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            editPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            editPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_commit:
                String deviceid = this.getLoginInfo().getDeviceId();
                String telphone = null;
                String checkCode = null;
                String pwd = null;
                telphone = getEditText(editPhoneNum);
                checkCode = getEditText(editCheckCode);
                pwd = getEditText(editPwd);
                boolean isOk = checkUserInput(telphone, checkCode, pwd);
                // The null check stops repeated taps from starting a second request while one is
                // running.
                if (isOk && regsiterAsyncTask == null) {
                    regsiterAsyncTask = regsiterAndResetPwdTask(deviceid, telphone, checkCode, pwd, longitude, latitude);
                }
                break;
            case R.id.txtUserAgreement:
                Intent intent = new Intent();
                intent.setClass(this, UserAgreementActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_check_code: {
               String phoneNum = getTextPhoneNum();
                // A null number means validation failed, and an error is already shown on the
                // field.
                if (phoneNum != null && checkUserAccountTask == null) {
                    dlgCheckProgressDialog();
                    checkUserAccountTask = checkUserAccountAsyncTask(phoneNum);
                }
            }
            break;
        }
    }

    /**
     * Checks run in order and only the first failure is reported. The phone must be 11 digits,
     * starting with 1 and then a digit from 3 to 9. The code needs at least 6 characters with no
     * upper limit, and the password needs 6 to 16. For example, 12345678901 fails on its second
     * digit.
     */
    private boolean checkUserInput(String telphone, String checkCode, String pwd) {
        boolean ok = false;
        if (!telphone.matches("[1][3456789]\\d{9}")) {
            setEditerror(editPhoneNum, "请输入11位正确的手机号码");
        } else if (checkCode.length() < 6) {
            setEditerror(editCheckCode, "请输入6位短信验证码");
        } else if (pwd.length() < 6 || pwd.length() > 16) {
            setEditerror(editPwd, "请输入6~16位密码");
        } else {
            ok = true;
        }
        return ok;
    }

    /**
     * Writes the trimmed text back into the field so the user sees what will be sent. It returns
     * null only when the field itself is null.
     */
    private String getEditText(EditText edit) {
        String text = null;
        if (edit == null)
            return text;
        text = edit.getText().toString().trim();
        edit.setText(text, TextView.BufferType.NORMAL);
        return text;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private AsyncTask checkUserAccountAsyncTask(final String phoneNum) {
        return new AsyncTask<Void, Void, Void>() {

            Exception e;

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    if (type == CODE_REGIST) {
                        // Registration needs a number with no account, while reset below accepts
                        // any status other than not-existing.
                        if (getAppClient().checkUserAccount(phoneNum) == AppClient.ACCOUNT_STATUS_NOT_EXIST) {
                            if (canSendCode(phoneNum, sendRegistCodeMap)) {
                                getAppClient().sendCheckCode(phoneNum, 1);
                                addSendCode(phoneNum, sendRegistCodeMap);
                            } else {
                                throw new Exception("验证码发送太频繁");
                            }
                        } else {
                            throw new Exception("该手机号码已注册");
                        }
                    } else if (type == CODE_RESET) {
                        // 检查该帐号是否存在
                        if (getAppClient().checkUserAccount(phoneNum) != AppClient.ACCOUNT_STATUS_NOT_EXIST) {
                            if (canSendCode(phoneNum, sendResetPassWordCodeMap)) {
                                getAppClient().sendCheckCode(phoneNum, 2);
                                addSendCode(phoneNum, sendResetPassWordCodeMap);
                            } else {
                                throw new Exception("验证码发送太频繁");
                            }
                        } else {
                            throw new Exception("该手机号码未注册");
                        }
                    }
                } catch (Exception ex) {
                    e = ex;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                checkUserAccountTask = null;
                dlgCheck.dismiss();
                if (e == null) {
                    //正常发送验证码
                    btnCheckCode.setVisibility(View.GONE);
                    txtTimeCount.setVisibility(View.VISIBLE);
                    timeCount.start();
                } else {
                    toastShortInfo(e.getMessage());
                }
            }
        }.execute();
    }

    private AsyncTask regsiterAndResetPwdTask(final String deviceId, final String phonenum,
                                              final String checkcode, final String spassword,
                                              final double longitude, final double latitude) {
        // Replaces dlgCheck with a new dialog, and onPostExecute dismisses whichever dialog the
        // field then holds.
        dlgCheckProgressDialog();
        return new AsyncTask<Void, String, String>() {

            Exception e;
            UserInfo userInfo;

            @Override
            protected String doInBackground(Void... voids) {
                String loginid = null;
                try {
                    if (type == CODE_REGIST) {
                        getAppClient().userReg(deviceId, phonenum, checkcode, spassword, longitude, latitude);
                    } else if (type == CODE_RESET) {
                        getAppClient().resetPassword(phonenum, checkcode, spassword);
                    }
                    // Logs in right after a successful register or reset, using the same number
                    // and password. An exception at any step skips the remaining steps and leaves
                    // loginid null.
                    loginid = getAppClient().userLogin(phonenum, spassword, "2.2.9.0603");
                    userInfo = getAppClient().readUserInfo();
                } catch (Exception ex) {
                    e = ex;
                }
                return loginid;
            }

            @Override
            protected void onPostExecute(String loginid) {
                // Clearing the field lets the user submit again after a failure.
                regsiterAsyncTask = null;
                dlgCheck.dismiss();
                if (e == null) {
                    //成功 自动登录并返回
                    getGopharApplication().onLogin(loginid, true, userInfo, phonenum);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    toastShortInfo(e.getMessage());
                }
            }
        }.execute();
    }

    /**
     * 获取手机号码
     *
     * @return 手机号码
     */
    public String getTextPhoneNum() {
        // Trims the number and writes it back, then reports an empty field and a malformed number
        // with different messages. It returns null in both cases.
        String phonenum = editPhoneNum.getText().toString().trim();
        editPhoneNum.setText(phonenum, TextView.BufferType.NORMAL);
        String telRegex = "[1][3456789]\\d{9}";//"[1]"代表第1位为数字1，"[3456789]"代表第二位可以为3～9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        if (TextUtils.isEmpty(phonenum)) {
            setEditerror(editPhoneNum, getResources().getString(R.string.erroruserFormat1));
            return null;
        } else if (!phonenum.matches(telRegex)) {
            setEditerror(editPhoneNum, getResources().getString(R.string.erroruserFormat2));
            return null;
        }
        return phonenum;
    }

    private void setEditerror(EditText edit, String errorinfo) {
        // Wraps the message in a font tag so the error popup shows it in white, then moves focus
        // to the field.
        String re = "<font color='white'>" + errorinfo + "</font>";
        CharSequence html = Html.fromHtml(re);
        edit.setError(html);
        edit.requestFocus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location updates started in onCreate.
        if (locationClient != null) {
            locationClient.stop();
        }
        // Both the account-check task and a running register task are cancelled here.
        if (checkUserAccountTask != null) {
            checkUserAccountTask.cancel(true);
            checkUserAccountTask = null;
        }
        if (regsiterAsyncTask != null) {
            regsiterAsyncTask.cancel(true);
            regsiterAsyncTask = null;
        }
        View viewer = getWindow().peekDecorView();
        //查看当前窗口的视图如果有被控件隐藏键盘时
        if (viewer != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            //隐藏当前的键盘
            inputmanger.hideSoftInputFromWindow(viewer.getWindowToken(), 0);
        }
    }


    private void dlgCheckProgressDialog() {
        // Builds a new dialog on each call, so the field always refers to the most recent one.
        dlgCheck = new ProgressDialog(this);
        dlgCheck.setTitle("操作中...");
        dlgCheck.setMessage("操作中，请稍后");
        dlgCheck.setCancelable(true);
        dlgCheck.setCanceledOnTouchOutside(false);
        // Cancelling the dialog with the back key cancels only the code request. A running
        // register task continues and dismisses the dialog when it finishes.
        dlgCheck.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (checkUserAccountTask != null) {
                    checkUserAccountTask.cancel(true);
                    checkUserAccountTask = null;
                }
            }
        });
        dlgCheck.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dlgCheck.show();
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Falls back to 0,0 for a null location or for coordinates outside the open ranges
        // -180..180 and -90..90, so a latitude of 95 gives 0,0. Double.MIN_VALUE lies inside those
        // ranges, so it needs its own test.
        if (bdLocation == null) {
            this.latitude = 0;
            this.longitude = 0;
        } else if (-180.0 < bdLocation.getLongitude() && bdLocation.getLongitude() < 180.0 && -90 < bdLocation.getLatitude() && bdLocation.getLatitude() < 90.0) {
            if (bdLocation.getLatitude() == Double.MIN_VALUE || bdLocation.getLongitude() == Double.MIN_VALUE) {
                this.latitude = 0;
                this.longitude = 0;
            } else {
                this.latitude = bdLocation.getLatitude();
                this.longitude = bdLocation.getLongitude();
            }
        } else {
            this.latitude = 0;
            this.longitude = 0;
        }
    }

    @Override
    public void onReceivePoi(BDLocation bdLocation) {

    }

    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Brings back the send button, labelled for resending, once the 60 seconds end.
            btnCheckCode.setText("重新发送");
            txtTimeCount.setVisibility(View.GONE);
            btnCheckCode.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTick(long l) {
            // Shows whole seconds left using integer division, so 59400 ms left displays as 59.
            txtTimeCount.setText(l / 1000 + "秒后重新发送");
        }
    }
}
