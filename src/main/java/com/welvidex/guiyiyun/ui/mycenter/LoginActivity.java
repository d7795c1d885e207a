/*
 * Signs the user in with a phone number and a password. userLogin validates the form, then two
 * AsyncTasks run in sequence: the first gets a token and the second reads the user info. Only when
 * both succeed is the login recorded on the application, RESULT_OK set and the screen finished.
 * The task field holds whichever task is running, and a new login is refused while it is set. The
 * register and reset-password links open RegistAndResetPwdActivity for request 1234, and a
 * RESULT_OK from it also closes this screen with RESULT_OK.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.app.Activity;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvidex.appclient.app.UserInfo;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

public class LoginActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener, TextView.OnEditorActionListener
{
	private EditText editAccount;// 输入账号
	private EditText editPassword;// 输入密码
	private TextView btnRegister;// 注册
	private FrameLayout btnLogin;// 登录
	private Button btnReturn;//返回键
	private TextView resetPassword;// 重置密码
	private Drawable mIconClear;
	
	private ProgressDialog dlgLogin;
	private String phoneNumber;
	private String password;
	/**
	 * Holds the token from the first task until the second task hands it to onLogin.
	 */
	private String mToken;
	/**
	 * The login or user-info task that is running now, or null. A non-null value blocks a second
	 * login.
	 */
	private AsyncTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
        // Returns right after super.onCreate when the base class is not initialized, so no views are
        // bound.
        if (!isInitialized()) {
            return;
        }

        ActionBar actionBar = getActionBar();
        assert actionBar != null;
        actionBar.hide();

		setContentView(R.layout.mycenter_login_activity);
		
		editAccount = (EditText) findViewById(R.id.editAccount);
		editPassword = (EditText) findViewById(R.id.editPassword);
		btnRegister = (TextView) findViewById(R.id.btnRegister);
		btnLogin = (FrameLayout) findViewById(R.id.btn_login);// 登录
		btnReturn = (Button) findViewById(R.id.btnReturn);
		resetPassword = (TextView) findViewById(R.id.reset_password);// 忘记密码

		btnLogin.setOnClickListener(this);// 登录
		btnReturn.setOnClickListener(this);//返回
		btnRegister.setOnClickListener(this);//注册
		resetPassword.setOnClickListener(this);//忘记密码
		editPassword.setOnEditorActionListener(this);
		editAccount.setOnFocusChangeListener(this);
		editPassword.setOnFocusChangeListener(this);
		// Prefills the stored account. A null account becomes an empty field.
		String account = getLoginInfo().getAccount();
		editAccount.setText(account==null?"":account);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1234 is used for both register and reset. Any result other than RESULT_OK leaves this
		// screen open.
		if (requestCode == 1234) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if (task != null) {
			task.cancel(true);
			task=null;
		}
		if (dlgLogin != null && dlgLogin.isShowing()) {
			dlgLogin.dismiss();
		}
		View view = getWindow().peekDecorView();
		if (view != null) {
		    //强制隐藏Android输入法窗口
		    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btn_login)
			userLogin();
		else if (v.getId() == R.id.btnRegister) {//注册
			Intent intent = new Intent();
			intent.setClass(getBaseContext(), RegistAndResetPwdActivity.class);
			// The "type" extra tells the two flows apart: 11111 comes from the register link and
			// 22222 from the reset link.
			intent.putExtra("type", 11111);
			startActivityForResult(intent, 1234);
		} else if (v.getId() == R.id.reset_password) {//重置密码
			Intent intent = new Intent();
			intent.setClass(getBaseContext(), RegistAndResetPwdActivity.class);
			intent.putExtra("type", 22222);
			startActivityForResult(intent, 1234);
		}
		if (v.getId() == R.id.btnReturn) {
			closeKeyBoard();
			finish();
		}
	}

	/**
	 * Checks run in this order: empty account, phone format, empty password, then password length
	 * from 6 to 16. The first failure sets an error and focus on its field, and nothing else runs.
	 * For example, "12345" with any password stops at the phone check.
	 */
	private void userLogin() {
		phoneNumber = getAccount();
		password = getPassword();
		if (phoneNumber.equals("")) {
			editAccount.setError("请输入账号");
			editAccount.requestFocus();
		} else if (!isPhoneNum(phoneNumber)) {
			editAccount.setError("请输入11位正确的手机号码");
			editAccount.requestFocus();
		} else if (password.equals("")) {
			editPassword.setError("请输入密码");
			editPassword.requestFocus();
		} else if (password.length() < 6 || password.length() > 16) {
			editPassword.setError("密码格式错误");
			editPassword.requestFocus();
		} else {
			if (task == null) {
				// The dialog is shown before the task starts, so its cancel listener can stop the
				// task from the first moment.
				dealLoginProgressDialog();
				task = userLoginAsyncTask();
			}
		}
	}

	/** 读取是否保存密码的设置 */
	private boolean isSavePassword() {
		SharedPreferences sp = getSharedPreferences(getClass().toString(),
				Activity.MODE_PRIVATE);
		return sp.getBoolean("savePassword", true);
	}

	private boolean isPhoneNum(String psw) {
		if (psw == null) {
			return false;
		}
		// matches() must cover the whole string: a 1, then one digit from 3 to 9, then nine more
		// digits, for 11 in all. "13812345678" passes, while "12812345678" and a 10-digit number
		// fail.
		String reg = "[1][3456789]\\d{9}";
		return psw.matches(reg);
	}

	private AsyncTask userLoginAsyncTask() {

		return new AsyncTask<Void,String,String>() {
			// Catches the failure on the background thread so onPostExecute can read it on the UI
			// thread.
			Exception e;
			@Override
			protected String doInBackground(Void... params) {
				String token = null;

				try {
					token = getAppClient().userLogin(phoneNumber, password, "2.2.9.0603");
				} catch (Exception e) {
					this.e = e;
				}

				return token;
			}

			@Override
			protected void onPostExecute(String token) {
				// Clears task before chaining, so the user-info task takes its place. On failure
				// task stays null, which lets the user try again after the long toast.
				task = null;
				dlgLogin.dismiss();
				if (e == null) {
					mToken = token;
					task = getUserInfoTask();
				} else {
					toastLongInfo(e.getMessage());
				}

			}
		}.execute();
	}

	private AsyncTask<Void,Void,UserInfo> getUserInfoTask() {
		return new AsyncTask<Void,Void,UserInfo>() {
			Exception e;

			@Override
			protected UserInfo doInBackground(Void... params) {
				UserInfo userInfo = null;

				try {
					userInfo = getAppClient().readUserInfo();
				}
				catch (Exception e) {
					this.e = e;
				}

				return userInfo;
			}

			@Override
			protected void onPostExecute(UserInfo userInfo) {
				task = null;
				dlgLogin.dismiss();
				if (e == null) {
					// Records the login with the token, the user info and the phone number.
					// RESULT_OK then tells the caller that sign-in finished.
					getGopharApplication().onLogin(mToken, true, userInfo, phoneNumber);
					setResult(RESULT_OK);
					finish();
				}
				else {
					toastShortInfo(e.getMessage());
				}

			}
		}.execute();

	}
	
	private void dealLoginProgressDialog() {
		dlgLogin = new ProgressDialog(this);
		dlgLogin.setTitle("登录中...");
		dlgLogin.setMessage("登录中，请稍后");
		// The back key can cancel the dialog, but a touch outside cannot. After cancel(true),
		// AsyncTask calls onCancelled instead of onPostExecute, so no login is recorded.
		dlgLogin.setCancelable(true);
		dlgLogin.setCanceledOnTouchOutside(false);

		dlgLogin.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (task != null) {
					task.cancel(true);
					task=null;
				}
			}
		});
		dlgLogin.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dlgLogin.show();
	}

	private void setEditerror(EditText editText, String errorinfo) {
		CharSequence error = Html.fromHtml("<font color='white'>" + errorinfo
				+ "</font>");
		editText.setError(error);
		editText.requestFocus();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Pressing the keyboard's Done action on the password field submits the form, just as
		// tapping login does.
		boolean handled = false;
		if (EditorInfo.IME_ACTION_DONE == actionId) {
			userLogin();
			handled = true;
		}
		return handled;
	}

	private void closeKeyBoard() {
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (manager != null) {
				manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	private String getAccount(){
		// Writes the trimmed text back into the field, so the field shows exactly what was
		// validated and sent.
		String account = editAccount.getText().toString().trim();
		editAccount.setText(account);
		return account;
	}
	
	private String getPassword(){
		String password = editPassword.getText().toString().trim();
		editPassword.setText(password);
		return password;
	}

	/** OnFocusChangeListener接口实现方法 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Both fields are trimmed on any focus change, whether a field gains focus or loses it.
		// Only the field whose focus changed is checked. Empty values are not flagged here;
		// userLogin deals with them.
		String account = getAccount();
		String password = getPassword();
		if (v.getId() == R.id.editAccount) {
			if (!account.equals("")) {
				if (!isPhoneNum(account)) {
					editAccount.setError("请输入11位正确的手机号码");
				}
			}
		} else if (v.getId() == R.id.editPassword) {
			if (!password.equals("")) {
				if (password.length() < 6 || password.length() > 16) {
					editPassword.setError("密码错误");
				}
			}
		}
	}

}
