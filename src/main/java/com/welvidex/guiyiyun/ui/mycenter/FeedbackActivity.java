/*
 * Collects a free-text opinion and, for users who are not logged in, an optional contact, then
 * posts them with the screen size and density in one background request. onCreate wires the views
 * and presets the contact from the login state. Both the menu option and the Done key on the
 * contact field lead to save, which validates through getViewData and starts the request.
 * savaDataTask is shared by save, the task, the progress dialog's cancel listener and onDestroy:
 * save refuses to start while it is set, and each of the others clears it.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

public class FeedbackActivity extends BaseActivity {
    private TextView txtCount;
    private EditText editContact,editAdvice;
    private LinearLayout contactLL;
    /**
     * advice is re-read from its field on every save; contact is preset in onCreate and
     * overwritten only when getViewData accepts a typed value.
     */
    private String advice,contact;
    /**
     * Non-null only while a submit is in flight; it is the guard that save checks.
     */
    private AsyncTask<Void, Void, Void> savaDataTask;
    private ProgressDialog dlgSave;
    /**
     * Only drives the remaining-count label; the watcher clamps the shown count at 0 rather than
     * limiting input.
     */
    private static final int ADVICE_MAX=255;//反馈信息字数
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Returns right after super.onCreate when the app is not initialized, so nothing below may
        // assume views exist in that case.
        super.onCreate(savedInstanceState);
        if(!isInitialized()){
            return;
        }
        setContentView(R.layout.mycenter_feedback_activity);
        getActivityActionBar("意见反馈");
        txtCount =(TextView) findViewById(R.id.txtCount);
        editContact=(EditText)findViewById(R.id.editContact);
        editAdvice=(EditText)findViewById(R.id.editAdvice);
        contactLL=(LinearLayout)findViewById(R.id.contactLL);
        editAdvice.addTextChangedListener(createAdviceTextWatcher());
        // A logged-in user's account becomes the contact and the contact row is hidden; otherwise
        // contact stays null unless a valid contact is typed.
        if(isUserLogin()){
            contactLL.setVisibility(View.GONE);
            contact= getLoginInfo().getAccount();
        }else{
            contactLL.setVisibility(View.VISIBLE);
            contact=null;
        }
        editContact.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the contact field submits directly, without the keyboard hiding that the
                // menu path does first.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    save();
                    return true;
                }
                return false;
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_option,menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret=true;
        // The home button leaves without saving.
        if(item.getItemId()==android.R.id.home){
            finish();
        }else if(item.getItemId()==R.id.menu_option){
            closeKeyBoard();
            save();
        }else{
            ret= super.onOptionsItemSelected(item);
        }
        return ret;
    }
    /**
     * 创建限制监听
     */
    private  TextWatcher createAdviceTextWatcher(){
        TextWatcher mTextWatcher=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Example: 300 characters gives -45, which is clamped to 0; 100 characters shows
                // 155.
                int number = ADVICE_MAX-s.length();
                if (number < 0)
                    number = 0;
                txtCount.setText("剩下字数"+number);
            }
        };
        return mTextWatcher;
    }
    //保存反馈信息
    private void save(){
        // A submit already running makes this a no-op, so repeated taps do not post twice.
        if(savaDataTask!=null){
            return;
        }else{
            if(getViewData()){
                DisplayMetrics dm=new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int dpi=dm.densityDpi;
                feedBackProgressDialog();
                // Resolution is sent as height*width in pixels, so a 1920x1080 portrait screen
                // gives "1920*1080", and the density as its dpi number, such as "480".
                savaDataTask = savaData(String.format("%d*%d", dm.heightPixels, dm.widthPixels), String.valueOf(dpi), advice, contact);
            }
        }
    }
    /**
     * 获取View信息
     */
    private boolean getViewData(){
        // Returns true only when advice is non-empty and the contact is empty or matches one of
        // the accepted forms; on failure the offending field gets an error and focus.
        boolean ret=false;
        advice=getEditText(R.id.editAdvice);
        String txtContact=getEditText(R.id.editContact);
        if(TextUtils.isEmpty(advice)){
            setEditError(R.id.editAdvice, "请输入您的建议或意见");
        }else{
            if(!TextUtils.isEmpty(txtContact)){
                // Accepted forms: 11 digits starting with 1 then 3 to 9; 5 to 13 digits not
                // starting with 0; 6 to 20 letters, digits, underscores or hyphens; or an
                // e-mail-like address. "12345" passes the second form, while "abc" fails all four.
                if (!(txtContact.matches("[1][3456789]\\d{9}")||txtContact.matches("[1-9][0-9]{4,12}")|| txtContact.matches("^[a-zA-Z0-9_-]{6,20}+$") || txtContact.matches("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$") )) {
                    setEditError(R.id.editContact, "请输入正确的联系方式");
                }
                else {
                    contact=txtContact;
                    ret=true;
                }
            }else{
                // An empty contact is accepted and leaves contact unchanged.
                ret=true;
            }
        }
        return ret;
    }
    /**
     * 反馈请求
     */
    private AsyncTask<Void, Void, Void> savaData(final  String resolution,final  String dpi,final  String advice,final  String contact ) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            // Holds any failure from the background call so onPostExecute, on the UI thread, can
            // report it.
            Exception e;
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    getAppClient().appFeedback(resolution,dpi,advice,contact,"2.2.9.0603", 0);
                } catch (Exception e) {
                    this.e = e;
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                // Cleared first so that a failed submit can be retried by another save.
                savaDataTask =null;
                dlgSave.dismiss();
                if(e==null){
                    toastShortInfo("提交成功");
                    setResult(RESULT_OK); // the feedback list (FeedBackListActivity) reloads on it
                    finish();
                }else{
                    // On failure the screen stays open and the exception message is shown as a
                    // toast.
                    toastShortInfo(e.getMessage());
                }
            }
        };
        task.execute();
        return task;
    }
    @Override
    public void onDestroy() {
        // Cancels an in-flight submit and dismisses its dialog; the dialog is only touched when a
        // task exists.
        if(savaDataTask!=null){
            savaDataTask.cancel(true);
            savaDataTask=null;
            if(dlgSave!=null&&dlgSave.isShowing()){
                dlgSave.dismiss();
            }
        }
        super.onDestroy();
    }
    /**
     * 反馈中...
     */
    private void feedBackProgressDialog(){
        dlgSave = new ProgressDialog(this);
        dlgSave.setTitle("提交反馈...");
        dlgSave.setMessage("提交中，请稍后");
        // Back cancels the dialog, and the listener then cancels the task and clears savaDataTask;
        // touching outside the dialog does nothing.
        dlgSave.setCancelable(true);
        dlgSave.setCanceledOnTouchOutside(false);
        dlgSave.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(savaDataTask!=null){
                    savaDataTask.cancel(true);
                    savaDataTask=null;
                }
            }
        });
        dlgSave.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置样式
        dlgSave.show();
    }

    private String getEditText(int resId) {
        EditText editText = (EditText) findViewById(resId);
        // Trimmed, so input of only spaces counts as empty in getViewData.
        return editText.getText().toString().trim();
    }
    private void setEditError(int resId, String tip) {
        EditText editText = (EditText) findViewById(resId);
        // The tip is wrapped in a white font tag and parsed as HTML before it is shown as the
        // field error.
        editText.setError(Html.fromHtml("<font color='white'>" + tip + "</font>"));
        editText.requestFocus();
    }
    private void closeKeyBoard() {
        View view = getWindow().peekDecorView();//既然是隐藏键盘，首先要拿到键盘，获取view
        if (view != null) {//将InputMethodManager强制转换成InputMethodManager对象，
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputmanger != null) {
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
