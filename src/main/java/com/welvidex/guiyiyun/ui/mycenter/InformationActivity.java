/*
 * Shows the logged-in user's name, nickname, phone and sex, taken from the copy held by the login
 * info or, when that is null, loaded from the app client in a background task behind a progress
 * dialog and LoadView. userInfo is the shared state: edit clicks are ignored while it is null, it
 * is passed to InformationEditActivity, and it is replaced from that screen's result under
 * CODE_REQUEST. task guards against a second load and is cleared on completion, on the dialog's
 * cancel and in onDestroy. Logging out goes through a confirm dialog that signs out, finishes and
 * restarts the application.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidex.appclient.app.UserInfo;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.CustomDialog;
import com.welvidex.widget.LoadView;

public class InformationActivity extends BaseActivity implements View.OnClickListener {
    private UserInfo userInfo;
    private ProgressDialog gettingDialog;
    /**
     * Raw type; it is non-null only while a user-info load runs.
     */
    private AsyncTask task;
    private LoadView loadView;
    /**
     * Shared by the QR, nickname, sex and edit-button launches, so a RESULT_OK from any of them is
     * read as an updated UserInfo in onActivityResult.
     */
    private static final int CODE_REQUEST=1001;

    public UserInfo getUserInfo() {
        return userInfo;
    }
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Returns right after super.onCreate when the app is not initialized.
        super.onCreate(savedInstanceState);
        if (!isInitialized()){
            return;
        }
        getActivityActionBar("个人信息");
        setContentView(R.layout.mycenter_information_show_activity);

        userInfo = getLoginInfo().getUserInfo();
        // qrLL and sexLL are cast to RelativeLayout and nickNameLL to LinearLayout, hence the two
        // helpers; each one skips a view that is not found.
        setLayoutOption(R.id.qrLL);
        setLayoutOption2(R.id.nickNameLL);
        setLayoutOption(R.id.sexLL);
        loadView = (LoadView) findViewById(R.id.loadView);
        // LoadView starts hidden; a load calls startLoad on it and then either completeLoad or
        // setError.
        loadView.setVisibility(View.GONE);
        if (userInfo==null) {
            loadData();
        }else {
            showData(userInfo);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret=true;
        if(item.getItemId()==android.R.id.home){
            finish();
        }else{
            ret= super.onOptionsItemSelected(item);
        }
        return ret;
    }

    private void showData(UserInfo userInfo){
        setItemText(R.id.txtName, userInfo.getName());
        setItemText(R.id.txtNickname, userInfo.getNickname());
        setItemText(R.id.txtPhoneNumber, userInfo.getPhoneNumber());
        // getSex true shows 男 (male) and false shows 女 (female).
        setItemText(R.id.txtradioGroupSex, userInfo.getSex() ? "男" : "女");
    }

    private void setItemText(int resId, String value){
        TextView textView = (TextView) findViewById(resId);
        if (textView != null) {
            // A null value leaves the previous text in place rather than clearing it.
            if (value != null) {
                textView.setText(value.toString());
            }
        }
    }

    private void setLayoutOption(int resId) {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(resId);
        if (relativeLayout != null) {
            relativeLayout.setOnClickListener(this);
        }
    }

    private void setLayoutOption2(int resId) {
        LinearLayout linearLayout = (LinearLayout) findViewById(resId);
        if (linearLayout != null) {
            linearLayout.setOnClickListener(this);
        }
    }

    /**
     * 退出登录弹出框
     */
    private void showExitDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("确定退出当前账号吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sign-out runs first, then this activity finishes and the application restarts.
                getGopharApplication().onLoginOut();
                finish();
                dialog.dismiss();
                getGopharApplication().restart();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public void loadData(){
        // Ignored while a load is already running.
        if (task == null) {
            gettingDialog = new ProgressDialog(this);
            gettingDialog.setTitle("加载中...");
            gettingDialog.setMessage("加载中，请稍后");
            gettingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (task != null) {
                        task.cancel(true);
                        task = null;
                    }
                    gettingDialog = null;
                }
            });
            gettingDialog.setCancelable(true);
            gettingDialog.setCanceledOnTouchOutside(false);
            gettingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            gettingDialog.show();
            task = getUserInfoAsyncTask();
        }
    }

    private AsyncTask<Void, Void, UserInfo> getUserInfoAsyncTask(){
        AsyncTask<Void, Void, UserInfo> task = new AsyncTask<Void, Void, UserInfo>() {

            Exception e;
            @Override
            protected void onPreExecute() {
                loadView.startLoad();
            }

            @Override
            protected UserInfo doInBackground(Void... params) {
                UserInfo userInfo = null;
                try {
                    // On failure userInfo stays null and e is set; onPostExecute shows data only
                    // when e is null.
                    userInfo = getAppClient().readUserInfo();
                } catch (Exception ex) {
                    this.e = ex;
                }

                return userInfo;
            }

            @Override
            protected void onPostExecute(UserInfo userInfo) {
                InformationActivity.this.task = null;
                gettingDialog.dismiss();
                gettingDialog = null;
                if (e == null) {
                    loadView.completeLoad();
                    showData(userInfo);
                    // Once stored, row clicks and btnEditClick stop being ignored.
                    setUserInfo(userInfo);
                } else {
                    loadView.setError(e.getMessage());
                }
            }
        };

        task.execute();

        return task;
    }
    public void btnLoginOutClick(View view) {
        showExitDialog();
    }
    public void btnEditClick(View view){
        // There is nothing to edit until the user info is known.
        if(userInfo==null){
            return;
        }else{
            Intent intent = new Intent();
            intent.setClass(InformationActivity.this, InformationEditActivity.class);
            intent.putExtra(InformationEditActivity.KEY_USER_INFO,userInfo);
            startActivityForResult(intent,CODE_REQUEST);
        }
    }
    @Override
    protected  void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==CODE_REQUEST &&resultCode==RESULT_OK){
            // The edit screen returns the saved UserInfo under KEY_USER_INFO; it replaces the
            // local copy and the fields are redrawn.
            userInfo=(UserInfo)data.getSerializableExtra(InformationEditActivity.KEY_USER_INFO);
            showData(userInfo);
        }
    }
    @Override
    public void onDestroy() {
        if(task!=null){
            task.cancel(true);
            task=null;
        }
        if (gettingDialog != null) {
            gettingDialog.dismiss();
            gettingDialog = null;
        }
        // Called even when no load ran; loadView is null if onCreate returned early.
        if (loadView != null) {
            loadView.completeLoad();
        }
        super.onDestroy();
    }
    @Override
    public void onClick(View v) {
        // Row clicks are ignored until the user info is loaded.
        if (userInfo==null){
            return;
        }else{
            if (v.getId()==R.id.qrLL){
                Intent intent = new Intent();
                intent.setClass(InformationActivity.this, QrCodeActivity.class);
                startActivityForResult(intent,CODE_REQUEST);
            }else{
                // The edit type tells InformationEditActivity which control to show: 1014 for
                // nickname and 1015 for sex. A view matching neither row keeps 0, which matches no
                // editor there.
                int editType=0;
                if (v.getId()==R.id.nickNameLL){
                    editType=1014;
                }
                if (v.getId()==R.id.sexLL){
                    editType=1015;
                }
                Intent intent = new Intent();
                intent.setClass(InformationActivity.this, InformationEditActivity.class);
                intent.putExtra(InformationEditActivity.KEY_USER_INFO, userInfo);
                intent.putExtra("edit_type",editType);
                startActivityForResult(intent,CODE_REQUEST);
            }
        }
    }
}
