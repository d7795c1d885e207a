/*
 * Fetches the option names for the picker's type in the background and shows them as a one-line
 * list. Clearing loadTask when the task ends lets DiseaseRetryListener start another load.
 */
package com.welvidex.guiyiyun.ui.health;

import android.widget.SimpleAdapter;

import com.welvidex.guiyiyun.ui.common.LoadViewTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the choices of the picker's type (1-3 allergens, 4 diseases) into its list, one map a
 * row with the name under "option".
 */
class LoadDiseasesTask extends LoadViewTask<List<String>> {
    private final EditDiseaseActivity activity;
    private final int type;

    LoadDiseasesTask(EditDiseaseActivity activity, int type) {
        super(activity.loadView);
        this.activity = activity;
        this.type = type;
    }

    @Override
    protected List<String> load() throws Exception {
        return activity.getAppClient().getDiseaseOptions(type);
    }

    @Override
    protected void onPostExecute(List<String> options) {
        activity.loadTask = null;
        super.onPostExecute(options);
    }

    @Override
    protected void show(List<String> options) {
        // SimpleAdapter reads each row as a map, so every name is wrapped under the "option" key.
        // The from array below maps that key to text1.
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        for (String option : options) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("option", option);
            items.add(item);
        }
        // A new adapter replaces the old one on each successful load. An empty options list gives
        // an empty list view.
        activity.listView.setAdapter(new SimpleAdapter(activity, items, android.R.layout.simple_list_item_1,
                new String[]{"option"}, new int[]{android.R.id.text1}));
    }
}
