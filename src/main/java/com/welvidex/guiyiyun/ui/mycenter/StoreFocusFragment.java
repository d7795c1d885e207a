/*
 * Supplies the store-specific parts of a followed-items list: the base fragment loads through
 * loadItems, shows each store with getName and getDetail, and falls back to getEmptyText when none
 * come back.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import com.welvidex.appclient.store.StoreInfo;

import java.util.List;

/**
 * The drug stores the user follows: name and address.
 */
public class StoreFocusFragment extends FocusListFragment<StoreInfo> {
    @Override
    List<StoreInfo> loadItems() throws Exception {
        return getAppClient().getFocusStores();
    }

    @Override
    String getName(StoreInfo item) {
        return item.getStoreName();
    }

    @Override
    String getDetail(StoreInfo item) {
        return item.getStoreAddr();
    }

    @Override
    String getEmptyText() {
        return "还没有关注的药店";
    }
}
