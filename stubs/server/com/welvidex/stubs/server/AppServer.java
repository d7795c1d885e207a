/*
 * Stand-in for the app's HTTP backend: the Struts2 "appService" (POST a JSON body to
 * /appService/{app|appTwo}!<method>.action, reply {"resultCode": int, "result": any}, tokenId in the body, a
 * session cookie) that com.welvidex.appclient.AppClient calls, the "msgPush" service (/msgPush/<path>) of
 * com.welvidex.appclient.message.ClientMessageClient, and the static routes the app loads (pictures, audio, the
 * drug page drugByCode.jsp, ad pages, and the pay page, which always answers unpaid), and the file service
 * (/fileService/upload|delete, files served at /groupN/...). A small com.sun.net.httpserver server on loopback; data
 * and rules are in AppState, seed data in stubs/server/seed.json.
 *
 * Use from tests (in-process):
 *   AppServer server = AppServer.start(0);     // 0: a free loopback port; loads stubs/server/seed.json
 *   int port = server.getPort();               // point NetConfig (serviceAddr 127.0.0.1, servicePort port) at it
 *   ...
 *   server.stop();
 * Hooks:
 *   getLastCheckCode(phone)        the last SMS check code sent to the phone (also printed to stdout)
 *   advanceClock(millis)           moves the server's clock (re-send window 60 s, codes valid 10 min, 5 codes a day)
 *   setServerAddress(type, host, port)  what getServerAddress answers: 1 dispatch (TCP), 3 msgPush and 6 file
 *                                  service (this server by default), 4 video relay, 5 proxy talk; types not set are
 *                                  not listed
 *   setOrderStatus(orderId, status) / getOrderStatus(orderId)   the store's side of an order (2 accepted, 3 posted,
 *                                  4 received, 7 store cancel); each change adds an order message for the user
 *   setDoctorOnline(account, online), setClientVersion(type, version, compatibleVersion)
 *   followsDoctor(phone, account)  whether the user follows the doctor (DoctorState)
 *   setDoctorSigned(phone, account, signed)  the user's private-doctor contract with the doctor, as the detail reports it
 *   getMeasures(account), getKinship(account), caresFor(account, friend)   health monitoring (HealthMonitorState)
 *   doctorReply(doctorAccount, busiId, text) the doctor's answer in a text consult: the push text to hand to the
 *                                  app's PushReceiver; getTextConsult(busiId) the text consult as kept
 *   getInviter(phone)              whose invite code the user entered (MyCenterState)
 *   For the dispatch server (a consult made over TCP): startConsult(account or IMEI, doctorAccount[, busiId]) gives
 *   the busiId (or takes the dispatch server's own);
 *   setConsultPlace, setConsultSymptom, addConsultPicture, finishConsult; recommend(busiId, drugIds, counts) records
 *   the recommendation, picks the delivering store and returns the 5019 text (DeliveryInfo line + drug lines).
 *   getPrivateDoctorContract(signId)   a private-doctor contract's status, doctor account and change reasons
 * Start from the command line: main(port [type=host:port ...]), e.g. "8088 1=127.0.0.1:9001 4=127.0.0.1:9002".
 * Seed accounts: 13800000001 / 123456, 13800000002 / 654321 and 13800000003 / 333333 (no private doctor).
 */
package com.welvidex.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves every request through one root handler that routes by path. The JSON calls run one at a
 * time under the lock on state. A request without tokenId uses the token that a login bound to its
 * session cookie. Each answer is wrapped as resultCode, with result added only when the code is 0.
 * All data stays in memory for the life of the server. A picture it was not given is a one-colour
 * PNG coloured from the name's hash. Every /media/ file is the same second of silence, and uploads
 * share the map that holds those generated pictures.
 */
public class AppServer {
    /** Default seed file, relative to the project directory; -Dstubs.seed=path overrides it. */
    public static final String SEED = "stubs/server/seed.json";

    private final AppState state = new AppState();
    private final ReportState reports = new ReportState();
    private final HealthFileState healthFile = new HealthFileState();
    private final Map<Integer, String[]> serverAddresses = new LinkedHashMap<Integer, String[]>();
    private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
    private final Map<String, String> sessionTokens = new HashMap<String, String>();
    private int uploads;
    private final DoctorState doctorState = new DoctorState(state);
    private final PrivateDoctorState privateDoctors = new PrivateDoctorState(state, doctorState);
    private final HealthMonitorState health = new HealthMonitorState(state, privateDoctors);
    private final MyCenterState myCenter = new MyCenterState(state);
    private final TextConsultState textConsults = new TextConsultState(state, pictures);
    private HttpServer server;
    private ExecutorService executor;

    private AppServer() {
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port) with the default seed file. */
    public static AppServer start(int port) throws IOException {
        String seed = System.getProperty("stubs.seed", SEED);
        return start(port, new File(seed));
    }

    public static AppServer start(int port, File seed) throws IOException {
        AppServer s = new AppServer();
        try {
            JSONObject seedJson = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
            s.state.load(seedJson);
            s.reports.load(seedJson);
            s.healthFile.load(seedJson);
            s.doctorState.load(seedJson);
            s.privateDoctors.load(seedJson);
            s.health.load(seedJson.optJSONObject("health"));
            s.myCenter.load(seedJson);
        } catch (JSONException e) {
            throw new IOException("bad seed file " + seed, e);
        }
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "AppServer");
                t.setDaemon(true);
                return t;
            }
        });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                s.handle(exchange);
            }
        });
        s.server.start();
        s.serverAddresses.put(3, new String[]{"127.0.0.1", String.valueOf(s.getPort())});
        s.serverAddresses.put(6, new String[]{"127.0.0.1", String.valueOf(s.getPort())});
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:port", what NetConfig's service base URL should be. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- hooks ----
    public String getLastCheckCode(String phone) {
        synchronized (state) {
            return state.lastCheckCode(phone);
        }
    }

    public void advanceClock(long millis) {
        synchronized (state) {
            state.advanceClock(millis);
        }
    }

    public void setServerAddress(int type, String host, int port) {
        synchronized (state) {
            serverAddresses.put(type, new String[]{host, String.valueOf(port)});
        }
    }

    public void setOrderStatus(long orderId, int status) {
        synchronized (state) {
            state.setOrderStatus(orderId, status);
        }
    }

    public int getOrderStatus(long orderId) {
        synchronized (state) {
            return state.getOrderStatus(orderId);
        }
    }

    public void setClientVersion(int type, String version, String compatibleVersion) {
        synchronized (state) {
            state.setClientVersion(type, version, compatibleVersion);
        }
    }

    public void setDoctorOnline(String account, boolean online) {
        synchronized (state) {
            state.setDoctorOnline(account, online);
        }
    }

    public long startConsult(String principal, String doctorAccount) {
        synchronized (state) {
            return state.startConsult(principal, doctorAccount);
        }
    }

    public long startConsult(String principal, String doctorAccount, long busiId) {
        synchronized (state) {
            return state.startConsult(principal, doctorAccount, busiId);
        }
    }

    public void setConsultPlace(long busiId, double longitude, double latitude, String address) {
        synchronized (state) {
            state.setConsultPlace(busiId, longitude, latitude, address);
        }
    }

    public void setConsultSymptom(long busiId, String flag, String symptom) {
        synchronized (state) {
            state.setConsultSymptom(busiId, flag, symptom);
        }
    }

    public void addConsultPicture(long busiId, String path) {
        synchronized (state) {
            state.addConsultPicture(busiId, path);
        }
    }

    public void finishConsult(long busiId) {
        synchronized (state) {
            state.finishConsult(busiId);
        }
    }

    /** The phone of the user whose invite code this user entered, null if none. */
    public String getInviter(String phone) {
        synchronized (state) {
            return myCenter.inviterOf(phone);
        }
    }

    public String recommend(long busiId, long[] drugIds, int[] counts) {
        synchronized (state) {
            return state.recommend(busiId, drugIds, counts);
        }
    }

    /** A private-doctor contract's status, doctor account and change reasons (null when it is gone). */
    public String[] getPrivateDoctorContract(long signId) {
        synchronized (state) {
            return privateDoctors.contractState(signId);
        }
    }

    /** The measurements the account keeps (HealthMonitorState), in time order. */
    public List<JSONObject> getMeasures(String account) {
        synchronized (state) {
            return health.measuresOf(account);
        }
    }

    /** The account's family numbers and alert thresholds, null before the first save. */
    public JSONObject getKinship(String account) {
        synchronized (state) {
            return health.kinshipOf(account);
        }
    }

    public boolean caresFor(String account, String friend) {
        synchronized (state) {
            return health.caresFor(account, friend);
        }
    }

    /** The doctor answers in a text consult; returns the push to the patient (TextConsultState). */
    public String doctorReply(String doctorAccount, long busiId, String text) {
        synchronized (state) {
            return textConsults.doctorReply(doctorAccount, busiId, text);
        }
    }

    /** A text consult as the server keeps it (owner, doctor, patient, illness, ended, messages), or null. */
    public JSONObject getTextConsult(long busiId) {
        synchronized (state) {
            return textConsults.textConsult(busiId);
        }
    }

    /** Whether the user (phone) follows the doctor. */
    public boolean followsDoctor(String phone, String account) {
        synchronized (state) {
            return doctorState.follows(phone, account);
        }
    }

    /** Marks the doctor as signed (paid or not) or not signed by the user (phone), as a private-doctor contract does. */
    public void setDoctorSigned(String phone, String account, boolean signed) {
        synchronized (state) {
            doctorState.setSigned(phone, account, signed);
        }
    }

    // ---- HTTP ----
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/appService/") && path.endsWith(".action")) {
                String name = path.substring("/appService/".length(), path.length() - ".action".length());
                if (name.equals("appTwo!appTwodownpic")) {
                    sendPicture(ex, query.get("path"));
                } else {
                    api(ex, name);
                }
            } else if (path.equals("/appService/drugByCode.jsp")) {
                drugPage(ex, query);
            } else if (path.startsWith("/msgPush/")) {
                msgPush(ex, path.substring("/msgPush/".length()));
            } else if (path.startsWith("/pic/")) {
                sendPicture(ex, path.substring(1));
            } else if (path.startsWith("/fileService/")) {
                fileService(ex, path.substring("/fileService/".length()), query);
            } else if (path.startsWith("/group")) {
                sendFile(ex, path.substring(1));
            } else if (path.startsWith("/media/")) {
                send(ex, 200, "audio/x-wav", silentWav());
            } else if (path.equals("/alpay/alipayapi.jsp")) {
                // the pay service can't be had here: every payment stays unpaid
                sendText(ex, 200, "text/html", "<html><body>支付宝支付未完成：订单 " + query.get("WIDout_trade_no")
                        + " 仍未支付（" + query.get("WIDtotal_fee") + " 元）</body></html>");
            } else if (path.startsWith("/download/")) {
                // the released package: a stand-in body that names it
                send(ex, 200, "application/vnd.android.package-archive",
                        ("stand-in package " + path.substring("/download/".length())).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/page/")) {
                sendPage(ex, path.substring("/page/".length()));
            } else {
                sendText(ex, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendText(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static JSONObject body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        String s = out.toString("UTF-8").trim();
        if (s.length() == 0) return new JSONObject();
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Base URL as the client reached it, for absolute picture and page addresses. */
    private static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
    }

    private static String absolute(String base, String path) {
        if (path == null || path.length() == 0 || path.startsWith("http://") || path.startsWith("https://")
                || path.startsWith("action://")) {
            return path;
        }
        return base + (path.startsWith("/") ? "" : "/") + path;
    }

    private void api(HttpExchange ex, String name) throws IOException {
        JSONObject p = body(ex);
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie == null) {
            cookie = "JSESSIONID=" + UUID.randomUUID().toString().replace("-", "");
            ex.getResponseHeaders().add("Set-Cookie", cookie + "; Path=/");
        }
        int code = 0;
        Object result = null;
        if (p == null) {
            code = AppState.NO_PARAM;
        } else {
            String token = p.optString("tokenId", "");
            try {
                synchronized (state) {
                    // a request without tokenId is known by its session cookie, as a login binds it
                    if (token.length() == 0 && sessionTokens.containsKey(cookie)) {
                        token = sessionTokens.get(cookie);
                    }
                    result = op(ex, name, token, p);
                    if (name.equals("app!userLogin") || name.equals("app!mobileRegAndLogin")) {
                        sessionTokens.put(cookie, (String) result);
                    }
                }
            } catch (AppState.ApiError e) {
                code = e.code;
            } catch (UnknownOp e) {
                sendText(ex, 404, "text/plain", "no action " + name);
                return;
            }
        }
        reply(ex, code, result);
    }

    private static class UnknownOp extends Exception {
    }

    private Object op(HttpExchange ex, String name, String t, JSONObject p) throws AppState.ApiError, UnknownOp {
        AppState s = state;
        switch (name) {
            // accounts (app)
            case "app!mobileRegAndLogin": return s.mobileRegAndLogin(p);
            case "app!checkUserAccount": return s.checkUserAccount(p);
            case "app!sendCheckCode": return s.sendCheckCode(p);
            case "app!userReg": return s.userReg(p);
            case "app!changePassWordByCode": return s.changePassWordByCode(p);
            case "app!userLogin": return s.userLogin(p);
            case "app!getUserInfo": return s.getUserInfo(t);
            case "app!updateUserInfo": return s.updateUserInfo(t, p);
            case "app!uploadAdvice": return s.uploadAdvice(t, p);
            case "app!getAdviceList": return s.getAdviceList(t);
            // stores (app)
            case "app!queryStoreForAppMap": return s.queryStoreForAppMap(p);
            case "app!saveMQueryStoreLog": return s.saveMQueryStoreLog(t, p);
            case "app!queryOnlinePharm": return s.queryOnlinePharm();
            // appTwo
            case "appTwo!updateComment": return s.updateComment(t, p);
            case "appTwo!appTwoGetStoreInfo": return s.getStoreInfo(p);
            case "appTwo!appTwoGetDrugPrice": return s.getDrugPrice(p);
            case "appTwo!searchConsultRecordAbstract2": return s.searchConsultRecordAbstract2(t, p);
            case "appTwo!getConsultRecordDetail2": return s.getConsultRecordDetail2(t, p);
            case "appTwo!appTwogetConsultRecordCount": return s.getConsultRecordCount(t);
            case "appTwo!appTwodelConsultRecord": return s.delConsultRecord(t, p);
            case "appTwo!appTwosearchDrugAbstractByName": return s.searchDrugAbstractByName(p);
            case "appTwo!appTwogetDrugCategory": return s.getDrugCategory(p);
            case "appTwo!appTwogetDrugAbstractByCategory": return s.getDrugAbstractByCategory(p);
            case "appTwo!searchDoctor": return s.searchDoctor(p);
            case "appTwo!searchDoctorComment": return s.searchDoctorComment(p);
            case "appTwo!getDoctorCard": return s.getDoctorCard(p);
            case "appTwo!appTwoaddReceiptAddress": return s.addReceiptAddress(t, p);
            case "appTwo!appTwodelReceiptAddress": return s.delReceiptAddress(t, p);
            case "appTwo!appTwoupdateReceiptAddress": return s.updateReceiptAddress(t, p);
            case "appTwo!appTwogetReceiptAddress": return s.getReceiptAddress(t);
            case "appTwo!appTwogetBSposter": return s.getBSposter(p);
            case "appTwo!addDrugOrder2": return s.addDrugOrder2(t, p);
            case "appTwo!appTwosearchDrogOrderAbstract": return s.searchDrogOrderAbstract(t, p);
            case "appTwo!appTwogetDrugOrder": return s.getDrugOrder(t, p);
            case "appTwo!appTwoupdateCancelDrugOrder": return s.cancelDrugOrder(t, p);
            case "appTwo!appTwodelDrugOrder": return s.delDrugOrder(t, p);
            case "appTwo!appTwoupdateDealClose": return s.dealClose(t, p);
            case "appTwo!searchRecommendAbstract2": return s.searchRecommendAbstract2(t, p);
            case "appTwo!getRecommendDetail2": return s.getRecommendDetail2(t, p);
            case "appTwo!appTwodelRecommend": return s.delRecommend(t, p);
            case "appTwo!appTwogetDeliveryInfo": return s.getDeliveryInfo(t, p);
            case "appTwo!appTwogetDrugToBuy": return s.getDrugToBuy(t, p);
            case "appTwo!getServerAddress": return serverAddresses(t);
            case "appTwo!getClientVersion": return s.clientVersion(p);
            case "appTwo!appTwoGetADInfo": return ads(ex, p);
            case "appTwo!appTwoSaveUserPromotionInfo": return s.saveUserPromotionInfo(t, p);
            case "appTwo!appTwoGetPromotion": return s.getPromotion(t);
            // pay requests of the Cordova pages (area 15)
            case "appTwo!getWXPreOrderInfo": return s.getWXPreOrderInfo(t, p);
            case "appTwo!getPayInfo": return s.getPayInfo(t, p);
            // text consults (area 14a)
            case "appTwo!addTextConsult": return textConsults.addTextConsult(t, p);
            case "appTwo!getTextConsult": return textConsults.getTextConsult(t, p);
            case "appTwo!getTextConsultStatus": return textConsults.getTextConsultStatus(t, p);
            case "appTwo!getTextConsultMessages": return textConsults.getTextConsultMessages(t, p);
            case "appTwo!sendTextConsultMessage": return textConsults.sendTextConsultMessage(t, p);
            case "appTwo!uploadTextConsultPic": return textConsults.uploadTextConsultPic(t, p);
            case "appTwo!endTextConsult": return textConsults.endTextConsult(t, p);
            // health reports (ReportState)
            case "appTwo!getHealthReportList": return reports.getHealthReportList(s.loginUser(t));
            case "appTwo!getHealthReportDetail": return reports.getHealthReportDetail(s.loginUser(t), p);
            // private doctors (PrivateDoctorState)
            case "appTwo!getPrivateDoctorHome":
            case "appTwo!getMyPrivateDoctorList":
            case "appTwo!getPrivateDoctorSignDetail":
            case "appTwo!getPrivateDoctorServiceList":
            case "appTwo!updatePrivateDoctorSign":
            case "appTwo!getSignDoctorList":
            case "appTwo!getSignPackageList":
            case "appTwo!getPrivateDoctorOrder":
            case "appTwo!submitPrivateDoctorOrder":
            case "appTwo!getPrivateDoctorWxPayParams":
            case "appTwo!getPrivateDoctorPayStatus":
            case "appTwo!changePrivateDoctor":
            case "appTwo!getHealthAssessList":
            case "appTwo!getHealthAssessDetail":
            case "appTwo!getDoctorRecommendList":
                return privateDoctors.op(name.substring("appTwo!".length()), s.loginUser(t), p, base(ex));
            // personal health file (HealthFileState)
            case "appTwo!getMedicalHistory": return healthFile.getMedicalHistory(s.loginUser(t), p);
            case "appTwo!addMedicalHistory": return healthFile.addMedicalHistory(s.loginUser(t), p);
            case "appTwo!updateMedicalHistory": return healthFile.updateMedicalHistory(s.loginUser(t), p);
            case "appTwo!deleteMedicalHistory": return healthFile.deleteMedicalHistory(s.loginUser(t), p);
            case "appTwo!getDiseaseOptions": s.loginUser(t); return healthFile.getDiseaseOptions(p);
            case "appTwo!getAllergyList": return healthFile.getAllergyList(s.loginUser(t));
            case "appTwo!addAllergy": return healthFile.addAllergy(s.loginUser(t), p);
            case "appTwo!deleteAllergy": return healthFile.deleteAllergy(s.loginUser(t), p);
            case "appTwo!getHabit": return healthFile.getHabit(s.loginUser(t));
            case "appTwo!saveHabit": return healthFile.saveHabit(s.loginUser(t), p);
            case "appTwo!getCaseDetail": return healthFile.getCaseDetail(s.loginUser(t), p);
            case "appTwo!addCase": return healthFile.addCase(s.loginUser(t), p);
            case "appTwo!updateCase": return healthFile.updateCase(s.loginUser(t), p);
            case "appTwo!addCasePic": return healthFile.addCasePic(s.loginUser(t), p);
            case "appTwo!deleteCasePic": return healthFile.deleteCasePic(s.loginUser(t), p);
            // my-center extras and stores selling a drug (MyCenterState)
            case "appTwo!getCityList": return myCenter.getCityList();
            case "appTwo!searchCity": return myCenter.searchCity(p);
            case "appTwo!submitInviteCode": return myCenter.submitInviteCode(s.loginUser(t), p);
            case "appTwo!getFocusDoctorList": return doctorState.getFocusDoctorList(s.loginUser(t));
            case "appTwo!getFocusHospitalList": return myCenter.getFocusHospitalList(s.loginUser(t));
            case "appTwo!getFocusStoreList": return myCenter.getFocusStoreList(s.loginUser(t));
            case "appTwo!getDrugStoresOnSale": return myCenter.withStoreFollows(s.session(t), s.getDrugStoresOnSale(p));
            // 14b: doctor search, disease guide, follows (DoctorState)
            case "appTwo!getDoctorDetail": return doctorState.getDoctorDetail(t, p);
            case "appTwo!searchDoctorByName": return doctorState.searchDoctorByName(p);
            case "appTwo!getBodyParts": return doctorState.getBodyParts(p);
            case "appTwo!getDiseaseByPart": return doctorState.getDiseaseByPart(p);
            case "appTwo!searchDoctorByDisease": return doctorState.searchDoctorByDisease(p);
            case "appTwo!searchDoctorBySymptom": return doctorState.searchDoctorBySymptom(p);
            case "appTwo!getHotWords": return doctorState.getHotWords();
            case "appTwo!suggestDisease": return doctorState.suggestDisease(p);
            case "appTwo!focusDoctor": return doctorState.focusDoctor(t, p);
            default: return health(name, t, p);
        }
    }

    /** Health monitoring (HealthMonitorState): measurements, people I care for, family numbers. */
    private Object health(String name, String t, JSONObject p) throws AppState.ApiError, UnknownOp {
        HealthMonitorState h = health;
        try {
            switch (name) {
                case "appTwo!getLatestMeasure": return h.getLatestMeasure(t);
                case "appTwo!getRecentMeasures": return h.getRecentMeasures(t, p);
                case "appTwo!getMonthMeasures": return h.getMonthMeasures(t, p);
                case "appTwo!getMeasureDetail": return h.getMeasureDetail(t, p);
                case "appTwo!uploadMeasure": return h.uploadMeasure(t, p);
                case "appTwo!getFriends": return h.getFriends(t);
                case "appTwo!getFriendCard": return h.getFriendCard(t, p);
                case "appTwo!addFriend": return h.addFriend(t, p);
                case "appTwo!delFriend": return h.delFriend(t, p);
                case "appTwo!updateFriendRemark": return h.updateFriendRemark(t, p);
                case "appTwo!getKinship": return h.getKinship(t);
                case "appTwo!saveKinship": return h.saveKinship(t, p);
                default: throw new UnknownOp();
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object serverAddresses(String token) throws AppState.ApiError {
        if (state.session(token) == null) throw new AppState.ApiError(AppState.NO_LOGIN);
        JSONArray r = new JSONArray();
        try {
            for (Map.Entry<Integer, String[]> e : serverAddresses.entrySet()) {
                r.put(new JSONObject().put("type", e.getKey()).put("address", e.getValue()[0])
                        .put("port", Integer.parseInt(e.getValue()[1])));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return r;
    }

    private Object ads(HttpExchange ex, JSONObject p) throws AppState.ApiError {
        String base = base(ex);
        JSONArray r = new JSONArray();
        try {
            for (AppState.Ad a : state.ads(p)) {
                r.put(new JSONObject().put("id", a.id).put("title", a.title).put("imgUrl", absolute(base, a.img))
                        .put("contentUrl", absolute(base, a.content)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return r;
    }

    private void msgPush(HttpExchange ex, String path) throws IOException {
        JSONObject p = body(ex);
        if (ex.getRequestHeaders().getFirst("Cookie") == null) {
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + UUID.randomUUID().toString().replace("-", "")
                    + "; Path=/");
        }
        int code = 0;
        Object result = null;
        String base = base(ex);
        try {
            if (p == null) throw new AppState.ApiError(AppState.MSG_NO_PARAM);
            synchronized (state) {
                String who = state.msgPrincipal(p.optString("tokenId", ""));
                switch (path) {
                    case "group/getGroupMessage": {
                        long groupId = p.optLong("groupId", -1);
                        if (groupId < 0) throw new AppState.ApiError(AppState.MSG_NO_PARAM);
                        JSONArray r = new JSONArray();
                        for (AppState.Message m : state.groupMessages(who, groupId)) {
                            r.put(new JSONObject().put("msgId", m.id).put("groupId", m.groupId).put("title", m.title)
                                    .put("content", m.content).put("pic", absolute(base, m.pic))
                                    .put("action", absolute(base, m.action)).put("date", m.date));
                        }
                        result = r;
                        break;
                    }
                    case "unread/clearCount":
                        result = state.clearCount(who, p);
                        break;
                    case "msg/deleteMsg":
                        result = state.deleteMsg(who, p);
                        break;
                    case "unread/getUnreadCount": {
                        int n = 0;
                        for (AppState.Group g : state.groups()) n += state.unreadCount(who, g.id);
                        result = n;
                        break;
                    }
                    case "unread/getGroupStatus": {
                        JSONArray r = new JSONArray();
                        for (AppState.Group g : state.groups()) {
                            List<AppState.Message> list = state.groupMessages(who, g.id);
                            JSONObject o = new JSONObject().put("groupId", g.id).put("groupTitle", g.title)
                                    .put("groupIcon", absolute(base, g.icon))
                                    .put("unreadCount", state.unreadCount(who, g.id))
                                    .put("lastDate", list.isEmpty() ? "" : list.get(0).date)
                                    .put("lastContent", list.isEmpty() ? "" : list.get(0).content);
                            r.put(o);
                        }
                        result = r;
                        break;
                    }
                    default:
                        sendText(ex, 404, "text/plain", "no path " + path);
                        return;
                }
            }
        } catch (AppState.ApiError e) {
            code = e.code;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        reply(ex, code, result);
    }

    private static void reply(HttpExchange ex, int code, Object result) throws IOException {
        JSONObject r = new JSONObject();
        try {
            r.put("resultCode", code);
            if (code == 0 && result != null) r.put("result", result);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        sendText(ex, 200, "application/json;charset=UTF-8", r.toString());
    }

    private static void sendText(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type.contains("charset") ? type : type + ";charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    private void sendPage(HttpExchange ex, String name) throws IOException {
        String html;
        synchronized (state) {
            html = state.pages.get(name);
            if (html == null) html = privateDoctors.page(name);
        }
        if (html == null) sendText(ex, 404, "text/html", "<html><body>页面不存在</body></html>");
        else sendText(ex, 200, "text/html", html);
    }

    private void drugPage(HttpExchange ex, Map<String, String> q) throws IOException {
        AppState.Drug d;
        synchronized (state) {
            Long id = null;
            try {
                if (q.get("drugid") != null) id = Long.parseLong(q.get("drugid"));
            } catch (NumberFormatException e) {
                id = -1L;
            }
            d = state.findDrug(id, q.get("barcode") == null ? "" : q.get("barcode"));
        }
        if (d == null) {
            sendText(ex, 404, "text/html", "<html><head><meta charset=\"utf-8\"></head><body><p>未找到该药品</p></body></html>");
            return;
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + esc(d.cnname) + "</title></head><body>"
                + "<img src=\"" + esc(absolute(base(ex), d.picture)) + "\" width=\"160\"/>"
                + "<h3>" + esc(d.showname) + "</h3>"
                + "<p>通用名称：" + esc(d.commonname) + "</p>"
                + "<p>规格：" + esc(d.spec) + "</p>"
                + "<p>生产企业：" + esc(d.cpname) + "</p>"
                + "<p>条形码：" + esc(d.barcode) + "</p>"
                + "<p>适应症：" + esc(d.indication) + "</p>"
                + "<p>用法用量：" + esc(d.usage) + "</p>"
                + "</body></html>";
        sendText(ex, 200, "text/html", html);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * The file service (server address 6, this server): "upload?ext=png" keeps the request body as
     * "group1/M00/00/00/<n>.<ext>" and answers that name; "delete?group=g&file=f" drops g/f (404 if
     * there is none). Kept files are served at /<name>.
     */
    private void fileService(HttpExchange ex, String command, Map<String, String> q) throws IOException {
        synchronized (pictures) {
            if (command.equals("upload")) {
                String name = "group1/M00/00/00/" + (++uploads) + "." + (q.get("ext") == null ? "" : q.get("ext"));
                pictures.put(name, readAll(ex.getRequestBody()));
                sendText(ex, 200, "text/plain", name);
            } else if (command.equals("delete") && pictures.remove(q.get("group") + "/" + q.get("file")) != null) {
                sendText(ex, 200, "text/plain", "");
            } else {
                sendText(ex, 404, "text/plain", "no file");
            }
        }
    }

    private void sendFile(HttpExchange ex, String name) throws IOException {
        byte[] data;
        synchronized (pictures) {
            data = pictures.get(name);
        }
        if (data == null) sendText(ex, 404, "text/plain", "no file");
        else send(ex, 200, "image/" + name.substring(name.lastIndexOf('.') + 1), data);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A PNG of one colour (taken from the name), wide for ads. */
    private void sendPicture(HttpExchange ex, String name) throws IOException {
        if (name == null || name.length() == 0) {
            sendText(ex, 404, "text/plain", "no picture");
            return;
        }
        byte[] png;
        synchronized (pictures) {
            png = pictures.get(name);
            if (png == null) {
                boolean wide = name.contains("ad_");
                BufferedImage img = new BufferedImage(wide ? 640 : 160, wide ? 260 : 160, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                int h = name.hashCode();
                g.setColor(new Color(96 + (h & 0x7f), 96 + ((h >> 8) & 0x7f), 96 + ((h >> 16) & 0x7f)));
                g.fillRect(0, 0, img.getWidth(), img.getHeight());
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                png = out.toByteArray();
                pictures.put(name, png);
            }
        }
        send(ex, 200, "image/png", png);
    }

    /** One second of silence, 8 kHz 16-bit mono WAV. */
    private static byte[] silentWav() {
        int samples = 8000, dataLen = samples * 2;
        byte[] b = new byte[44 + dataLen];
        putAscii(b, 0, "RIFF");
        putLe(b, 4, 36 + dataLen);
        putAscii(b, 8, "WAVEfmt ");
        putLe(b, 16, 16);
        b[20] = 1;                 // PCM
        b[22] = 1;                 // mono
        putLe(b, 24, 8000);
        putLe(b, 28, 16000);
        b[32] = 2;
        b[34] = 16;
        putAscii(b, 36, "data");
        putLe(b, 40, dataLen);
        return b;
    }

    private static void putAscii(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) b[at + i] = (byte) s.charAt(i);
    }

    private static void putLe(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) b[at + i] = (byte) (v >> (8 * i));
    }

    /** Starts the server: args port (default 8088) then type=host:port for getServerAddress. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        AppServer s = start(port);
        for (int i = 1; i < args.length; i++) {
            String[] kv = args[i].split("=");
            int c = kv[1].lastIndexOf(':');
            s.setServerAddress(Integer.parseInt(kv[0]), kv[1].substring(0, c), Integer.parseInt(kv[1].substring(c + 1)));
        }
        System.out.println("AppServer listening on " + s.getBaseUrl() + " (seed accounts 13800000001/123456, "
                + "13800000002/654321)");
        Thread.currentThread().join();
    }
}
