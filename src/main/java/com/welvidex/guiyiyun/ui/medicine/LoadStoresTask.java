/*
 * Fetches from the server the stores selling the activity's drug near a given position, then on
 * the UI thread either shows the error in the load view or sorts the stores into the activity's
 * list.
 */
package com.welvidex.guiyiyun.ui.medicine;

import android.os.AsyncTask;
import android.view.View;

import com.welvidex.appclient.store.StoreInfo;

import java.util.List;

/**
 * Loads the stores near the user's fix that sell the drug, nearest first; the load view turns
 * meanwhile and offers a retry when loading fails.
 */
class LoadStoresTask extends AsyncTask<Void, Void, List<StoreInfo>> {
    private final DrugStoresOnSaleActivity activity;
    private final double latitude;
    private final double longitude;
    /**
     * Set when the fetch throws; onPostExecute checks it before the result, which is null then.
     */
    private Exception e;

    LoadStoresTask(DrugStoresOnSaleActivity activity, double latitude, double longitude) {
        this.activity = activity;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected List<StoreInfo> doInBackground(Void... params) {
        try {
            return activity.getAppClient().getDrugStoresOnSale(activity.drugId, activity.scanId, longitude, latitude);
        } catch (Exception e) {
            this.e = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<StoreInfo> stores) {
        if (e != null) {
            // Cleared so a new load task can be started.
            activity.loadTask = null;
            activity.loadView.setError(e.getMessage());
            return;
        }
        activity.loadView.completeLoad();
        // Sorted before copying into items, so the adapter shows them in that order.
        activity.sortItems(stores);
        activity.items.clear();
        activity.items.addAll(stores);
        activity.adapter.notifyDataSetChanged();
        activity.emptyText.setVisibility(stores.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
