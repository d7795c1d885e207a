/*
 * Adds or edits one medical-history record. With a MedicalHistory in the "userDisease" extra, the
 * screen edits that record and shows the delete row; without one, it creates a new record of the
 * "type" extra. The disease name is chosen in EditDiseaseActivity (type 4, request 911) and
 * returned through onActivityResult, while the time comes from a date picker. Save starts either
 * SaveNewHistoryTask or UpdateHistoryTask, each guarded by its task field so repeated taps start
 * only one, and delete asks for confirmation first. onDestroy cancels whichever tasks are still
 * held.
 */
package com.welvidex.guiyiyun.ui.health;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidex.data.model.MedicalHistory;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.BirthdayPickerDialog;
import com.welvidex.guiyiyun.ui.common.CommonDialog;
import com.welvidex.guiyiyun.ui.common.CommonDialogBuilder;
import com.welvidex.guiyiyun.ui.common.TitleView;

public class EditMedicalHistoryActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout timeLayout;
    private LinearLayout diseaseLayout;
    TextView timeText;
    private TextView diseaseText;
    private MedicalHistory history;
    private LinearLayout selectTimeLayout;
    AsyncTask historyTask;
    AsyncTask saveTask;
    AsyncTask updateTask;
    private TitleView titleBar;
    private int type;

    /**
     * Reads one numeric part of the record time, taken as "Y-M-D" optionally followed by a space
     * and more text. The part before the first space is split on '-', so index 0, 1 and 2 give
     * year, month and day. A missing record, a missing part or a non-number throws, and
     * showDatePicker catches it.
     */
    private int parseDatePart(int index) {
        String historyDate = history.getRecordTime();
        String[] ymd = historyDate.split(" ");
        ymd = ymd[0].split("-");
        return Integer.parseInt(ymd[index]);
    }

    private AsyncTask saveNewHistory(int type, String diseaseName, String recordTime) {
        return new SaveNewHistoryTask(this, type, diseaseName, recordTime).execute();
    }

    private AsyncTask updateHistory(MedicalHistory history) {
        return new UpdateHistoryTask(this, history).execute();
    }

    private void showDatePicker() {
        BirthdayPickerDialog dialog;
        try {
            // The stored month is one-based while Android date pickers count months from zero, so
            // it is lowered by one. When the record is absent or its time cannot be parsed, the
            // picker opens at the fixed default below.
            dialog = new BirthdayPickerDialog(this, dateListener, parseDatePart(0), parseDatePart(1) - 1, parseDatePart(2));
        } catch (Exception e) {
            dialog = new BirthdayPickerDialog(this, dateListener, 2000, 0, 1);
        }
        dialog.show();
    }

    /**
     * Created by the field initializers, so it exists before onCreate and before any picker is
     * built with it.
     */
    DatePickerDialog.OnDateSetListener dateListener = new HistoryDateSetListener(this);

    final AsyncTask deleteHistory(long recordID) {
        return new DeleteHistoryTask(this, recordID).execute();
    }

    /**
     * Only ConfirmDeleteListener receives recordID. The back key can close the dialog, but a touch
     * outside it cannot.
     */
    public void confirmDelete(final long recordID) {
        CommonDialogBuilder builder = new CommonDialogBuilder(this);
        builder.setMessage("删除该条数据?");
        builder.setMessageGravity(Gravity.CENTER);
        builder.setPositiveButton("确定", new ConfirmDeleteListener(this, recordID));
        builder.setNegativeButton("取消", new CancelDeleteListener(this));
        CommonDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 911 && resultCode == RESULT_OK) {
            // Only the shown name changes here; the record itself is sent when Save is pressed.
            diseaseText.setText(data.getStringExtra("option"));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.timeLayout) {
            showDatePicker();
        }
        if (v.getId() == R.id.diseaseLayout) {// 既往病
            Intent medicalIntent = new Intent(this, EditDiseaseActivity.class);
            medicalIntent.putExtra("userDiseaseName", diseaseText.getText().toString().trim());
            medicalIntent.putExtra("type", 4);
            startActivityForResult(medicalIntent, 911);
        }
        if (v.getId() == R.id.btnDelete) {// 删除
            // The delete button sits in the delete row, which onCreate shows only when a record
            // was passed in.
            confirmDelete(history.getId());
        }
        if (v.getId() == R.id.btnSave) {// 保存
            // An empty name stops both the add path and the edit path.
            if (TextUtils.isEmpty(diseaseText.getText().toString().trim())) {
                toastShortInfo("请填写正确的疾病名称");
                return;
            }
            if (history == null) {// 添加
                if (saveTask == null) {
                    saveTask = saveNewHistory(
                            type, diseaseText.getText().toString().trim(),
                            timeText.getText().toString().trim());
                }
            } else {// 修改
                if (updateTask == null) {
                    // The record passed in is changed in place before the update starts, so the
                    // new name and time travel with it.
                    history.setDiseaseName(diseaseText.getText().toString().trim());
                    history.setRecordTime(timeText.getText().toString().trim());
                    updateTask = updateHistory(history);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_edit_medical_history_activity);

        titleBar = (TitleView) findViewById(R.id.title_bar);
        titleBar.showLeftImageTitle("既往病史", new HistoryBackClickListener(this));

        type = getIntent().getIntExtra("type", 0);// 当前工作类型
        history = (MedicalHistory) getIntent().getSerializableExtra("userDisease");

        diseaseLayout = (LinearLayout) findViewById(R.id.diseaseLayout);
        timeLayout = (LinearLayout) findViewById(R.id.timeLayout);
        selectTimeLayout = (LinearLayout) findViewById(R.id.selectTimeLL);

        timeText = (TextView) findViewById(R.id.txtTime);
        diseaseText = (TextView) findViewById(R.id.txtDisease);
        Button btnDelete = (Button) findViewById(R.id.btnDelete);
        Button btnSave = (Button) findViewById(R.id.btnSave);
        LinearLayout deleteLayout = (LinearLayout) findViewById(R.id.deleteLL);

        if (history == null) {
            deleteLayout.setVisibility(View.GONE);
        } else {
            deleteLayout.setVisibility(View.VISIBLE);
            diseaseText.setText(history.getDiseaseName());
            timeText.setText(history.getRecordTime());
        }

        // 仅类型0显示时间选择
        if (type == 0) {
            selectTimeLayout.setVisibility(View.VISIBLE);
        } else {
            selectTimeLayout.setVisibility(View.GONE);
        }
        diseaseLayout.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        if (historyTask != null) {
            historyTask.cancel(true);
            historyTask = null;
        }
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        if (updateTask != null) {
            updateTask.cancel(true);
            updateTask = null;
        }
        super.onDestroy();
    }
}
