/*
 * Lets the user pick a gender, then a body part, then a disease keyword, and opens
 * DoctorListActivity2 for the chosen keyword. Body parts are cached in partCache keyed by the
 * gender code (1 female, 2 male) and diseases in diseaseCache keyed by "partId|gender";
 * refreshList and loadDiseases read those caches and start PartLoadTask or DiseaseLoadTask only on
 * a miss and only when no task of that kind is held. Gender changes, LoadView button clicks and
 * body part taps all lead into refreshList or loadDiseases, and onDestroy cancels both tasks.
 */
package com.welvidex.guiyiyun.ui.diseaseguide;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welvidex.core.model.BodyPart;
import com.welvidex.core.model.DiseaseKeyword;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.widget.LoadView;
import com.welvidex.widget.ProgressDialog.MyProgress;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 疾病导诊首页
 */
public class DiseaseGuideActivity extends BaseActivity
        implements AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener,
        LoadView.OnBtnClickListener {

    /** 女性标记，id 1 */
    private final int femaleType = 1;

    /** 男性标记，id 2 */
    private final int maleType = 2;

    ListView partList;
    private ListView diseaseList;
    private RadioGroup genderGroup;
    private RadioButton femaleButton;
    private RadioButton maleButton;
    LoadView loadView;

    private TitleView titleBar;

    /** 身体部位列表适配器 */
    PartAdapter partAdapter;
    DiseaseAdapter diseaseAdapter;
    AsyncTask partTask;
    AsyncTask diseaseTask;
    MyProgress progress;
    View emptyView;

    boolean firstLoad = true;
    /**
     * Keys are the boxed Integer gender code from getGenderType; values are the Lists handed to
     * partAdapter.
     */
    Map partCache = new HashMap();
    /**
     * Keys are strings such as "12|2" (part id 12, male), so one body part has a separate entry
     * per gender.
     */
    Map diseaseCache = new HashMap();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.disease_guid_activity);
        partList = (ListView) findViewById(R.id.partList);
        diseaseList = (ListView) findViewById(R.id.diseaseName);
        genderGroup = (RadioGroup) findViewById(R.id.genderSelector);
        femaleButton = (RadioButton) findViewById(R.id.female);
        maleButton = (RadioButton) findViewById(R.id.male);
        titleBar = (TitleView) findViewById(R.id.title_bar);
        loadView = (LoadView) findViewById(R.id.loadView);
        emptyView = findViewById(R.id.emptyView);
        titleBar.showLeftImageTitle("疾病导诊", new GuideTitleListener(this));
        loadView.addOnBtnClickListener(this);
        partAdapter = new PartAdapter(this, getImageLoader());
        diseaseAdapter =new DiseaseAdapter(this);
        partList.setAdapter(partAdapter);
        diseaseList.setAdapter(diseaseAdapter);
        genderGroup.setOnCheckedChangeListener(this);
        partList.setOnItemClickListener(this);
        diseaseList.setOnItemClickListener(this);
        // Selects male as the default; the radio group listener is already attached, so if this
        // changes the checked state it runs onCheckedChanged and refreshList.
        maleButton.setChecked(true);
        loadView.startLoad();
    }

    /**
     * Opens the free-text search screen; the public View-parameter form matches a layout onClick
     * handler.
     */
    public void onSearchClick(View view) {
        startActivity(new Intent(DiseaseGuideActivity.this, DoctorListActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) keeps a pending task from delivering to onPostExecute once the activity is
        // destroyed.
        if (partTask != null) {
            partTask.cancel(true);
            partTask = null;
        }
        if (diseaseTask != null) {
            diseaseTask.cancel(true);
            diseaseTask = null;
        }
    }

    private AsyncTask startPartLoad(int sex) {
        return new PartLoadTask(this, sex).execute();
    }

    private AsyncTask startDiseaseLoad(long diseaseId) {
        return new DiseaseLoadTask(this, diseaseId).execute();
    }

    /**
     * On a cache hit the first part becomes selected, the list scrolls to the top and that part's
     * diseases are loaded, so a gender switch always shows the first part. On a miss a part load
     * starts for the current gender unless partTask is still held, in which case nothing happens.
     */
    private void refreshList() {
        int sex = getGenderType();
        if (partCache.containsKey(sex)) {
            List parts = (List) partCache.get(sex);
            partAdapter.setItems(parts);
            if (partAdapter.getCount() > 0) {
                // The first part's id becomes the part half of the disease cache key.
                long id = partAdapter.getItemId(0);
                partAdapter.setSelectedPosition(0);
                partList.smoothScrollToPosition(0);
                loadDiseases(id);
            }
        } else {
            if (partTask == null) {
                partTask = startPartLoad(sex);
            }
        }
    }

    private void loadDiseases(long id) {
        // A cached empty list shows emptyView instead of a blank list area.
        if (diseaseCache.containsKey(id+"|"+getGenderType())) {
            List diseaseList = (List) diseaseCache.get(id+"|"+getGenderType());
            if (diseaseList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            diseaseAdapter.setItems(diseaseList);
        } else {
            // While diseaseTask is held, a request for any other part starts nothing.
            if (diseaseTask == null) {
                diseaseTask = startDiseaseLoad(id);
            }
        }
    }

    /**
     * Each call builds a new dialog with a GuideProgressListener and stores it in progress,
     * replacing any earlier reference.
     */
    private void showProgress(boolean isCancelable) {
        progress = new MyProgress(DiseaseGuideActivity.this, new GuideProgressListener(this));
        progress.showDialog("请稍后...");
    }

    /**
     * Returns maleType (2) when the male button is checked, otherwise femaleType (1); before
     * onCreate has looked up genderGroup it is null and female is returned.
     */
    final int getGenderType() {
        if (genderGroup != null) {
            return maleButton.isChecked() ? maleType : femaleType;
        } else {
            return femaleType;
        }
    }

    @Override
    public void onBtnClick() {
        refreshList();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // The checked button gets white text and the other one gray.
        if (i == R.id.male) {
            maleButton.setTextColor(getResources().getColor(R.color.white));
            femaleButton.setTextColor(getResources().getColor(R.color.gray_09));
        } else {
            maleButton.setTextColor(getResources().getColor(R.color.gray_09));
            femaleButton.setTextColor(getResources().getColor(R.color.white));
        }
        refreshList();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Both lists share this listener, so the row item's class tells which list was tapped; for
        // a body part the row id is the part id passed to loadDiseases.
        if (adapterView.getAdapter().getItem(i) instanceof BodyPart) {
            partAdapter.setSelectedPosition(i);
            long diseaseId = adapterView.getAdapter().getItemId(i);
            loadDiseases(diseaseId);
        } else if (adapterView.getAdapter().getItem(i) instanceof DiseaseKeyword) {
            long id = adapterView.getAdapter().getItemId(i);
            // Only the keyword id is handed on, under "key_id".
            Intent intent = new Intent(this, DoctorListActivity2.class);
            intent.putExtra("key_id", id);
            startActivity(intent);
        }
    }
}
