/*
 * Adds one kinship contact to the KinshipInfo passed in as "kinshipInfo" and saves it to the
 * server. The object has five name/phone slots. The add icon validates the input, refuses when
 * slot 5 is taken, fills the first empty slot, shows a progress dialog and starts SaveKinshipTask.
 * On success the updated object goes back to the caller as the result. On failure, or when the
 * dialog is cancelled, clearContact empties the highest filled slot, which is the one just filled
 * as long as the filled slots have no gaps. saveTask is non-null only while a save runs.
 */
package com.welvidex.guiyiyun.ui.health;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welvidex.data.model.KinshipInfo;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.FinishClickListener;
import com.welvidex.guiyiyun.ui.common.OnRightClickListener;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.widget.ProgressDialog.MyProgress;

/**
 * 添加亲情号
 */
public class AddFamilyNumActivtity extends BaseActivity {
    /**
     * Received from the intent and changed in place; fillContact and clearContact both edit it,
     * and the same object is sent back in the result.
     */
    KinshipInfo kinshipInfo;
    EditText nameEdit, phoneEdit;
    AsyncTask saveTask;
    MyProgress progressDialog;

    final void startSave() {
        // A second add while a save is running starts nothing here, and onRightClick already
        // checks saveTask before it gets this far.
        if (saveTask == null) {
            saveTask = createSaveTask();
        }
    }

    /**
     * 校验输入
     */
    private boolean validateInput(String name, String phone) {
        // The trimmed length must be 2 to 20, so "  A " counts as 1 and fails; the untrimmed name
        // is what fillContact later stores.
        if (name.trim().length() < 2 || name.trim().length() > 20) {
            nameEdit.setError("称呼为2~20个任意字符组成");
            return false;
        } else if (!phone.matches("[1][3456789]\\d{9}")) {
            phoneEdit.setError("请输入正确的11位手机号码");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 创建保存任务
     */
    private AsyncTask createSaveTask() {
        return new SaveKinshipTask(this).execute();
    }

    /**
     * 填写联系人
     */
    final void fillContact(String name, String phone) {
        // Slots are tried in order 1 to 5, and the first one whose name is empty takes both
        // values. If all five are filled nothing changes, which onRightClick prevents by checking
        // slot 5 first.
        if (TextUtils.isEmpty(kinshipInfo.getName1())) {
            kinshipInfo.setName1(name);
            kinshipInfo.setPhone1(phone);
        } else if (TextUtils.isEmpty(kinshipInfo.getName2())) {
            kinshipInfo.setName2(name);
            kinshipInfo.setPhone2(phone);
        } else if (TextUtils.isEmpty(kinshipInfo.getName3())) {
            kinshipInfo.setName3(name);
            kinshipInfo.setPhone3(phone);
        } else if (TextUtils.isEmpty(kinshipInfo.getName4())) {
            kinshipInfo.setName4(name);
            kinshipInfo.setPhone4(phone);
        } else if (TextUtils.isEmpty(kinshipInfo.getName5())) {
            kinshipInfo.setName5(name);
            kinshipInfo.setPhone5(phone);
        }
    }

    /**
     * 清理最后一位联系人
     */
    final void clearContact() {
        // Works from slot 5 down and empties only the highest slot that has a name, clearing both
        // its name and phone; with no slot filled it does nothing.
        if (!TextUtils.isEmpty(kinshipInfo.getName5())) {
            kinshipInfo.setName5(null);
            kinshipInfo.setPhone5(null);
        } else if (!TextUtils.isEmpty(kinshipInfo.getName4())) {
            kinshipInfo.setName4(null);
            kinshipInfo.setPhone4(null);
        } else if (!TextUtils.isEmpty(kinshipInfo.getName3())) {
            kinshipInfo.setName3(null);
            kinshipInfo.setPhone3(null);
        } else if (!TextUtils.isEmpty(kinshipInfo.getName2())) {
            kinshipInfo.setName2(null);
            kinshipInfo.setPhone2(null);
        } else if (!TextUtils.isEmpty(kinshipInfo.getName1())) {
            kinshipInfo.setName1(null);
            kinshipInfo.setPhone1(null);
        }
    }

    final void showProcessingDialog() {
        // Cancelling this dialog goes to ProcessingCancelListener, which stops the save and
        // empties the slot again.
        progressDialog = new MyProgress(this,new ProcessingCancelListener(this));
        progressDialog.showDialog("处理中");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_add_family_num_activity);
        // Every later step works on this object, so the caller must pass it in.
        kinshipInfo = (KinshipInfo) getIntent().getSerializableExtra("kinshipInfo");
        titleBar = (TitleView) findViewById(R.id.title_bar);
        nameEdit = (EditText) findViewById(R.id.edit_name);
        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        titleBar.showDoubleImageTitle("添加亲情号", R.drawable.icon_txt_add, new TitleClickListener(this), new AddIconClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) means onPostExecute will not run, so no result is set and the task does not
        // dismiss the dialog.
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
    }

    private TitleView titleBar;

    static class TitleClickListener extends FinishClickListener {
        TitleClickListener(AddFamilyNumActivtity activity) {
            super(activity);
        }
    }

    /**
     * 添加：校验称呼和号码，填入第一个空位后保存
     */
    static class AddIconClickListener implements OnRightClickListener {
        private final AddFamilyNumActivtity activity;

        AddIconClickListener(AddFamilyNumActivtity activity) {
            this.activity = activity;
        }

        @Override
        public void onRightClick(View view) {
            String name = activity.nameEdit.getText().toString();
            String phone = activity.phoneEdit.getText().toString();
            // Validation and saving happen only while no save is in progress, so tapping during a
            // save does nothing.
            if (activity.saveTask == null && activity.validateInput(name, phone)) {
                // Because fillContact fills slots in order, a filled slot 5 means all five are in
                // use.
                if (!TextUtils.isEmpty(activity.kinshipInfo.getName5())) {
                    activity.toastShortInfo("最多添加5个亲情号");
                    return;
                }
                activity.fillContact(name, phone);
                activity.showProcessingDialog();
                activity.startSave();
            }
        }
    }

    /**
     * 保存亲情号：成功后带回"kinshipInfo"，失败时撤回刚填的号码
     */
    static class SaveKinshipTask extends AsyncTask<Void, Void, String> {
        private final AddFamilyNumActivtity activity;

        SaveKinshipTask(AddFamilyNumActivtity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Sends the whole object, including the slot just filled.
                activity.getAppClient().saveKinship(activity.kinshipInfo);
                return null;
            } catch (Exception e) {
                // Some exceptions carry no message, so toString keeps the toast text non-null;
                // returning null means success.
                return e.getMessage() != null ? e.getMessage() : e.toString();
            }
        }

        @Override
        protected void onPostExecute(String error) {
            // Cleared first so that a later add can start again whatever the outcome.
            activity.saveTask = null;
            activity.progressDialog.dismiss();
            if (error != null) {
                // Undoes the slot filled for this attempt, so a retry does not fill the next slot
                // as well.
                activity.clearContact();
                activity.toastShortInfo(error);
            } else {
                // Sent back under the same key it arrived with, so the caller can read it with
                // getSerializableExtra.
                activity.setResult(RESULT_OK, new Intent().putExtra("kinshipInfo", activity.kinshipInfo));
                activity.finish();
            }
        }
    }

    static class ProcessingCancelListener implements DialogInterface.OnCancelListener {
        private final AddFamilyNumActivtity activity;

        ProcessingCancelListener(AddFamilyNumActivtity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Acts only while a save is running. cancel(true) interrupts the background call, and
            // because onPostExecute then does not run, the slot is emptied here instead.
            if (activity.saveTask != null) {
                activity.saveTask.cancel(true);
                activity.saveTask = null;
                activity.clearContact();
            }
        }
    }
}
