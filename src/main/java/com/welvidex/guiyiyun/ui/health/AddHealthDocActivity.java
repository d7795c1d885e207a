/*
 * Creates a medical visit record or, when a "caseDetail" extra is passed, edits that record. The
 * visit date comes from a picker opened by showDialog(1), whose result goes to DateSetHandler.
 * Hospital, department and doctor name are read from the edit fields, trimmed and checked by
 * validateInput. Commit, or the editor action on the doctor-name field, then shows a progress
 * dialog and runs CreateHealthDocTask or UpdateHealthDocTask. The task field keeps it to one task
 * at a time, and onDestroy cancels it.
 */
package com.welvidex.guiyiyun.ui.health;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvidex.data.model.CaseDetail;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.BirthdayPickerDialog;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.widget.ProgressDialog.MyProgress;

import java.util.Calendar;

/**
 * 填写健康档
 */
public class AddHealthDocActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    TextView timeText;
    private TextView chooseTimeText;
    private TitleView titleBar;
    /**
     * Values the tasks send. fillFields preloads them when editing, and validateInput reloads the
     * three text values from the fields; here time is only checked for being empty.
     */
    String time, hospital, department, doctorName;
    AsyncTask task;
    CaseDetail caseDetail;
    MyProgress progressDialog;
    /**
     * Starts false; onEditorAction reads it when choosing between create and update.
     */
    boolean readOnly = false;

    @Override
    public void onClick(View v) {
        // Both the date text and the choose-time label open dialog 1, which onCreateDialog builds.
        showDialog(1);
    }

    DatePickerDialog.OnDateSetListener dateSetListener = new DateSetHandler(this);

    public void onCommitClick(View view) {
        // 校验后完成提交
        if (validateInput()) {
            showProgress();
            if(caseDetail==null) {
                startCreateTask();
            } else {
                startUpdateTask();
            }
        }
    }

    /**
     * Writes the trimmed text back into the field, so the user sees the value that will be saved.
     */
    private String readTrimmedText(int viewId) {
        String text = ((EditText) findViewById(viewId)).getText().toString().trim();
        ((EditText) findViewById(viewId)).setText(text);
        return text;
    }

    /**
     * The date field shows only the text before the first space of the visit time, while time
     * keeps the whole string.
     */
    private void fillFields() {
        ((TextView) findViewById(R.id.txt_time)).setText(caseDetail.getVisitTime().split(" ")[0]);
        ((EditText) findViewById(R.id.edit_hospital)).setText(caseDetail.getHospital());
        ((EditText) findViewById(R.id.edit_department)).setText(caseDetail.getDepartment());
        ((EditText) findViewById(R.id.edit_doctor_name)).setText(caseDetail.getDoctorName());
        time = caseDetail.getVisitTime();
        hospital = caseDetail.getHospital();
        department = caseDetail.getDepartment();
        doctorName = caseDetail.getDoctorName();
    }

    private void showProgress() {
        // While a task is running no second dialog is created, and the start methods check task
        // again.
        if (task != null) {
            return;
        }
        progressDialog = new MyProgress(this,new HealthDocCancelListener(this));
        progressDialog.showDialog("请稍候");
    }

    private void startCreateTask() {
        if (task == null) {
            task = createCreateTask();
        }
    }

    private void startUpdateTask() {
        if (task == null) {
            task = createUpdateTask();
        }
    }

    private AsyncTask createCreateTask() {
        return new CreateHealthDocTask(this).execute();
    }

    private AsyncTask createUpdateTask() {
        return new UpdateHealthDocTask(this).execute();
    }

    /**
     * 校验输入
     */
    private boolean validateInput() {
        // 读取数据
        hospital = readTrimmedText(R.id.edit_hospital);
        department = readTrimmedText(R.id.edit_department);
        doctorName = readTrimmedText(R.id.edit_doctor_name);
        // Checks run in order, and the first one that fails shows its toast and stops, so only one
        // message appears.
        if (TextUtils.isEmpty(time)) {
            toastShortInfo("请选择就医时间");
            return false;
        } else if (TextUtils.isEmpty(hospital)) {
            toastShortInfo("请输入医院名称");
            return false;
        } else if (hospital.length() < 2 || hospital.length() > 64) {
            toastShortInfo("请输入正确的医院名称");
            return false;
        } else if (!TextUtils.isEmpty(department) && (department.length() < 1 || department.length() > 30)) {
            toastShortInfo("请输入正确的科室名称");
            return false;
        } else if (!TextUtils.isEmpty(doctorName) && (doctorName.length() < 2 || doctorName.length() > 32)) {
            toastShortInfo("请输入正确的医生名字");
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_add_health_doc_activity);
        timeText = (TextView) findViewById(R.id.txt_time);
        chooseTimeText = (TextView) findViewById(R.id.txt_choose_time);
        titleBar = (TitleView) findViewById(R.id.title_bar);
        // Null for a new record; it decides the title, the prefill, and create versus update.
        caseDetail = (CaseDetail) getIntent().getSerializableExtra("caseDetail");
        String title = null;
        if(caseDetail == null) {
            title = "新建就医记录";
        } else {
            title = "修改就医信息";
        }
        titleBar.showLeftImageTitle(title, new TitleBackListener(this));
        chooseTimeText.setOnClickListener(this);
        timeText.setOnClickListener(this);
        ((EditText) findViewById(R.id.edit_doctor_name)).setOnEditorActionListener(this);
        if(caseDetail!=null) {
            fillFields();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The picker opens on today's year, month and day.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        switch (id) {
            case 1:
                // Only id 1 is built here; any other id goes to the default handling.
                return new BirthdayPickerDialog(this, dateSetListener, year, month, day);
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (validateInput()) {
            showProgress();
            // Unlike onCommitClick, this also looks at readOnly: the update runs when a record was
            // passed in or readOnly is true.
            if (caseDetail==null && !readOnly) {
                startCreateTask();
            }else
                startUpdateTask();
        }
        // Returns true in every case, so the action counts as handled even when validation fails.
        return true;
    }
}
