package com.welvidex.guiyiyun.ui.medicine;

import com.welvidex.appclient.store.StoreInfo;

import java.util.Comparator;

/**
 * Nearest store first (by the distance the server gives from the user's fix).
 */
class SortStoresComparator implements Comparator<Object> {

    SortStoresComparator(DrugStoresOnSaleActivity activity) {
    }

    @Override
    public int compare(Object a, Object b) {
        return Long.compare(((StoreInfo) a).getDistance(), ((StoreInfo) b).getDistance());
    }
}
