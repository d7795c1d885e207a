package com.welvidex.appclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.welvidex.appclient.app.DrugAbstract;
import com.welvidex.appclient.app.DrugOrder;
import com.welvidex.appclient.app.DrugToBuy;
import com.welvidex.appclient.app.ReceiptAddress;
import com.welvidex.guiyiyun.common.NetConfig;
import com.welvidex.stubs.server.AppServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * AppClient against the stand-in app server on a free loopback port, reached through NetConfig's setting as the
 * application does.
 */
@RunWith(RobolectricTestRunner.class)
public class AppClientTest {
    private AppServer server;
    private AppClient client;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        NetConfig config = new NetConfig(context);
        config.setServiceAddr("127.0.0.1");
        config.setServicePort(server.getPort());
        config.save();
        client = new AppClient(new NetConfig(context).getServiceBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginChecksThePassword() throws Exception {
        try {
            client.userLogin("13800000001", "wrong", "2.2.9.0603");
            fail();
        } catch (VoidPasswordException e) {
            assertEquals(ErrorCode.toString(-6), e.getMessage());
        }
        client.setToken(client.userLogin("13800000001", "123456", "2.2.9.0603"));
        assertEquals("小张", client.readUserInfo().getNickname());
    }

    @Test
    public void callWithoutLoginGivesTheNoLoginListener() throws Exception {
        final boolean[] called = {false};
        client.setOnNoLoginListenner(new AppClient.OnNoLoginListenner() {
            @Override
            public void onNoLogin() {
                called[0] = true;
            }
        });
        client.setToken("no-such-token");
        try {
            client.getReceiptAddress();
            fail();
        } catch (Exception e) {
            // the listener answers -7; the call itself has no result
        }
        assertTrue(called[0]);
    }

    @Test
    public void registerWithTheCheckCode() throws Exception {
        String phone = "13900000009";
        assertEquals(AppClient.ACCOUNT_STATUS_NOT_EXIST, client.checkUserAccount(phone));
        client.sendCheckCode(phone, 1);
        try {
            client.sendCheckCode(phone, 1);
            fail();
        } catch (Exception e) {
            assertEquals(ErrorCode.toString(-11), e.getMessage());
        }
        try {
            client.userReg("imei-1", phone, "000000".equals(server.getLastCheckCode(phone)) ? "111111" : "000000",
                    "secret", 106.7, 26.5);
            fail();
        } catch (Exception e) {
            assertEquals(ErrorCode.toString(-5), e.getMessage());
        }
        client.userReg("imei-1", phone, server.getLastCheckCode(phone), "secret", 106.7, 26.5);
        assertEquals(AppClient.ACCOUNT_STATUS_EXIST, client.checkUserAccount(phone));
        assertFalse(client.userLogin(phone, "secret", "2.2.9.0603").isEmpty());
    }

    @Test
    public void checkCodesStopAtTheDailyLimit() throws Exception {
        for (int i = 0; i < 5; i++) {
            client.sendCheckCode("13800000001", 2);
            server.advanceClock(61 * 1000L);
        }
        try {
            client.sendCheckCode("13800000001", 2);
            fail();
        } catch (Exception e) {
            assertEquals(ErrorCode.toString(-16), e.getMessage());
        }
    }

    @Test
    public void receiptAddressRoundTrip() throws Exception {
        client.setToken(client.userLogin("13800000002", "654321", "2.2.9.0603"));
        ReceiptAddress address = new ReceiptAddress();
        address.setContactName("李梅");
        address.setContactPhone("13800000002");
        address.setContactAddress("贵阳市南明区花果园M区3栋");
        long id = client.addReceiptAddress(address);

        address.setId(id);
        address.setContactAddress("");
        address.setSposterId(3);
        client.updateReceiptAddress(address);
        List<ReceiptAddress> list = client.getReceiptAddress();
        assertEquals(1, list.size());
        assertEquals(id, list.get(0).getId());
        assertEquals(3, list.get(0).getSposterId());
        assertEquals("速递易 花果园M区3栋一楼", list.get(0).getContactAddress());

        client.delReceiptAddress(String.valueOf(id));
        assertTrue(client.getReceiptAddress().isEmpty());
    }

    @Test
    public void orderIsPricedByTheStoreAndCancelled() throws Exception {
        client.setToken(client.userLogin("13800000001", "123456", "2.2.9.0603"));
        DrugOrder order = new DrugOrder();
        order.setDrugStoreId(1);
        order.setContactName("张三");
        order.setContactPhone("13800000001");
        order.setContactAddress("贵阳市云岩区中华北路1号");
        order.setPayMethod(1);
        order.getDrugs().add(drug(101, 2, 0.01));
        order.getDrugs().add(drug(106, 1, 0.01));
        client.addDrugOrder2(order);
        assertEquals(12.5 * 2 + 8.5, order.getAmount(), 0.001);

        DrugOrder saved = client.getDrugOrderDetail(order.getId());
        assertEquals(DrugOrder.STATUS_WAIT_ACCEPT, saved.getStatus());
        assertEquals(12.5, saved.getDrugs().get(0).getUnitPrice(), 0.001);

        client.cancelDrugOrder(order.getId());
        assertEquals(DrugOrder.STATUS_CLIENT_CANCEL, client.getDrugOrderDetail(order.getId()).getStatus());
        try {
            client.confirmOrder(order.getId());
            fail();
        } catch (Exception e) {
            assertEquals(ErrorCode.toString(-10), e.getMessage());
        }
    }

    private static DrugToBuy drug(long id, int count, double price) throws Exception {
        DrugToBuy d = new DrugToBuy();
        d.deserialize(new JSONObject().put("id", id).put("count", count).put("price", price));
        return d;
    }

    @Test
    public void drugsOfACategoryComePageByPage() throws Exception {
        // category 1 holds 8 drugs in its sub-categories; the app counts pages from 0
        List<DrugAbstract> first = client.getDrugAbstractByCategory(1L, 3, 0);
        List<DrugAbstract> last = client.getDrugAbstractByCategory(1L, 3, 2);
        assertEquals(3, first.size());
        assertEquals(Long.valueOf(101), first.get(0).getId());
        assertEquals(2, last.size());
        assertEquals(Long.valueOf(108), last.get(1).getId());
        assertTrue(client.getDrugAbstractByCategory(1L, 3, 3).isEmpty());
    }
}
