package com.welvidex.guiyiyun.ui.health;

import android.os.AsyncTask;

import com.welvidex.data.model.AllergyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the allergies of one type (1 food, 2 contact, 3 drug) into the list.
 */
class LoadAllergiesTask extends AsyncTask<Void, Void, List<AllergyItem>> {
    private final AllergyDetailActivity activity;
    private final int type;
    private Exception e;

    LoadAllergiesTask(AllergyDetailActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    protected void onPreExecute() {
        activity.loadView.startLoad();
    }

    @Override
    protected List<AllergyItem> doInBackground(Void... params) {
        try {
            List<AllergyItem> allergies = new ArrayList<AllergyItem>();
            for (AllergyItem item : activity.getAppClient().getAllergyList()) {
                if (item.getType() == type) {
                    allergies.add(item);
                }
            }
            return allergies;
        } catch (Exception e) {
            this.e = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<AllergyItem> allergies) {
        activity.loadTask = null;
        if (e == null) {
            activity.loadView.completeLoad();
            activity.adapter.setAllergies(allergies);
        } else {
            activity.loadView.setError(e.getMessage());
        }
    }
}
