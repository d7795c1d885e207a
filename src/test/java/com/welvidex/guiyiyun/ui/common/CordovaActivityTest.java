/*
 * Tests CordovaActivity, the web container, on pages of the app's fake server. open builds it on a
 * page and keeps the screen and its CordovaWebView in fields that the other helpers read. exec
 * plays a page's cordova.exec by calling the JavaScript interface the web view registered. answer
 * waits for the container to evaluate a callbackFromNative call for that callback id and parses
 * its arguments as a JSON array; success and error assert its outcome and return the message. Each
 * test calls plug-in actions and checks what was started, answered, toasted or shown. Activities
 * the container starts are built by hand and their results handed back.
 */
package com.welvidex.guiyiyun.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.google.zxing.BarcodeFormat;
import com.welvidex.appclient.app.DrugOrder;
import com.welvidex.appclient.app.DrugToBuy;
import com.welvidex.guiyiyun.AppTest;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.service.ConsultService;
import com.welvidex.guiyiyun.ui.IndexActivity;
import com.welvidex.guiyiyun.ui.consult.Consult2Activity;
import com.welvidex.guiyiyun.ui.consult.ConsultDoctorActivity;
import com.welvidex.guiyiyun.ui.drugstore.DrugStoreActivity;
import com.welvidex.guiyiyun.ui.mycenter.LoginActivity;
import com.welvidex.guiyiyun.ui.textchat.CommitUserInfoActivity;
import com.welvidex.guiyiyun.ui.textchat.ConsultByTextActivity;
import com.welvidex.appclient.store.StoreInfo;
import com.welvidex.qrcode.activity.Frames;
import com.welvidex.qrcode.activity.QRCodeCaptureActivity;
import com.welvidex.share.ShareActivity;
import com.welvidex.share.ShareActivityForCordova;
import com.welvidex.share.ShareConfig;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * The web container: a server page with its title, close and share, and each plug-in action as a page calls it.
 * Native graphics: the screen is drawn, and the talk stack's JNI libraries bind to VideoConsultTest's sandbox.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CordovaActivityTest extends AppTest {

    /**
     * Set by open, which each test calls before any of the helpers below.
     */
    private CordovaActivity screen;
    private CordovaWebView webView;

    /** Opens the container on a page of the app server, as the private doctor screens do. */
    private CordovaActivity open(String page) throws Exception {
        Robolectric.buildActivity(IndexActivity.class).create();
        // The page URL goes in the web_url extra, and the container loads it unchanged.
        Intent intent = new Intent(app(), CordovaActivity.class).putExtra("web_url", server().getBaseUrl() + page);
        screen = Robolectric.buildActivity(CordovaActivity.class, intent).setup().get();
        webView = (CordovaWebView) screen.findViewById(R.id.tutorialView);
        return screen;
    }

    /** The page's cordova.exec: the call goes through the container's JavaScript bridge. */
    private void exec(String service, String action, String callbackId, Object... args) {
        ((CordovaWebView.JsBridge) shadowOf(webView).getJavascriptInterface(CordovaWebView.BRIDGE_NAME))
                .exec(service, action, callbackId, new JSONArray(Arrays.asList(args)).toString());
    }

    /** What the page's callback got: [callbackId, isSuccess, status, [message], keepCallback]. */
    private JSONArray answer(String callbackId) throws Exception {
        // The prefix includes the quoted id and the comma after it, so waiting for "Menu1" is not
        // satisfied by a call for "Menu10".
        final String call = "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ",";
        // String.valueOf turns a missing script into "null", so polling before any evaluation does
        // not throw.
        waitUntil(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).startsWith(call));
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The text between the first parenthesis and the final character is wrapped in brackets;
        // for example, cordova.callbackFromNative("X",true,1,["m"],false) becomes
        // ["X",true,1,["m"],false].
        return new JSONArray("[" + js.substring(js.indexOf('(') + 1, js.length() - 1) + "]");
    }

    /** The message of a successful answer (null when it has none). */
    private Object success(String callbackId) throws Exception {
        JSONArray a = answer(callbackId);
        // Index 1 is the success flag; on failure the whole answer is shown.
        assertTrue("error " + a, a.getBoolean(1));
        // opt gives null when the message list is empty.
        return a.getJSONArray(3).opt(0);
    }

    private int error(String callbackId) throws Exception {
        JSONArray a = answer(callbackId);
        assertFalse("success " + a, a.getBoolean(1));
        // An error's message is read as an int code.
        return a.getJSONArray(3).getInt(0);
    }

    @Test
    public void opensServerPageWithTitleCloseAndShare() throws Exception {
        open("/page/service.html");
        String url = server().getBaseUrl() + "/page/service.html";
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getUserAgentString().endsWith("FT_GYY"));
        // A plain HTTP request checks that the fake server really serves the page the web view was
        // told to load.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        page.disconnect();
        // the web engine loads it (Robolectric's engine gives the URL as the page's title): the title in the title bar
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        TextView title = (TextView) screen.findViewById(R.id.txt_title);
        // Once the page has started, the title bar shows a placeholder. onPageFinished then copies
        // the web view's title into it.
        assertEquals("···", title.getText().toString());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertEquals(webView.getTitle(), title.getText().toString());
        shown(title);

        // the page shows the menu's share button; it opens the share picker, and the page is shared as a picture
        View menu = screen.findViewById(R.id.img_menu);
        // The true argument shows the menu's share button. The later call with false, at Menu2,
        // makes it INVISIBLE.
        exec("Menu", "showShare", "Menu1", true);
        assertEquals(View.VISIBLE, menu.getVisibility());
        show("cordova", screen);
        shown(menu).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ShareActivityForCordova.class.getName(), pick.intent.getComponent().getClassName());
        ShareActivityForCordova picker = Robolectric.buildActivity(ShareActivityForCordova.class, pick.intent).setup().get();
        show("cordova_share_picker", picker);
        shown(picker.findViewById(com.welvidex.share.R.id.shareToWeixinFriends)).performClick();
        // The picker's choice is handed back to the container, which then shares.
        shadowOf(screen).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // WeChat is not installed: the share says so
        waitUntil(() -> shadowOf(app()).getBroadcastIntents().stream()
                .anyMatch(i -> i.getIntExtra("key_status", 0) == 998));
        // The config the container filled holds the page URL as its content and points at a
        // non-empty image file.
        ShareConfig config = ShareConfig.getInstance();
        assertEquals(url, config.getContent());
        assertTrue(new File(config.getImgUrl()).length() > 0);

        exec("Menu", "showShare", "Menu2", false);
        assertEquals(View.INVISIBLE, menu.getVisibility());
        // The close button finishes the container.
        shown(screen.findViewById(R.id.img_close)).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deviceInfo() throws Exception {
        open("/page/health.html");
        exec("Device", "getInfo", "Device1");
        // Device.getInfo answers with a JSON object.
        JSONObject info = (JSONObject) success("Device1");
        // imei is the login info's device id, and channel is the container's channel code.
        assertEquals(app().getLoginInfo().getDeviceId(), info.getString("imei"));
        assertEquals(screen.getChannelCode(), info.getString("channel"));
        assertEquals("android", info.getString("osType"));
        assertEquals("com.welvidex.guiyiyun", info.getString("appId"));
    }

    @Test
    public void userLoginStateTokenAndInfo() throws Exception {
        open("/page/service.html");
        exec("User", "isUserLogin", "User1");
        // Before login the answer is 0; after login it is 1 (User5).
        assertEquals(0, success("User1"));
        exec("User", "login", "User2");
        // User.login starts LoginActivity for a result, and the answer, the new token, follows
        // once the result is handed back.
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The seed user is logged in directly rather than through LoginActivity, and then
        // RESULT_OK is delivered.
        loginSeedUser();
        shadowOf(screen).receiveResult(login.intent, Activity.RESULT_OK, null);
        String token = app().getLoginInfo().getToken();
        assertEquals(token, success("User2"));

        exec("User", "getTokenId", "User3");
        assertEquals(token, success("User3"));
        exec("User", "getUserInfo", "User4");
        assertEquals("小张", ((JSONObject) success("User4")).getString("nickname"));
        exec("User", "isUserLogin", "User5");
        assertEquals(1, success("User5"));
    }

    @Test
    public void location() throws Exception {
        LocationClient.setDevicePosition(app(), 26.5783, 106.7135, "贵州省", "贵阳市", "云岩区", "贵州省贵阳市云岩区中华北路1号");
        open("/page/health.html");
        exec("Location", "start", "Location1");
        // Location.start answers with a JSON fix made from the position set above.
        JSONObject fix = (JSONObject) success("Location1");
        assertEquals(106.7135, fix.getDouble("longitude"), 1e-9);
        assertEquals(26.5783, fix.getDouble("latitude"), 1e-9);
        assertEquals("贵州省贵阳市云岩区中华北路1号", fix.getString("address"));
    }

    @Test
    public void showsStoreOnMap() throws Exception {
        open("/page/service.html");
        // The argument 1 is a store id. The opened DrugStoreActivity carries the store the app
        // client returns for that id.
        exec("Map", "showStore", "Map1", 1);
        success("Map1");
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(DrugStoreActivity.class.getName(), intent.getComponent().getClassName());
        StoreInfo store = (StoreInfo) intent.getSerializableExtra(DrugStoreActivity.KEY_STORE_INFO);
        assertEquals(app().getAppClient().getOrderStoreInfo(1).getStoreName(), store.getStoreName());
    }

    @Test
    public void startsVideoConsultAndOpensDoctorList() throws Exception {
        open("/page/service.html");
        exec("Consult", "start", "Consult1", 0, "ph001", 0, 1);
        // The answer is followed by a started ConsultService carrying the account and consult type
        // 1, and by Consult2Activity.
        success("Consult1");
        Intent service = nextStartedService();
        assertEquals(ConsultService.class.getName(), service.getComponent().getClassName());
        assertEquals(1, service.getIntExtra(ConsultService.KEY_CONSULT_TYPE, 0)); // with a pharmacist
        assertEquals("ph001", service.getStringExtra(BaseActivity.KEY_ACCOUNT));
        assertEquals(Consult2Activity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The 5 comes out as the origin_id extra of the doctor list.
        exec("Consult", "doctorList", "Consult2", 1, 5);
        success("Consult2");
        Intent list = shadowOf(screen).getNextStartedActivity();
        assertEquals(ConsultDoctorActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(5, list.getLongExtra("origin_id", 0));
    }

    @Test
    public void startsTextConsult() throws Exception {
        loginSeedUser();
        open("/page/service.html");
        // With 0 as the last argument, the intake screen opens with the doctor's account and the
        // name the app client gives for it.
        exec("Consult", "startTextCons", "Consult1", "dr001", 0);
        success("Consult1");
        Intent intake = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommitUserInfoActivity.class.getName(), intake.getComponent().getClassName());
        assertEquals("dr001", intake.getStringExtra("account"));
        assertEquals(app().getAppClient().getDoctorDetail("dr001").getName(), intake.getStringExtra("DOC_NAME"));

        // a consult the user has: its chat
        exec("Consult", "startTextCons", "Consult2", "dr001", 88);
        success("Consult2");
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ConsultByTextActivity.class.getName(), chat.getComponent().getClassName());
        // With 88 instead, the chat opens with that id as BUSSINESS_ID.
        assertEquals(88, chat.getLongExtra("BUSSINESS_ID", 0));
    }

    @Test
    public void sharesPageWithoutClients() throws Exception {
        open("/page/service.html");
        // The two "null" arguments are plain strings, not JSON nulls. The URL argument comes back
        // as the config's summary.
        exec("Share", "send", "Share1", "私人医生服务", server().getBaseUrl() + "/page/service.html", "null", "null");
        Intent intent = shadowOf(screen).getNextStartedActivity();
        ShareConfig config = (ShareConfig) intent.getSerializableExtra("shareConfig");
        assertEquals(server().getBaseUrl() + "/page/service.html", config.getSummary());
        assertTrue(new File(config.getImgUrl()).length() > 0); // the app's logo
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        share.findViewById(com.welvidex.share.R.id.shareToWeixinFriends).performClick();
        assertEquals(-5, error("Share1")); // the client is not installed
    }

    @Test
    public void scansQrCode() throws Exception {
        open("/page/service.html");
        exec("QR", "scan", "QR1");
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        QRCodeCaptureActivity scanner = Robolectric.buildActivity(QRCodeCaptureActivity.class, scan.intent).setup().get();
        // A 300x300 QR frame holding the text goes straight to the decoder, which finishes the
        // scanner once it decodes.
        scanner.decodeFrame(Frames.frameWith(BarcodeFormat.QR_CODE, "guiyiyun:gift:42", 300, 300), Frames.WIDTH, Frames.HEIGHT);
        waitUntil(scanner::isFinishing);
        shadowOf(screen).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // The decoded text is the answer's message.
        assertEquals("guiyiyun:gift:42", success("QR1"));
    }

    @Test
    public void downloadsFile() throws Exception {
        open("/page/service.html");
        String file = server().getBaseUrl() + "/download/guiyiyun.apk";
        exec("DownLoad", "start", "DownLoad1", file);
        success("DownLoad1");
        // The answer and a toast come at once; the download itself is only queued.
        assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = (DownloadManager) app().getSystemService(Activity.DOWNLOAD_SERVICE);
        // The static request counter of Robolectric's download manager holds the id of the latest
        // queued request.
        long id = ReflectionHelpers.getStaticField(ShadowDownloadManager.class, "queueCounter"); // the last request
        assertEquals(file, shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString());
        // The completion broadcast the system would send; the container then toasts that the
        // download completed.
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        waitUntil(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** An unpaid online order of the seed user. */
    private DrugOrder unpaidOrder() throws Exception {
        // The pay actions need a logged-in user and an order that exists on the server.
        loginSeedUser();
        DrugOrder order = new DrugOrder();
        order.setDrugStoreId(1);
        order.setContactName("小张");
        order.setContactPhone(SEED_ACCOUNT);
        order.setContactAddress("贵阳市云岩区中华北路1号");
        order.setPayMethod(0);
        DrugToBuy drug = new DrugToBuy();
        drug.setId(101);
        drug.setCount(2);
        order.getDrugs().add(drug);
        // The id and amount used by the pay calls are read from this object after addDrugOrder2
        // returns.
        app().getAppClient().addDrugOrder2(order);
        return order;
    }

    @Test
    public void alipayAndWeChatPayLeaveOrderUnpaid() throws Exception {
        DrugOrder order = unpaidOrder();
        open("/page/service.html");
        exec("Alipay", "pay", "Alipay1", String.valueOf(order.getId()), order.getAmount(), "感冒灵颗粒");
        success("Alipay1");
        // The pay request text, shown in a toast, must carry the order id as out_trade_no.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("out_trade_no=\"" + order.getId() + "\""));

        exec("WX", "pay2", "WX1", order.getId(), order.getAmount(), 0);
        // A dialog is shown while the prepay is fetched; the call is done once it is no longer
        // showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        // the prepay goes to WeChat, which is not installed: no answer, the order stays unpaid
        assertFalse(String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("\"WX1\""));
        assertEquals(0, server().getOrderStatus(order.getId()));
        // An amount one above the order's makes the container toast a missing-parameters message.
        exec("WX", "pay2", "WX2", order.getId(), order.getAmount() + 1, 0);
        waitUntil(() -> "缺少参数".equals(ShadowToast.getTextOfLatestToast()));
    }
}
