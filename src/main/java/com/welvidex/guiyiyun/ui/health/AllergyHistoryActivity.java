/*
 * Shows a summary of the user's allergies in three rows, food, contact and drug, each listing
 * allergen names or "无". LoadAllergyHistoryTask fetches every allergy, and groupAllergens splits
 * them by type 1, 2 and 3 into the texts set in onPostExecute. The LoadView shows progress, errors
 * and a retry button. Tapping a row opens AllergyDetailActivity for that type, and when it returns
 * RESULT_OK the summary is loaded again.
 */
package com.welvidex.guiyiyun.ui.health;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welvidex.data.model.AllergyItem;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.widget.LoadView;

import java.util.List;

/**
 * 过敏病史
 */
public class AllergyHistoryActivity extends BaseActivity implements View.OnClickListener {
    TextView foodText, touchText, drugText;
    AsyncTask loadTask;
    LoadView loadView;

    /**
     * Creates and runs a new task on every call; callers check and set loadTask themselves.
     */
    final AsyncTask startLoad() {
        return new LoadAllergyHistoryTask(this).execute();
    }

    /**
     * 格式化过敏原
     */
    private String formatAllergen(String names) {
        // A null or empty list of names gives "无".
        String text = "无";
        if (!TextUtils.isEmpty(names)) {
            // 去除结尾的”、“
            text = "过敏原:" + names.substring(0, names.length() - 1);
        }
        return text;
    }

    /**
     * 根据类型对病史归类
     */
    private String[] groupAllergens(List<AllergyItem> allergies) {
        String foods = "", touches = "", drugs = "";
        // Items with any type other than 1, 2 or 3 are skipped.
        for (int i = 0; i < allergies.size(); i++) {
            switch (allergies.get(i).getType()) {
                case 1:
                    foods += allergies.get(i).getName() + "、";
                    break;
                case 2:
                    touches += allergies.get(i).getName() + "、";
                    break;
                case 3:
                    drugs += allergies.get(i).getName() + "、";
                    break;
            }
        }
        // Fixed order of 0 food, 1 contact, 2 drug, matching the text views set in onPostExecute.
        String[] res = new String[3];
        res[0] = formatAllergen(foods);
        res[1] = formatAllergen(touches);
        res[2] = formatAllergen(drugs);
        return res;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Uses the same request code as onClick; a detail screen that returns without RESULT_OK
        // causes no reload, and none starts while a load is already running.
        if (requestCode == 20150824 && resultCode == RESULT_OK) {
            // 刷新过敏病史
            if (loadTask == null) {
                loadTask = startLoad();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // 跳过敏详情页面
        int type = 0;
        Intent intent = new Intent(this, AllergyDetailActivity.class);
        switch (v.getId()) {
            case R.id.foodLL:
                type = 1;
                break;
            case R.id.touchLL:
                type = 2;
                break;
            case R.id.drugLL:
                type = 3;
                break;
        }
        intent.putExtra("type", type);
        startActivityForResult(intent, 20150824);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_allergy_history_activity);
        titleBar = (TitleView) findViewById(R.id.title_bar);
        titleBar.showLeftImageTitle("过敏病史", new HistoryTitleListener(this));
        foodText = (TextView) findViewById(R.id.txtFood);
        touchText = (TextView) findViewById(R.id.txtTouch);
        drugText = (TextView) findViewById(R.id.txtDrug);
        loadView = (LoadView) findViewById(R.id.loadView);
        loadView.setVisibility(View.GONE);
        loadView.addOnBtnClickListener(new HistoryRetryListener(this));
        findViewById(R.id.foodLL).setOnClickListener(this);
        findViewById(R.id.touchLL).setOnClickListener(this);
        findViewById(R.id.drugLL).setOnClickListener(this);
        if (loadTask == null) {
            loadTask = startLoad();
        }
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }

    private TitleView titleBar;

    /**
     * Loads all the user's allergies and shows them grouped: food, contact, drug.
     */
    static class LoadAllergyHistoryTask extends AsyncTask<Void, Void, List<AllergyItem>> {
        private final AllergyHistoryActivity activity;
        private Exception e;

        LoadAllergyHistoryTask(AllergyHistoryActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request, so the loading state shows before the
            // background call starts.
            activity.loadView.startLoad();
        }

        @Override
        protected List<AllergyItem> doInBackground(Void... params) {
            try {
                return activity.getAppClient().getAllergyList();
            } catch (Exception e) {
                this.e = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<AllergyItem> allergies) {
            // Cleared first so that a later result or retry can start a new load.
            activity.loadTask = null;
            if (e == null) {
                activity.loadView.completeLoad();
                String[] groups = activity.groupAllergens(allergies);
                activity.foodText.setText(groups[0]);
                activity.touchText.setText(groups[1]);
                activity.drugText.setText(groups[2]);
            } else {
                // The error is shown by the LoadView, whose retry button is wired to
                // HistoryRetryListener.
                activity.loadView.setError(e.getMessage());
            }
        }
    }
}
