/*
 * Exercises the drug-order flow against the test server: a consult's recommended drugs, the order
 * form with an address picked, submission by cash on delivery or online payment, buying at the
 * store, and the detail screen's cancel, confirm and delete actions. Each test logs in as a fixed
 * account, gives it a receipt address if it has none, and takes the consult id from the first
 * recommendation. orderFormWithAddress and submit chain the UI steps. openNewOrder places an order
 * through the client, can force its status on the server, and opens it from the order list.
 */
package com.welvidex.guiyiyun.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidex.appclient.AppClient;
import com.welvidex.appclient.app.DrugOrder;
import com.welvidex.appclient.app.DrugOrderAbstract;
import com.welvidex.appclient.app.DrugToBuy;
import com.welvidex.appclient.app.ReceiptAddress;
import com.welvidex.guiyiyun.AppTest;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.mycenter.OrderActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import static com.welvidex.guiyiyun.ui.mycenter.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Buying recommended drugs, paying, and the order detail actions; each screen drawn to target/screens/. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderTest extends AppTest {
    /**
     * Business id of the first recommended consult, set before each test and used by every drug
     * and order lookup below.
     */
    private long consId;

    @Before
    public void logInWithAnAddress() throws Exception {
        login("13800000001", "123456");
        AppClient client = app().getAppClient();
        // An address is added only when the account has none, so repeated runs don't add
        // duplicates, and later code can always take the first address.
        if (client.getReceiptAddress().isEmpty()) {
            ReceiptAddress address = new ReceiptAddress();
            address.setContactName("张三");
            address.setContactPhone("13800000001");
            address.setContactAddress("贵阳市云岩区中华北路1号");
            client.addReceiptAddress(address);
        }
        // Assumes at least one recommendation exists; get(0) throws on an empty list.
        consId = client.searchRecommendAbstract2(10, 0).get(0).getBusiId();
    }

    /** Recommended drugs of a consult, priced by the store, up to the order form with an address picked. */
    private AddOrderActivity orderFormWithAddress() throws Exception {
        // The buy screen gets type 2 and the consult id, the same pair the store-purchase test
        // passes.
        DrugToBuyActivity buy = start(DrugToBuyActivity.class, new Intent(app(), DrugToBuyActivity.class)
                .putExtra("type", 2).putExtra("consId", consId));
        ListView drugs = (ListView) buy.findViewById(R.id.listView);
        // The list fills after an asynchronous load, so the test waits for at least one row before
        // it compares prices.
        waitUntil(() -> drugs.getAdapter() != null && drugs.getAdapter().getCount() > 0);
        // The expected total is the sum of unit price × count over the client's own copy of the
        // drugs. For example, 12.5 × 2 plus 8 × 1 gives 33.0, which is then formatted with the
        // app's price format before it is compared.
        double amount = 0;
        for (DrugToBuy drug : app().getAppClient().getDrugToBuy(consId)) {
            // Each drug must carry a store price; with zero prices the total check would prove
            // nothing.
            assertTrue(drug.getUnitPrice() > 0);
            amount += drug.getUnitPrice() * drug.getCount();
        }
        assertEquals(com.welvidex.guiyiyun.common.FormatUtil.priceFormat(amount), text(buy, R.id.totalPrice));
        show("order_drug_to_buy", buy);
        shown(buy.findViewById(R.id.totalPrice));
        shown(buy.findViewById(R.id.drugStoreName));
        shown(drugs.getChildAt(0));
        shown(buy.findViewById(R.id.gotoOrder)).performClick();

        // The form is started from the intent the buy screen launched, so it receives the same
        // extras.
        AddOrderActivity form = start(AddOrderActivity.class, shadowOf(buy).getNextStartedActivity());
        form.findViewById(R.id.addressInfo).performClick();
        // Tapping the address row asks for a result. The same intent is handed back later,
        // together with the picker's result.
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        SelectReceiptAddressActivity select = start(SelectReceiptAddressActivity.class, pick.intent);
        ListView addresses = (ListView) select.findViewById(R.id.listView);
        waitUntil(() -> addresses.getAdapter() != null && addresses.getAdapter().getCount() > 0);
        show("order_select_address", select);
        // Clicking the first row picks that address and finishes the picker at once.
        addresses.performItemClick(addresses.getAdapter().getView(0, null, addresses), 0, addresses.getAdapter().getItemId(0));
        assertTrue(select.isFinishing());
        // The picker's code and data are delivered to the form by hand, since Robolectric does not
        // pass results between these activities.
        shadowOf(form).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertFalse(text(form, R.id.txtAddress).isEmpty());
        show("order_add_order", form);
        shown(form.findViewById(R.id.txtAddress));
        shown(form.findViewById(R.id.online_pay));
        shown(form.findViewById(R.id.pay_on_deliver));
        shown(form.findViewById(R.id.totalPrice));
        shown(form.findViewById(R.id.gotoPay));
        return form;
    }

    /** Submits the form and returns the screen it opened next. */
    private Intent submit(AddOrderActivity form) throws Exception {
        // The static flag is reset first, so the check after the click proves that this submission
        // set it.
        OrderActivity.hasNewOrder = false;
        form.findViewById(R.id.gotoPay).performClick();
        waitUntil(form::isFinishing);
        assertTrue(OrderActivity.hasNewOrder);
        // The form finishes after it starts the next screen, which is PayActivity or
        // SuccessActivity depending on the chosen pay method.
        return shadowOf(form).getNextStartedActivity();
    }

    @Test
    public void cashOnDeliveryEndsOnTheSuccessScreen() throws Exception {
        AddOrderActivity form = orderFormWithAddress();
        // Without this click the form submits as online payment, which the next test relies on.
        form.findViewById(R.id.pay_on_deliver).performClick();
        Intent next = submit(form);
        assertEquals(SuccessActivity.class.getName(), next.getComponent().getClassName());
        SuccessActivity success = start(SuccessActivity.class, next);
        assertTrue(text(success, R.id.txtPayType).endsWith("货到付款"));
        show("order_success", success);
        shown(success.findViewById(R.id.txtPayType));
        shown(success.findViewById(R.id.btnFinish));
        // The order id travels as the orderNum extra; 0 is the default when the extra is missing.
        long orderId = next.getLongExtra("orderNum", 0);
        assertEquals(DrugOrderAbstract.PAY_METHOD_RECEIVE, app().getAppClient().getDrugOrderDetail(orderId).getPayMethod());
    }

    @Test
    public void onlinePaymentOpensThePayPageAndTheOrderStaysUnpaid() throws Exception {
        Intent next = submit(orderFormWithAddress());
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
        long orderId = next.getLongExtra("orderNum", 0);
        double pay = next.getDoubleExtra("orderPay", 0);
        double priced = 0; // the server prices the order from the store's prices
        for (DrugToBuy drug : app().getAppClient().getDrugToBuy(consId)) {
            priced += drug.getUnitPrice() * drug.getCount();
        }
        // The values are compared with a tolerance because both are sums of doubles.
        assertEquals(priced, pay, 0.001);
        PayActivity payActivity = start(PayActivity.class, next);
        show("order_pay", payActivity);
        WebView web = (WebView) payActivity.findViewById(R.id.payWebView);
        // The shadow records the last URL the WebView was asked to load.
        String payUrl = shadowOf(web).getLastLoadedUrl();
        assertEquals(app().getAppClient().getAlipayUrl(orderId, pay), payUrl);
        // The pay URL is also fetched over HTTP and must answer 200, so the test needs that host
        // reachable.
        HttpURLConnection page = (HttpURLConnection) new URL(payUrl).openConnection();
        assertEquals(200, page.getResponseCode());
        page.disconnect();
        // Only opening the pay page, without paying, leaves the order waiting for payment.
        assertEquals(DrugOrderAbstract.STATUS_WAIT_PAYMENT, app().getAppClient().getDrugOrderDetail(orderId).getStatus());
    }

    @Test
    public void buyingAtTheStoreOpensTheOrderToShowThere() throws Exception {
        DrugToBuyActivity buy = start(DrugToBuyActivity.class, new Intent(app(), DrugToBuyActivity.class)
                .putExtra("type", 2).putExtra("consId", consId));
        ListView drugs = (ListView) buy.findViewById(R.id.listView);
        waitUntil(() -> drugs.getAdapter() != null && drugs.getAdapter().getCount() > 0);
        shown(buy.findViewById(R.id.gotoDrugStore)).performClick();
        // Choosing the store places the order right away and finishes the screen. It opens the
        // store detail screen with the id under order_id instead of orderNum.
        waitUntil(buy::isFinishing);
        Intent next = shadowOf(buy).getNextStartedActivity();
        assertEquals(OrderDetail_1_Activity.class.getName(), next.getComponent().getClassName());
        long orderId = next.getLongExtra("order_id", 0);
        assertEquals(DrugOrderAbstract.PAY_METHOD_TOSTORE, app().getAppClient().getDrugOrderDetail(orderId).getPayMethod());

        OrderDetail_1_Activity detail = start(OrderDetail_1_Activity.class, next);
        // The order number field starts empty, so its text marks when the detail has loaded.
        waitUntil(() -> !text(detail, R.id.txt_order_num).isEmpty());
        assertEquals(orderId, Long.parseLong(text(detail, R.id.txt_order_num)));
        show("order_detail_store", detail);
        shown(detail.findViewById(R.id.txt_order_num));
        shown(detail.findViewById(R.id.txt_delivery_drugstore));
        shown(detail.findViewById(R.id.txt_amount_payable));
    }

    /** Places an order through the client and opens it from My orders. */
    private OrderDetail_0_Activity openNewOrder(int status) throws Exception {
        // The order mirrors what the form submits: the consult, the store from its delivery info,
        // cash on delivery, the first address and every recommended drug.
        AppClient client = app().getAppClient();
        DrugOrder order = new DrugOrder();
        order.setCounsultRecordId(consId);
        order.setDrugStoreId(client.getDeliveryInfo(consId).getDrogStoreId());
        order.setPayMethod(DrugOrderAbstract.PAY_METHOD_RECEIVE);
        ReceiptAddress address = client.getReceiptAddress().get(0);
        order.setContactName(address.getContactName());
        order.setContactPhone(address.getContactPhone());
        order.setContactAddress(address.getContactAddress());
        for (DrugToBuy drug : client.getDrugToBuy(consId)) {
            order.getDrugs().add(drug);
        }
        // The test reads the order's id right after this call, so it expects addDrugOrder2 to fill
        // that id in.
        client.addDrugOrder2(order);
        // Status 0 leaves the order as placed. Any other status is set on the server so that a
        // test reaches that state directly.
        if (status != 0) {
            server().setOrderStatus(order.getId(), status);
        }

        OrderActivity orders = start(OrderActivity.class);
        ListView list = (ListView) orders.findViewById(R.id.order_listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The new order must be the first row, which assumes the list shows the newest order
        // first.
        assertEquals(order.getId(), list.getAdapter().getItemId(0));
        show("order_list", orders);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        OrderDetail_0_Activity detail = start(OrderDetail_0_Activity.class, shadowOf(orders).getNextStartedActivity());
        waitUntil(() -> !text(detail, R.id.txtOrderNum).isEmpty());
        // The status goes into the screenshot name, so each order state gets its own image.
        show("order_detail_" + status, detail);
        shown(detail.findViewById(R.id.txtOrderNum));
        return detail;
    }

    @Test
    public void cancelsAnOrder() throws Exception {
        OrderDetail_0_Activity detail = openNewOrder(DrugOrderAbstract.STATUS_WAIT_ACCEPT);
        long id = Long.parseLong(text(detail, R.id.txtOrderNum));
        // An order that waits for acceptance offers cancelling on the right button.
        assertEquals("取消订单", text(detail, R.id.btnRight));
        shown(detail.findViewById(R.id.btnRight));
        detail.findViewById(R.id.btnRight).performClick();
        // Cancelling needs a confirmation, after which the detail screen finishes with RESULT_OK.
        confirmDialog();
        waitUntil(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(DrugOrderAbstract.STATUS_CLIENT_CANCEL, app().getAppClient().getDrugOrderDetail(id).getStatus());
    }

    @Test
    public void confirmsADeliveredOrderThenDeletesIt() throws Exception {
        OrderDetail_0_Activity detail = openNewOrder(DrugOrderAbstract.STATUS_RECEIVED);
        long id = Long.parseLong(text(detail, R.id.txtOrderNum));
        // A received order offers receipt confirmation on the left button.
        assertEquals("确认收货", text(detail, R.id.btnLeft));
        shown(detail.findViewById(R.id.btnLeft));
        // the progress steps: done up to received, and a done step looks unlike the next one
        assertTrue(shown(detail.findViewById(R.id.txtStatusReceived)).isSelected());
        assertFalse(shown(detail.findViewById(R.id.txtStatusCompleted)).isSelected());
        assertNotEquals(((TextView) detail.findViewById(R.id.txtStatusReceived)).getCurrentTextColor(),
                ((TextView) detail.findViewById(R.id.txtStatusCompleted)).getCurrentTextColor());
        detail.findViewById(R.id.btnLeft).performClick();
        // After confirmation the right button turns into delete, which shows that the new status
        // has reached the screen.
        waitUntil(() -> "删除订单".equals(text(detail, R.id.btnRight)));
        assertEquals(DrugOrderAbstract.STATUS_COMPLETE, app().getAppClient().getDrugOrderDetail(id).getStatus());

        detail.findViewById(R.id.btnRight).performClick();
        confirmDialog();
        waitUntil(detail::isFinishing);
        // The deleted order must not be among the first 100 results of the order search.
        for (DrugOrderAbstract order : app().getAppClient().searchdrugOrderAbstract(100, 0)) {
            assertNotEquals(id, order.getId());
        }
    }
}
