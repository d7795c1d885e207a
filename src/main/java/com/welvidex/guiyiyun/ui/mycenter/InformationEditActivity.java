/*
 * Edits one field of a UserInfo passed under KEY_USER_INFO, choosing the field from the edit_type
 * extra: 1014 for the nickname, 1015 for sex with a radio group, or 8, 3, 4, 11 and 12 in a shared
 * value field. showData reveals and fills the matching control. The menu option, or Done on either
 * text field, calls saveData, which uses getData to write the control back into userInfo and
 * validate it, then posts it in a background task under a progress dialog. On success the result
 * intent carries the updated UserInfo, the login info stores and saves it, and the screen
 * finishes.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvidex.appclient.app.UserInfo;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

//个人资料编辑页面
public class InformationEditActivity extends BaseActivity implements TextView.OnEditorActionListener {
    private UserInfo userInfo;
    private ProgressDialog savingDialog;
    private AsyncTask<Void, Void, Void> task;
    public static final String KEY_USER_INFO = "USER_INFO";
    /**
     * Defaults to 0 when the extra is absent; 0 matches no branch, so no control is shown and
     * getData changes nothing.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycenter_information_edit_activity);

        // showData and getData dereference this for every type they handle, so the caller must
        // supply it.
        userInfo = (UserInfo)getIntent().getSerializableExtra(KEY_USER_INFO);
        type=getIntent().getIntExtra("edit_type",0);
        ((EditText) findViewById(R.id.editNickname)).setOnEditorActionListener(this);
        ((EditText) findViewById(R.id.editValue)).setOnEditorActionListener(this);
        showData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret=true;
        if (item.getItemId()==android.R.id.home) {
            finish();
        }else if (item.getItemId()==R.id.menu_option){
            saveData();
        }else {
            ret= super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_option,menu);
        return true;
    }

    private void showData(){
        if(type==1014){
            getActivityActionBar("修改昵称");
            findViewById(R.id.editNickname).setVisibility(View.VISIBLE);
            // Prefills the current nickname; a null nickname leaves the field empty.
            setItemText(R.id.editNickname, userInfo.getNickname());
        }
        if(type==1015){
            getActivityActionBar("性 别");
            RadioGroup rgsex = (RadioGroup) findViewById(R.id.editradioGroupSex);
            rgsex.setVisibility(View.VISIBLE);
            // Preselects the stored sex, so saving without a change keeps it.
            if (userInfo.getSex()) {
                rgsex.check(R.id.radioMale);
            } else {
                rgsex.check(R.id.radioFemale);
            }
        }
        // The personal file (UserArchivesActivity) edits one item in the value field: 8 name,
        // 3 height (cm), 4 weight (kg), 11 identity card, 12 address.
        if(type==8){
            showValueEditor("姓 名", userInfo.getName(), InputType.TYPE_CLASS_TEXT);
        }
        if(type==3){
            // Height and weight are shown as numbers, so 175 becomes "175", with a numeric-only
            // keyboard.
            showValueEditor("身高(cm)", String.valueOf(userInfo.getHeight()), InputType.TYPE_CLASS_NUMBER);
        }
        if(type==4){
            showValueEditor("体重(kg)", String.valueOf(userInfo.getWeight()), InputType.TYPE_CLASS_NUMBER);
        }
        if(type==11){
            showValueEditor("身份证号", userInfo.getIdentityCard(), InputType.TYPE_CLASS_TEXT);
        }
        if(type==12){
            showValueEditor("住 址", userInfo.getAddress(), InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * All five value types share editValue; only the title, the input type and the prefilled text
     * differ.
     */
    private void showValueEditor(String title, String value, int inputType){
        getActivityActionBar(title);
        EditText editText = (EditText) findViewById(R.id.editValue);
        editText.setVisibility(View.VISIBLE);
        editText.setInputType(inputType);
        setItemText(R.id.editValue, value);
    }

    private String getItemText(int resId) {
        EditText textView = (EditText) findViewById(resId);
        if (textView != null) {
            return textView.getText().toString().trim();
        } else {
            // A missing view gives null; for the nickname this fails inside checkInfo, and getData
            // catches the failure and returns null.
            return null;
        }
    }

    private void setItemText(int resId, String value) {
        EditText editText = (EditText) findViewById(resId);
        if (editText != null) {
            if (value != null) {
                editText.setText(value.toString());
            }
        }
    }

    private AsyncTask<Void, Void, Void> savaUserInfoAsyncTask(final  UserInfo userInfo){
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            Exception e;
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    getAppClient().saveUserInfo(userInfo);
                } catch (Exception ex) {
                    this.e = ex;
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                // Cleared first so that a failed save can be retried.
                InformationEditActivity.this.task = null;
                savingDialog.dismiss();
                savingDialog = null;
                if (e == null) {
                    toastShortInfo("保存成功");
                    // This is the same object the edits were written into, now returned to the
                    // caller.
                    setResult(RESULT_OK,new Intent().putExtra(KEY_USER_INFO, userInfo));
                    // Also stored in the login info, so screens that read getLoginInfo see the
                    // change.
                    saveUserInfo(userInfo);
                    finish();
                } else {
                    // On failure the screen stays open and userInfo keeps the edited values, so a
                    // retry sends them again.
                    toastShortInfo(e.getMessage());
                }
            }
        };
        task.execute();
        return task;
    }

    private void saveUserInfo(UserInfo userInfo) {
        getLoginInfo().setUserInfo(userInfo);
        getLoginInfo().save();
     }
     /**
      * Writes the edited control back into the received userInfo and returns it when checkInfo
      * passes. It returns null on a validation failure or on any exception, and saveData then does
      * nothing.
      */
     private UserInfo getData(){
         try{
             if(type==1014){
                 userInfo.setNickname(getItemText(R.id.editNickname));

             }

             if(type==1015){
                 RadioGroup rgsex=(RadioGroup)findViewById(R.id.editradioGroupSex);
                 userInfo.setSex(rgsex.getCheckedRadioButtonId() == R.id.radioMale);
             }
             // A height or weight that is not a number throws here, so nothing is saved.
             if(type==8) userInfo.setName(getItemText(R.id.editValue));
             if(type==3) userInfo.setHeight(Integer.parseInt(getItemText(R.id.editValue)));
             if(type==4) userInfo.setWeight(Integer.parseInt(getItemText(R.id.editValue)));
             if(type==11) userInfo.setIdentityCard(getItemText(R.id.editValue));
             if(type==12) userInfo.setAddress(getItemText(R.id.editValue));
             if (checkInfo(userInfo)){
                 return userInfo;
            }

         }catch (Exception ex) {
            return null;
        }
         return null;
     }

    /**
     * Only the nickname is checked. Over 20 characters or empty fails and marks its field, and a
     * 21-character nickname fails on length before the emptiness check. Every other type passes.
     */
    private boolean checkInfo(UserInfo userInfo){
       if(type==1014){
           if(userInfo.getNickname().length()>20){
               setEditError(R.id.editNickname, "昵称最大长度为20");
               return false;
           }else {
               if(TextUtils.isEmpty(userInfo.getNickname())){
                   setEditError(R.id.editNickname, "请输入您的昵称");
                   return false;
               }
           }
       }
        return true;
    }

    public void saveData(){
        // Ignored while a save is in flight.
        if (task==null){
            UserInfo tempInfo = getData();
            // Null means getData has already flagged an error or parsing failed, so neither a
            // dialog nor a request starts.
            if (tempInfo !=null) {
                savingDialog = new ProgressDialog(this);
                savingDialog.setTitle("保存中...");
                savingDialog.setMessage("保存中，请稍后");
                savingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back cancels the save and clears task, so saveData can run again.
                        if (task != null) {
                            task.cancel(true);
                            task = null;
                        }
                        savingDialog = null;
                    }
                });
                savingDialog.setCancelable(true);
                savingDialog.setCanceledOnTouchOutside(false);
                savingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置样式
                savingDialog.show();
                task = savaUserInfoAsyncTask(tempInfo);
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done on either visible field saves; any other action is left to default handling.
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            saveData();
            return true;
        }
        return false;
    }
    private void setEditError(int resId, String tip) {
        EditText editText = (EditText) findViewById(resId);
        editText.setError(Html.fromHtml("<font color='white'>" + tip + "</font>"));
        editText.requestFocus();
    }
}
