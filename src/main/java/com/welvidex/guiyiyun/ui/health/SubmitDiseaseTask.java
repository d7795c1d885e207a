package com.welvidex.guiyiyun.ui.health;

import android.os.AsyncTask;

/**
 * Adds the chosen or typed allergen of the picker's type (1 food, 2 contact, 3 drug); once saved
 * the picker closes with RESULT_OK, so the allergy list reloads.
 */
class SubmitDiseaseTask extends AsyncTask<Void, Void, Void> {
    private final EditDiseaseActivity activity;
    private final int type;
    private final String name;
    private Exception e;

    SubmitDiseaseTask(EditDiseaseActivity activity, int type, String name) {
        this.activity = activity;
        this.type = type;
        this.name = name;
    }

    @Override
    protected void onPreExecute() {
        activity.showProgress();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            activity.getAppClient().addAllergy(type, name);
        } catch (Exception e) {
            this.e = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.submitTask = null;
        activity.progress.dismiss();
        if (e == null) {
            activity.setResult(EditDiseaseActivity.RESULT_OK);
            activity.finish();
        } else {
            activity.toastShortInfo(e.getMessage());
        }
    }
}
