/*
 * Seeds twelve drug orders for the logged-in user through the app client, then opens the order tab
 * and checks paging. The first load shows ten orders, and one footer refresh brings in the other
 * two. A second refresh finds nothing more, toasts 没有数据了 and leaves the count at twelve.
 */
package com.welvidex.guiyiyun.ui.main;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.welvidex.appclient.app.DrugOrder;
import com.welvidex.appclient.app.DrugToBuy;
import com.welvidex.guiyiyun.AppTest;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.PullToRefreshView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderFragmentTest extends AppTest {

    @Test
    public void orderTabListsTheUsersOrdersPageByPage() throws Exception {
        loginSeedUser();
        // Each order buys drug 101 with a count from 1 to 12, so the twelve orders differ.
        for (int i = 0; i < 12; i++) {
            DrugOrder order = new DrugOrder();
            order.setDrugStoreId(1);
            order.setContactName("小张");
            order.setContactPhone(SEED_ACCOUNT);
            order.setContactAddress("贵阳市云岩区中华北路1号");
            order.setPayMethod(1);
            DrugToBuy drug = new DrugToBuy();
            drug.setId(101);
            drug.setCount(1 + i);
            order.getDrugs().add(drug);
            app().getAppClient().addDrugOrder2(order);
        }
        MainActivity main = startApp(MainActivity.class).get();
        main.findViewById(R.id.btn_main_2).performClick();
        final ListView list = (ListView) main.findViewById(R.id.order_listview);
        // The first page holds ten, so two of the twelve orders are still on the server.
        waitUntil(() -> list.getAdapter().getCount() == 10);
        show("main_orders", main);
        shown(main.findViewById(R.id.btn_image));
        shown(list.getChildAt(0));

        OrderFragment fragment = fragment(main, OrderFragment.class);
        PullToRefreshView refreshView = (PullToRefreshView) main.findViewById(R.id.order_list_refresh);
        // Calling `onFooterRefresh` directly does what pulling up at the end of the list would.
        fragment.onFooterRefresh(refreshView);
        waitUntil(() -> list.getAdapter().getCount() == 12);
        // The second footer refresh finds no more rows; the toast is read at once, with no wait.
        fragment.onFooterRefresh(refreshView);
        assertEquals("没有数据了", ShadowToast.getTextOfLatestToast());
        assertEquals(12, list.getAdapter().getCount());
    }
}
