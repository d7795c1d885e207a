/*
 * Lets the user pick or type an allergen or past-disease name, with the kind set by the int "type"
 * extra (1 to 4). onCreate starts LoadDiseasesTask to fill the list, and LoadView's retry button
 * gets DiseaseRetryListener. For type 4 a picked or typed name is handed back at once as the
 * "option" result and the screen closes. For types 1 to 3 the name goes through SubmitDiseaseTask
 * instead. loadTask and submitTask are non-null while their work is held, which blocks duplicate
 * starts.
 */
package com.welvidex.guiyiyun.ui.health;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.widget.LoadView;
import com.welvidex.widget.ProgressDialog.MyProgress;

import java.util.HashMap;

/**
 * 过敏原与既往病选择
 */
public class EditDiseaseActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    ListView listView;
    private EditText diseaseEdit;
    AsyncTask loadTask;
    AsyncTask submitTask;
    int type;
    MyProgress progress;
    private TitleView titleBar;
    LoadView loadView;
    String userDiseaseName;

    final AsyncTask loadDiseases(int type) {
        return new LoadDiseasesTask(this, type).execute();
    }

    private AsyncTask submitDisease(int type, String optionValue) {
        return new SubmitDiseaseTask(this, type, optionValue).execute();
    }

    final void showProgress() {
        progress = new MyProgress(this, new DiseaseProgressCancelListener(this));
        progress.showDialog("请稍候");
    }

    /**
     * Any type outside 1 to 4, such as the default 0 when the extra is missing, leaves the title
     * null.
     */
    private void setTypeTitle(TitleView titleBar, int type) {
        String title = null;
        switch (type) {
            case 1: {
                title = "选择食物过敏原";
                break;
            }
            case 2: {
                title = "选择接触过敏原";
                break;
            }
            case 3: {
                title = "选择药物过敏原";
                break;
            }
            case 4: {
                title = "选择既往病";
                break;
            }
            default: {
                break;
            }
        }
        titleBar.showLeftImageTitle(title, new DiseaseTypeClickListener(this));
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnOK) {
            String inputText = diseaseEdit.getText().toString().trim();
            if (type == 4) {//既往病
                // Past-disease names need 2 to 20 characters after trimming; a one-character name
                // is refused here but would pass the 1-to-20 allergen check below.
                if (inputText.length() < 2 || inputText.length() > 20) {
                    toastShortInfo("请输入2-20个字符的疾病名称");
                    return;
                }

                // EditMedicalHistoryActivity reads this "option" extra when its request returns
                // RESULT_OK.
                setResult(RESULT_OK, new Intent().putExtra("option", inputText));
                finish();
            } else {// 过敏源
                if (inputText.length() < 1 || inputText.length() > 20) {
                    toastShortInfo("请输入1-20个字符的过敏原名称");
                    return;
                }
                // A tap while a submit is held is dropped, not queued.
                if (submitTask == null) {
                    submitTask = submitDisease(type, inputText);
                }
            }


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_edit_disease_activity);
        type = getIntent().getIntExtra("type", 0);
        titleBar = (TitleView) findViewById(R.id.title_bar);
        setTypeTitle(titleBar, type);
        userDiseaseName = getIntent().getStringExtra("userDiseaseName");

        listView = (ListView) findViewById(R.id.listView);
        diseaseEdit = (EditText) findViewById(R.id.editDisease);
        Button saveBtn = (Button) findViewById(R.id.btnOK);
        saveBtn.setOnClickListener(this);

        loadView = (LoadView) findViewById(R.id.loadView);
        // The load view stays hidden until a load is started.
        loadView.setVisibility(View.GONE);
        loadView.addOnBtnClickListener(new DiseaseRetryListener(this));
        if (loadTask == null) {
            loadTask = loadDiseases(type);
        }
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadView.completeLoad();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each list item is read as a map whose "option" entry holds the name. For type 4 it is
        // trimmed before being returned; for other types it is submitted as it is.
        HashMap optionMap = (HashMap) ((ListView) parent).getAdapter().getItem(position);
        String optionValue = (String) optionMap.get("option");

        if (type == 4) {//既往病
            setResult(RESULT_OK, new Intent().putExtra("option", optionValue.trim()));
            finish();
        } else {// 过敏源
            if (submitTask == null) {
                submitTask = submitDisease(type, optionValue);
            }
        }

    }
}
