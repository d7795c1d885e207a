package com.welvidex.guiyiyun.ui.health;

import android.os.AsyncTask;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the choices of the picker's type (1-3 allergens, 4 diseases) into its list, one map a
 * row with the name under "option".
 */
class LoadDiseasesTask extends AsyncTask<Void, Void, List<String>> {
    private final EditDiseaseActivity activity;
    private final int type;
    private Exception e;

    LoadDiseasesTask(EditDiseaseActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    protected void onPreExecute() {
        activity.loadView.startLoad();
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        try {
            return activity.getAppClient().getDiseaseOptions(type);
        } catch (Exception e) {
            this.e = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<String> options) {
        activity.loadTask = null;
        if (e == null) {
            activity.loadView.completeLoad();
            List<Map<String, String>> items = new ArrayList<Map<String, String>>();
            for (String option : options) {
                Map<String, String> item = new HashMap<String, String>();
                item.put("option", option);
                items.add(item);
            }
            activity.listView.setAdapter(new SimpleAdapter(activity, items, android.R.layout.simple_list_item_1,
                    new String[]{"option"}, new int[]{android.R.id.text1}));
        } else {
            activity.loadView.setError(e.getMessage());
        }
    }
}
