/*
 * Fetches the whole allergy list in the background, keeps only the items whose type matches, and
 * hands them to the activity's adapter. loadTask is cleared when the task ends, so a retry can
 * start a new load.
 */
package com.welvidex.guiyiyun.ui.health;

import com.welvidex.data.model.AllergyItem;
import com.welvidex.guiyiyun.ui.common.LoadViewTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the allergies of one type (1 food, 2 contact, 3 drug) into the list.
 */
class LoadAllergiesTask extends LoadViewTask<List<AllergyItem>> {
    private final AllergyDetailActivity activity;
    private final int type;

    LoadAllergiesTask(AllergyDetailActivity activity, int type) {
        super(activity.loadView);
        this.activity = activity;
        this.type = type;
    }

    @Override
    protected List<AllergyItem> load() throws Exception {
        // getAllergyList takes no type, so filtering happens here. For example, with type 3 only
        // items of type 3 are kept, and no match gives an empty list.
        List<AllergyItem> allergies = new ArrayList<AllergyItem>();
        for (AllergyItem item : activity.getAppClient().getAllergyList()) {
            if (item.getType() == type) {
                allergies.add(item);
            }
        }
        return allergies;
    }

    @Override
    protected void onPostExecute(List<AllergyItem> allergies) {
        activity.loadTask = null;
        super.onPostExecute(allergies);
    }

    @Override
    protected void show(List<AllergyItem> allergies) {
        activity.adapter.setAllergies(allergies);
    }
}
