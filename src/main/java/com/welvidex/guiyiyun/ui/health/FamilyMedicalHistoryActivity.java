/*
 * Shows the family medical history as five fixed rows, one per relative, each listing the disease
 * names recorded for that relative. LoadFamilyHistoryTask fetches the records of types 1 to 5 in
 * the background, and buildItems groups them by type into row maps. A SimpleAdapter then binds
 * icon, title and disease text. Tapping row n opens MedicalHistoryActivity for type n + 1, and a
 * RESULT_OK from it triggers a reload. loadTask is non-null only while a load is held, so onCreate
 * and the reload do not start a second one.
 */
package com.welvidex.guiyiyun.ui.health;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.welvidex.data.model.MedicalHistory;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.widget.LoadView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 家族病史主页面
 */
public class FamilyMedicalHistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    ListView listView;
    SimpleAdapter adapter;
    //自定义控件
    private TitleView titleBar;
    LoadView loadView;
    AsyncTask loadTask;

    final AsyncTask startLoad() {
        return new LoadFamilyHistoryTask(this).execute();
    }

    /**
     * Drops the trailing separator that collectByType appends. An empty string becomes "无", so a
     * relative without records still shows text.
     */
    private String trimLastChar(String str) {
        return !TextUtils.isEmpty(str) ? str.substring(0, str.length() - 1) : "无";
    }

    private List buildItems(List diseaseList) {
        List items = new ArrayList();
        // Index i of relations, disease and icons describes the same row, and row i stands for
        // type i + 1, the type onItemClick passes on. The three arrays must keep this order.
        String[] relations = {"父亲", "母亲", "兄妹", "父亲的父母", "母亲的父母"};
        String[] disease = collectByType(diseaseList);
        int[] icons = {R.drawable.icon_health_21, R.drawable.icon_health_22, R.drawable.icon_health_24,
                R.drawable.icon_health_23, R.drawable.icon_health_25};
        for (int i = 0; i < icons.length; i++) {
            Map<String, Object> item = new HashMap();
            item.put("icon", icons[i]);
            item.put("title", relations[i]);
            item.put("disease", disease[i]);
            items.add(item);
        }
        return items;
    }

    /**
     * Joins the disease names of each type 1 to 5, appending "、" after every name; records of any
     * other type are skipped. Example: if only type 1 has records, "A" and "B", the result after
     * trimming is {"A、B", "无", "无", "无", "无"}.
     */
    private String[] collectByType(List list) {
        String ff = "";
        String mf = "";
        String bs = "";
        String fm = "";
        String mm = "";
        for (int i = 0; i < list.size(); i++) {
            switch (((MedicalHistory) list.get(i)).getType()) {
                case 1: {
                    ff += ((MedicalHistory) list.get(i)).getDiseaseName() + "、";
                    break;
                }
                case 2: {
                    mf += ((MedicalHistory) list.get(i)).getDiseaseName() + "、";
                    break;
                }
                case 3: {
                    bs += ((MedicalHistory) list.get(i)).getDiseaseName() + "、";
                    break;
                }
                case 4: {
                    fm += ((MedicalHistory) list.get(i)).getDiseaseName() + "、";
                    break;
                }
                case 5: {
                    mm += ((MedicalHistory) list.get(i)).getDiseaseName() + "、";
                    break;
                }
            }
        }
        ff = trimLastChar(ff);
        mf = trimLastChar(mf);
        bs = trimLastChar(bs);
        fm = trimLastChar(fm);
        mm = trimLastChar(mm);
        return new String[]{ff, mf, bs, fm, mm};
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only when the opened history screen reports RESULT_OK, and not while a load is
        // still held.
        if (requestCode == 20150821 && resultCode == RESULT_OK) {
            if (loadTask == null) {
                loadTask = startLoad();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_family_medical_history_activity);
        titleBar = (TitleView) findViewById(R.id.title_bar);
        listView = (ListView) findViewById(R.id.listView);
        titleBar.showLeftImageTitle("家族病史", new FamilyBackClickListener(this));
        listView.setOnItemClickListener(this);

        loadView = (LoadView) findViewById(R.id.loadView);
        loadView.setVisibility(View.GONE);
        loadView.addOnBtnClickListener(new FamilyRetryListener(this));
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
        loadView.completeLoad();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent familyIntent = new Intent(this, MedicalHistoryActivity.class);
        // Row positions 0 to 4 become types 1 to 5, the same numbering used by the load and by
        // collectByType.
        familyIntent.putExtra("type", position + 1);
        startActivityForResult(familyIntent, 20150821);
    }

    /**
     * Loads the histories of the five relatives (types 1 to 5) and shows one row for each.
     */
    static class LoadFamilyHistoryTask extends AsyncTask<Void, Void, List> {
        private final FamilyMedicalHistoryActivity activity;
        /**
         * Set on the background thread when a fetch fails and read in onPostExecute; null means
         * the load succeeded.
         */
        private Exception e;

        LoadFamilyHistoryTask(FamilyMedicalHistoryActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            activity.loadView.startLoad();
        }

        @Override
        protected List doInBackground(Void... params) {
            try {
                List<MedicalHistory> histories = new ArrayList<MedicalHistory>();
                for (int type = 1; type <= 5; type++) {
                    // Makes one request per type and appends the results in type order. A failure
                    // in any request discards every result.
                    histories.addAll(activity.getAppClient().getMedicalHistory(type));
                }
                return histories;
            } catch (Exception e) {
                this.e = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(List histories) {
            // Cleared first so that a later retry or reload can start a new load, whether this one
            // failed or not.
            activity.loadTask = null;
            if (e == null) {
                activity.loadView.completeLoad();
                activity.adapter = new SimpleAdapter(activity, activity.buildItems(histories),
                        R.layout.health_family_history_item, new String[]{"icon", "title", "disease"},
                        new int[]{R.id.img, R.id.txtTitle, R.id.txtDisease});
                activity.listView.setAdapter(activity.adapter);
            } else {
                activity.loadView.setError(e.getMessage());
            }
        }
    }
}
