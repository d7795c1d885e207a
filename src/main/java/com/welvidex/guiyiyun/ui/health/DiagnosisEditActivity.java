/*
 * Edits the diagnosis text of the CaseDetail passed as "case_detail". The field is prefilled from
 * the record. Commit trims and checks the text, shows a progress dialog and starts
 * SaveDiagnosisTask with the case id and the new text. saveTask keeps saves to one at a time and
 * is cancelled in onDestroy; without the extra the activity finishes at once.
 */
package com.welvidex.guiyiyun.ui.health;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welvidex.data.model.CaseDetail;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.widget.ProgressDialog.MyProgress;

/**
 * 医生诊断编辑页面
 */
public class DiagnosisEditActivity extends BaseActivity {
    private CaseDetail caseDetail;
    private EditText diagnosisEdit;
    /**
     * The trimmed text from the last validateInput call, which is the value passed to the save.
     */
    private String diagnosis;
    AsyncTask saveTask;
    MyProgress progressDialog;

    private void fillDiagnosis() {
        diagnosisEdit.setText(caseDetail.getDiagnosis());
    }

    private void startSave(long caseId,String diagnosis) {
        // While a save is running, another commit starts no new task.
        if (saveTask == null) {
            saveTask = createSaveTask(caseId,diagnosis);
        }
    }

    /**
     * 创建保存任务
     */
    private AsyncTask createSaveTask(long caseId,String diagnosis) {
        return new SaveDiagnosisTask(this,caseId,diagnosis).execute();
    }

    /**
     * 校验输入
     */
    private boolean validateInput() {
        // 读取诊断
        diagnosis = diagnosisEdit.getText().toString().trim();
        // The trimmed text is written back, so the field shows the value that will be saved.
        diagnosisEdit.setText(diagnosis);
        if(TextUtils.isEmpty(diagnosis)) {
            toastShortInfo("请输入医生诊断");
            return false;
        }else if(diagnosis.length() < 0 || diagnosis.length() > 300) {
            toastShortInfo("请输入正确的诊断内容(300字以内)");
            return false;
        }else {
            return true;
        }
    }

    private void showProgress() {
        progressDialog = new MyProgress(this,new SaveCancelListener(this));
        progressDialog.showDialog("请稍候");
    }

    public void onCommitClick(View view){
        // 校验、保存
        if(validateInput()) {
            showProgress();
            // The case id comes from the record passed in through the intent.
            startSave(caseDetail.getId(),diagnosis);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_dianose_edit_activity);
        titleBar = (TitleView) findViewById(R.id.title_bar);
        titleBar.showLeftImageTitle("诊断信息", new DiagnosisBackListener(this));
        diagnosisEdit = (EditText) findViewById(R.id.edit_dianose);
        caseDetail = (CaseDetail) getIntent().getSerializableExtra("case_detail");
        if(caseDetail == null) {
            // finish() does not end onCreate early, so the else is what keeps fillDiagnosis from
            // reading a null record.
            finish();
        }else
            fillDiagnosis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
    }

    private TitleView titleBar;
}
