/*
 * Stand-in for the app backend's data and rules (the Struts2 "appService" and the "msgPush" service that
 * AppClient and ClientMessageClient call): in-memory accounts, check codes, tokens, doctors and comments, drugs,
 * stores and prices, receipt addresses, drug orders, consult records with recommendations, ads and message groups.
 * AppServer turns HTTP requests into calls of the op methods below; every op returns the "result" of the reply or
 * throws ApiError with the resultCode (the codes of com.welvidex.appclient.ErrorCode).
 */
package com.welvidex.stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AppState {

    // Result codes (same numbers and meaning as com.welvidex.appclient.ErrorCode)
    static final int FAIL = -1;
    static final int NO_REG = -2;
    static final int NO_PARAM = -3;
    static final int ACCOUNT_EXIST = -4;
    static final int CODE_ERROR = -5;
    static final int PASSWORD_ERROR = -6;
    static final int NO_LOGIN = -7;
    static final int NO_RECORD = -8;
    static final int CODE_EXPIRED = -9;
    static final int STATUS_ERROR = -10;
    static final int CODE_SENT = -11;
    static final int NO_STORE = -12;
    static final int NO_DRUG = -13;
    static final int USER_BOUND = -14;
    static final int BIND_SELF = -15;
    static final int CODE_LIMIT = -16;
    // msgPush codes (com.welvidex.appclient.message.MessageClientException)
    static final int MSG_NO_PARAM = -3;
    static final int MSG_NO_USER = -4;

    /** A check code may be sent again to the same phone after this many ms. */
    static final long RESEND_WINDOW = 60 * 1000L;
    /** A check code is accepted for this many ms. */
    static final long CODE_VALID = 10 * 60 * 1000L;
    /** Check codes per phone and day. */
    static final int DAILY_CODE_LIMIT = 5;
    /** Stores and lockers within this many km count as near. */
    static final double NEAR_KM = 10.0;

    // Order status, as DrugOrderAbstract
    static final int ORDER_WAIT_PAY = 0;
    static final int ORDER_WAIT_ACCEPT = 1;
    static final int ORDER_POSTED = 3;
    static final int ORDER_RECEIVED = 4;
    static final int ORDER_COMPLETE = 5;
    static final int ORDER_CLIENT_CANCEL = 6;

    static final long GROUP_ORDER = 2;

    static class ApiError extends Exception {
        final int code;

        ApiError(int code) {
            super("resultCode " + code);
            this.code = code;
        }
    }

    static class User {
        long id;
        String phone, password, name, nickname, birthday, identityCard, address, headUrl;
        boolean male;
        int height, weight, bloodType, marriage;
        String promoter;               // phone of the user who bound this one
        double lng, lat;
    }

    static class Session {
        String token;
        User user;                     // null for an anonymous device
        String imei;

        String principal() {
            return user != null ? user.phone : imei;
        }
    }

    static class CheckCode {
        String code;
        long sentAt;
    }

    static class Doctor {
        String account, fullName, title, dpmtName, profile, avatar, profession, certNo, hospName;
        long hospId;
        int type, pharType, baseBusiCount;
        boolean online;
    }

    static class Comment {
        long id;
        String doctor, userName, date, symptom, content;
        int grade;
        long busiId;
    }

    static class Category {
        long id, parentId;
        String name;
    }

    static class Drug {
        long id, categoryId;
        String cnname, showname, commonname, cpname, barcode, spec, picture, indication, usage;
    }

    static class Store {
        long id;
        String name, addr, orgName, tel, cell;
        double lng, lat;
        Map<Long, Double> prices = new LinkedHashMap<Long, Double>();
    }

    static class Sposter {
        long id;
        String address;
        double lng, lat;
    }

    static class Address {
        long id;
        String owner, name, phone, address;
        long sposterId;
    }

    static class Item {
        long drugId;
        int count;
        double price;
    }

    static class Order {
        long id, storeId, sposterId, busiId;
        String owner, date, receiver, custPhone, receiveAddr, custAddr, posterName = "", posterPhone = "";
        int status, payMethod;
        double amount;
        boolean deleted;
        List<Item> items = new ArrayList<Item>();
    }

    static class Consult {
        long busiId;
        String owner, doctor, startTime, endTime = "", syptmFlag = "", symptom = "", record = "";
        String custAddr = "";
        double custLng, custLat;
        List<String> pictures = new ArrayList<String>();
        boolean deleted;
        // the recommendation made in this consult (null if none)
        List<Item> recommend;
        long storeId;
        int deliveryType, deliveryStatus;
        boolean recommendDeleted;
    }

    static class Ad {
        long id;
        int module;
        String title, img, content;
    }

    static class Group {
        long id;
        String title, icon;
    }

    static class Message {
        long id, groupId;
        String owner;                  // null: for everybody
        String title, content, pic, action, date;
    }

    static class Feedback {
        String principal, advice, contact, version, resolution, dpi, deviceType, osType, date;
        int type;
    }

    // ---- state ----
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, CheckCode> codes = new HashMap<String, CheckCode>();    // phone#type
    private final Map<String, List<Long>> codeSends = new HashMap<String, List<Long>>(); // phone -> send times
    private final Map<String, String> lastCode = new HashMap<String, String>();       // phone -> code
    final Map<String, Doctor> doctors = new LinkedHashMap<String, Doctor>();
    private final List<Comment> comments = new ArrayList<Comment>();
    private final Map<Long, Category> categories = new LinkedHashMap<Long, Category>();
    private final Map<Long, Drug> drugs = new LinkedHashMap<Long, Drug>();
    private final Map<Long, Store> stores = new LinkedHashMap<Long, Store>();
    private final Map<Long, Sposter> sposters = new LinkedHashMap<Long, Sposter>();
    private final Map<Long, Address> addresses = new LinkedHashMap<Long, Address>();
    private final Map<Long, Order> orders = new LinkedHashMap<Long, Order>();
    private final Map<Long, Consult> consults = new LinkedHashMap<Long, Consult>();
    private final List<Ad> ads = new ArrayList<Ad>();
    private final Map<Long, Group> groups = new LinkedHashMap<Long, Group>();
    private final List<Message> messages = new ArrayList<Message>();
    private final Map<String, Set<Long>> unread = new HashMap<String, Set<Long>>();       // principal -> msg ids
    private final Map<String, Set<Long>> deletedMsgs = new HashMap<String, Set<Long>>();  // principal -> msg ids
    private final Map<Integer, JSONObject> versions = new HashMap<Integer, JSONObject>();
    final Map<String, String> pages = new HashMap<String, String>();
    private final List<String> storeQueryLog = new ArrayList<String>();
    private final List<Feedback> feedbacks = new ArrayList<Feedback>();

    private long nextUserId = 1, nextCommentId = 1, nextAddressId = 1, nextOrderId = 10001, nextBusiId = 5001,
            nextMsgId = 1;
    private long clockOffset;
    private final Random random = new Random();

    // ---- time ----
    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    void advanceClock(long millis) {
        clockOffset += millis;
    }

    String nowText() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(now()));
    }

    private String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    // ---- seed ----
    void load(JSONObject seed) throws JSONException {
        JSONArray a = seed.optJSONArray("users");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            User u = newUser(o.getString("phone"), o.getString("password"));
            u.name = o.optString("name", "");
            u.nickname = o.optString("nickname", "");
            u.male = o.optInt("sex", 1) == 1;
            u.birthday = o.optString("birthday", "");
            u.height = o.optInt("height");
            u.weight = o.optInt("weight");
            u.bloodType = o.optInt("bloodType");
            u.marriage = o.optInt("marriage");
            u.identityCard = o.optString("identityCard", "");
            u.address = o.optString("address", "");
            u.headUrl = o.optString("headUrl", "");
        }
        a = seed.optJSONArray("doctors");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Doctor d = new Doctor();
            d.account = o.getString("account");
            d.fullName = o.optString("fullName", "");
            d.title = o.optString("title", "");
            d.dpmtName = o.optString("dpmtName", "");
            d.type = o.optInt("type");
            d.pharType = o.optInt("pharType");
            d.online = o.optBoolean("online");
            d.profile = o.optString("profile", "");
            d.avatar = o.optString("avatar", "");
            d.profession = o.optString("profession", "");
            d.certNo = o.optString("certNo", "");
            d.hospName = o.optString("hospName", "");
            d.hospId = o.optLong("hospId");
            d.baseBusiCount = o.optInt("busiCount");
            doctors.put(d.account, d);
        }
        a = seed.optJSONArray("comments");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Comment c = new Comment();
            c.id = nextCommentId++;
            c.doctor = o.getString("doctor");
            c.userName = o.optString("userName", "");
            c.date = o.optString("date", "");
            c.grade = o.optInt("grade", 5);
            c.symptom = o.optString("symptom", "");
            c.content = o.optString("content", "");
            comments.add(c);
        }
        a = seed.optJSONArray("categories");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Category c = new Category();
            c.id = o.getLong("id");
            c.name = o.optString("name", "");
            c.parentId = o.optLong("parentId");
            categories.put(c.id, c);
        }
        a = seed.optJSONArray("drugs");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Drug d = new Drug();
            d.id = o.getLong("id");
            d.cnname = o.optString("cnname", "");
            d.showname = o.optString("showname", d.cnname);
            d.commonname = o.optString("commonname", d.cnname);
            d.cpname = o.optString("cpname", "");
            d.categoryId = o.optLong("categoryId");
            d.barcode = o.optString("barcode", "");
            d.spec = o.optString("spec", "");
            d.picture = o.optString("picture", "");
            d.indication = o.optString("indication", "");
            d.usage = o.optString("usage", "");
            drugs.put(d.id, d);
        }
        a = seed.optJSONArray("stores");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Store s = new Store();
            s.id = o.getLong("id");
            s.name = o.optString("name", "");
            s.addr = o.optString("addr", "");
            s.orgName = o.optString("orgName", "");
            s.tel = o.optString("tel", "");
            s.cell = o.optString("cell", "");
            s.lng = o.optDouble("lng", 0);
            s.lat = o.optDouble("lat", 0);
            stores.put(s.id, s);
        }
        a = seed.optJSONArray("prices");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Store s = stores.get(o.getLong("store"));
            if (s != null) s.prices.put(o.getLong("drug"), o.getDouble("price"));
        }
        a = seed.optJSONArray("sposters");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Sposter s = new Sposter();
            s.id = o.getLong("id");
            s.address = o.optString("address", "");
            s.lng = o.optDouble("lng", 0);
            s.lat = o.optDouble("lat", 0);
            sposters.put(s.id, s);
        }
        a = seed.optJSONArray("ads");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Ad ad = new Ad();
            ad.id = o.getLong("id");
            ad.module = o.optInt("module", 1);
            ad.title = o.optString("title", "");
            ad.img = o.optString("img", "");
            ad.content = o.optString("content", "");
            ads.add(ad);
        }
        JSONObject p = seed.optJSONObject("pages");
        if (p != null) {
            for (Iterator<String> it = p.keys(); it.hasNext(); ) {
                String k = it.next();
                pages.put(k, p.getString(k));
            }
        }
        a = seed.optJSONArray("clientVersions");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            versions.put(o.optInt("type"), o);
        }
        a = seed.optJSONArray("messageGroups");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Group g = new Group();
            g.id = o.getLong("id");
            g.title = o.optString("title", "");
            g.icon = o.optString("icon", "");
            groups.put(g.id, g);
        }
        a = seed.optJSONArray("messages");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            addMessage(o.getLong("group"), null, o.optString("title", ""), o.optString("content", ""),
                    o.optString("pic", ""), o.optString("action", ""), o.optString("date", nowText()));
        }
        a = seed.optJSONArray("consults");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Consult c = newConsult(o.getString("user"), o.getString("doctor"));
            c.startTime = o.optString("startTime", c.startTime);
            c.endTime = o.optString("endTime", "");
            c.syptmFlag = o.optString("syptmFlag", "");
            c.symptom = o.optString("symptom", "");
            c.custAddr = o.optString("custAddr", "");
            c.custLng = o.optDouble("custLng", 0);
            c.custLat = o.optDouble("custLat", 0);
            c.record = "media/record_" + c.busiId + ".wav";
            JSONArray pics = o.optJSONArray("pictures");
            for (int j = 0; pics != null && j < pics.length(); j++) c.pictures.add(pics.getString(j));
            JSONArray rec = o.optJSONArray("recommend");
            if (rec != null) {
                long[] ids = new long[rec.length()];
                int[] counts = new int[rec.length()];
                for (int j = 0; j < rec.length(); j++) {
                    ids[j] = rec.getJSONObject(j).getLong("id");
                    counts[j] = rec.getJSONObject(j).optInt("count", 1);
                }
                recommend(c.busiId, ids, counts);
            }
        }
    }

    private User newUser(String phone, String password) {
        User u = new User();
        u.id = nextUserId++;
        u.phone = phone;
        u.password = password;
        u.name = "";
        u.nickname = "";
        u.male = true;
        u.birthday = "";
        u.identityCard = "";
        u.address = "";
        u.headUrl = "";
        users.put(phone, u);
        return u;
    }

    // ---- helpers ----
    static String str(JSONObject p, String key) {
        Object v = p.opt(key);
        return v == null || v == JSONObject.NULL ? "" : String.valueOf(v).trim();
    }

    static String need(JSONObject p, String key) throws ApiError {
        String v = str(p, key);
        if (v.length() == 0) throw new ApiError(NO_PARAM);
        return v;
    }

    static long needLong(JSONObject p, String key) throws ApiError {
        try {
            return Long.parseLong(need(p, key));
        } catch (NumberFormatException e) {
            throw new ApiError(NO_PARAM);
        }
    }

    private static double num(JSONObject p, String key) {
        try {
            return Double.parseDouble(str(p, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** rows and 1-based page from the request; the sublist of that page. */
    static <T> List<T> page(List<T> all, JSONObject p) throws ApiError {
        long rows = needLong(p, "rows");
        long page = needLong(p, "page");
        if (rows <= 0 || page < 1) throw new ApiError(NO_PARAM);
        long from = (page - 1) * rows;
        if (from >= all.size()) return new ArrayList<T>();
        return new ArrayList<T>(all.subList((int) from, (int) Math.min(all.size(), from + rows)));
    }

    /** Great-circle distance in km. */
    static double distanceKm(double lng1, double lat1, double lng2, double lat2) {
        double r = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    // ---- sessions ----
    Session session(String token) {
        if (token == null || token.length() == 0) return null;
        return sessions.get(token);
    }

    /** A valid token of a user or a device, else -7. */
    private Session anySession(String token) throws ApiError {
        Session s = session(token);
        if (s == null) throw new ApiError(NO_LOGIN);
        return s;
    }

    /** A valid token of a logged-in user, else -7. */
    User loginUser(String token) throws ApiError {
        Session s = session(token);
        if (s == null || s.user == null) throw new ApiError(NO_LOGIN);
        return s.user;
    }

    private String newToken(User user, String imei) {
        Session s = new Session();
        s.token = UUID.randomUUID().toString().replace("-", "");
        s.user = user;
        s.imei = imei;
        if (user != null) {
            // one login per account: a new login ends the older ones
            for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
                if (it.next().user == user) it.remove();
            }
        }
        sessions.put(s.token, s);
        return s.token;
    }

    // ---- accounts ----
    Object mobileRegAndLogin(JSONObject p) throws ApiError {
        String imei = need(p, "imei");
        return newToken(null, imei);
    }

    Object checkUserAccount(JSONObject p) throws ApiError {
        return users.containsKey(need(p, "phoneNum")) ? 1 : 0;
    }

    Object sendCheckCode(JSONObject p) throws ApiError {
        String phone = need(p, "phoneNum");
        int type = (int) needLong(p, "codeType");
        if (!phone.matches("1\\d{10}")) throw new ApiError(NO_PARAM);
        if (type == 1 && users.containsKey(phone)) throw new ApiError(ACCOUNT_EXIST);
        if (type == 2 && !users.containsKey(phone)) throw new ApiError(NO_REG);
        if (type != 1 && type != 2) throw new ApiError(NO_PARAM);
        long t = now();
        CheckCode old = codes.get(phone + "#" + type);
        if (old != null && t - old.sentAt < RESEND_WINDOW) throw new ApiError(CODE_SENT);
        List<Long> sends = codeSends.get(phone);
        if (sends == null) codeSends.put(phone, sends = new ArrayList<Long>());
        int today = 0;
        for (long s : sends) if (day(s).equals(day(t))) today++;
        if (today >= DAILY_CODE_LIMIT) throw new ApiError(CODE_LIMIT);
        CheckCode c = new CheckCode();
        c.code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        c.sentAt = t;
        codes.put(phone + "#" + type, c);
        sends.add(t);
        lastCode.put(phone, c.code);
        System.out.println("[AppServer] SMS to " + phone + ": 验证码 " + c.code);
        return null;
    }

    private void useCode(String phone, int type, String code) throws ApiError {
        CheckCode c = codes.get(phone + "#" + type);
        if (c == null || !c.code.equals(code)) throw new ApiError(CODE_ERROR);
        if (now() - c.sentAt > CODE_VALID) throw new ApiError(CODE_EXPIRED);
        codes.remove(phone + "#" + type);
    }

    Object userReg(JSONObject p) throws ApiError {
        String phone = need(p, "phoneNum");
        String code = need(p, "code");
        String password = need(p, "password");
        if (users.containsKey(phone)) throw new ApiError(ACCOUNT_EXIST);
        useCode(phone, 1, code);
        User u = newUser(phone, password);
        u.lng = num(p, "longitude");
        u.lat = num(p, "latitude");
        return null;
    }

    Object changePassWordByCode(JSONObject p) throws ApiError {
        String phone = need(p, "phoneNum");
        String code = need(p, "code");
        String password = need(p, "password");
        User u = users.get(phone);
        if (u == null) throw new ApiError(NO_REG);
        useCode(phone, 2, code);
        u.password = password;
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
            if (it.next().user == u) it.remove();
        }
        return null;
    }

    Object userLogin(JSONObject p) throws ApiError {
        String account = str(p, "phoneNum");
        if (account.length() == 0) account = str(p, "email");
        if (account.length() == 0) throw new ApiError(NO_PARAM);
        String password = need(p, "password");
        User u = users.get(account);
        if (u == null) throw new ApiError(NO_REG);
        if (!u.password.equals(password)) throw new ApiError(PASSWORD_ERROR);
        return newToken(u, null);
    }

    Object getUserInfo(String token) throws ApiError {
        return userJson(loginUser(token));
    }

    JSONObject userJson(User u) {
        JSONObject o = new JSONObject();
        try {
            o.put("userId", u.id);
            o.put("name", u.name);
            o.put("nickname", u.nickname);
            o.put("phoneNum", u.phone);
            o.put("sex", u.male ? 1 : 0);
            o.put("account", u.phone);
            o.put("headUrl", u.headUrl);
            o.put("birthday", u.birthday);
            o.put("height", u.height);
            o.put("weight", u.weight);
            o.put("bloodType", u.bloodType);
            o.put("marriage", u.marriage);
            o.put("identityCard", u.identityCard);
            o.put("address", u.address);
            o.put("flegId", flegId(u));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    /** The number on a user's QR card (UserInfo.flegId). */
    static String flegId(User u) {
        return "F" + (100000 + u.id);
    }

    /** The user of the account, else (account empty) of the card number; null when there is none. */
    User user(String account, String flegId) {
        for (User u : users.values()) {
            if (account.length() > 0 ? u.phone.equals(account) : flegId(u).equals(flegId)) return u;
        }
        return null;
    }

    Object updateUserInfo(String token, JSONObject p) throws ApiError {
        User u = loginUser(token);
        String nickname = str(p, "nickname");
        if (nickname.length() > 20) throw new ApiError(FAIL);
        if (p.has("name")) u.name = str(p, "name");
        if (p.has("nickname")) u.nickname = nickname;
        if (p.has("sex")) u.male = p.optInt("sex", 1) == 1;
        if (p.has("birthday")) u.birthday = str(p, "birthday");
        if (p.has("height")) u.height = p.optInt("height");
        if (p.has("weight")) u.weight = p.optInt("weight");
        if (p.has("bloodType")) u.bloodType = p.optInt("bloodType");
        if (p.has("marriage")) u.marriage = p.optInt("marriage");
        if (p.has("identityCard")) u.identityCard = str(p, "identityCard");
        if (p.has("address")) u.address = str(p, "address");
        return null;
    }

    Object uploadAdvice(String token, JSONObject p) throws ApiError {
        Feedback f = new Feedback();
        Session s = session(token);
        f.principal = s == null ? null : s.principal();
        f.advice = need(p, "advice");
        f.resolution = str(p, "resolution");
        f.dpi = str(p, "dpi");
        f.contact = str(p, "contactInfo");
        f.version = str(p, "version");
        f.deviceType = str(p, "deviceType");
        f.osType = str(p, "osType");
        f.type = p.optInt("type");
        f.date = nowText();
        feedbacks.add(f);
        return null;
    }

    /** The user's own feedback, newest first (the later version's feedback list). */
    Object getAdviceList(String token) throws ApiError {
        User u = loginUser(token);
        JSONArray r = new JSONArray();
        try {
            for (int i = feedbacks.size() - 1; i >= 0; i--) {
                Feedback f = feedbacks.get(i);
                if (u.phone.equals(f.principal)) {
                    r.put(new JSONObject().put("advice", f.advice).put("date", f.date));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return r;
    }

    int feedbackCount() {
        return feedbacks.size();
    }

    // ---- promotion ----
    Object saveUserPromotionInfo(String token, JSONObject p) throws ApiError {
        User promoter = loginUser(token);
        String oldPhone = need(p, "oldPhone");
        String newPhone = need(p, "newPhone");
        if (!oldPhone.equals(promoter.phone)) throw new ApiError(NO_PARAM);
        if (newPhone.equals(promoter.phone)) throw new ApiError(BIND_SELF);
        User u = users.get(newPhone);
        if (u == null) throw new ApiError(NO_REG);
        if (u.promoter != null) throw new ApiError(USER_BOUND);
        u.promoter = promoter.phone;
        return null;
    }

    Object getPromotion(String token) throws ApiError {
        User promoter = loginUser(token);
        int n = 0;
        for (User u : users.values()) if (promoter.phone.equals(u.promoter)) n++;
        return n;
    }

    // ---- doctors ----
    private double grade(Doctor d) {
        int n = 0, sum = 0;
        for (Comment c : comments) {
            if (c.doctor.equals(d.account) && c.grade > 0) {
                n++;
                sum += c.grade;
            }
        }
        return n == 0 ? 5.0 : Math.round(sum * 10.0 / n) / 10.0;
    }

    private int busiCount(Doctor d) {
        int n = d.baseBusiCount;
        for (Consult c : consults.values()) if (c.doctor.equals(d.account)) n++;
        return n;
    }

    private int cmtCount(Doctor d) {
        int n = 0;
        for (Comment c : comments) if (c.doctor.equals(d.account)) n++;
        return n;
    }

    JSONObject doctorJson(Doctor d, boolean detail) {
        JSONObject o = new JSONObject();
        try {
            o.put("account", d.account);
            o.put("fullName", d.fullName);
            o.put("title", d.title);
            o.put("dpmtName", d.dpmtName);
            o.put("avatar", d.avatar);
            o.put("type", d.type);
            o.put("grade", String.valueOf(grade(d)));
            o.put("profile", d.profile);
            o.put("status", d.online ? 0 : 2);
            o.put("busiCount", busiCount(d));
            if (detail) {
                o.put("profession", d.profession);
                o.put("certNo", d.certNo);
                o.put("hospName", d.hospName);
                o.put("hospId", d.hospId);
                o.put("cmtCount", cmtCount(d));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    Doctor doctor(String account) {
        return doctors.get(account);
    }

    boolean commented(long busiId) {
        for (Comment c : comments) if (c.busiId == busiId) return true;
        return false;
    }

    Doctor doctor(JSONObject p) throws ApiError {
        Doctor d = doctors.get(need(p, "account"));
        if (d == null) throw new ApiError(NO_RECORD);
        return d;
    }

    Object queryOnlinePharm() {
        int we = 0, cn = 0;
        for (Doctor d : doctors.values()) {
            if (d.type == 0 && d.online) {
                if (d.pharType == 1) we++;
                else cn++;
            }
        }
        JSONObject o = new JSONObject();
        try {
            o.put("WEpharm", String.valueOf(we));
            o.put("CNpharm", String.valueOf(cn));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new JSONArray().put(o);
    }

    Object searchDoctor(JSONObject p) throws ApiError {
        int type = (int) needLong(p, "type");
        List<Doctor> list = new ArrayList<Doctor>();
        for (Doctor d : doctors.values()) if (d.type == type) list.add(d);
        // online first, then by grade
        Collections.sort(list, new Comparator<Doctor>() {
            @Override
            public int compare(Doctor a, Doctor b) {
                if (a.online != b.online) return a.online ? -1 : 1;
                return Double.compare(grade(b), grade(a));
            }
        });
        JSONArray r = new JSONArray();
        for (Doctor d : page(list, p)) r.put(doctorJson(d, false));
        return r;
    }

    Object getDoctorDetail(JSONObject p) throws ApiError {
        return doctorJson(doctor(p), true);
    }

    Object getDoctorCard(JSONObject p) throws ApiError {
        return doctorJson(doctor(p), false);
    }

    Object searchDoctorComment(JSONObject p) throws ApiError {
        Doctor d = doctor(p);
        long cmtId = needLong(p, "cmtId");
        long count = needLong(p, "count");
        if (count <= 0) throw new ApiError(NO_PARAM);
        List<Comment> list = new ArrayList<Comment>();
        for (Comment c : comments) {
            if (c.doctor.equals(d.account) && (cmtId == 0 || c.id < cmtId)) list.add(c);
        }
        Collections.sort(list, new Comparator<Comment>() {
            @Override
            public int compare(Comment a, Comment b) {
                return Long.compare(b.id, a.id);
            }
        });
        JSONArray r = new JSONArray();
        try {
            for (int i = 0; i < list.size() && i < count; i++) {
                Comment c = list.get(i);
                r.put(new JSONObject().put("cmtId", c.id).put("userName", c.userName).put("date", c.date)
                        .put("grade", c.grade).put("symptom", c.symptom).put("content", c.content));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return r;
    }

    Object updateComment(String token, JSONObject p) throws ApiError {
        Session s = anySession(token);
        Consult c = ownConsult(s, needLong(p, "busiId"));
        int grade = (int) needLong(p, "grade");
        // grade 0: a comment without a grade (the my-center comment screen), an earlier grade stays
        if (grade < 0 || grade > 5) throw new ApiError(NO_PARAM);
        Comment cm = null;
        for (Comment x : comments) if (x.busiId == c.busiId) cm = x;
        if (cm == null) {
            cm = new Comment();
            cm.id = nextCommentId++;
            cm.busiId = c.busiId;
            cm.doctor = c.doctor;
            comments.add(cm);
        }
        if (grade > 0) cm.grade = grade;
        cm.content = str(p, "evaluate");
        cm.symptom = c.syptmFlag;
        cm.date = nowText();
        cm.userName = s.user == null ? "" : (s.user.nickname.length() > 0 ? s.user.nickname
                : s.user.phone.substring(0, 3) + "****" + s.user.phone.substring(7));
        return null;
    }

    // ---- drugs ----
    private JSONObject drugAbstract(Drug d) {
        try {
            return new JSONObject().put("drugid", d.id).put("cnname", d.cnname).put("showname", d.showname)
                    .put("commonname", d.commonname).put("cpname", d.cpname);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    Object getDrugCategory(JSONObject p) throws ApiError {
        long parent = needLong(p, "cateId");
        JSONArray r = new JSONArray();
        try {
            for (Category c : categories.values()) {
                if (c.parentId == parent) {
                    r.put(new JSONObject().put("cateId", c.id).put("cateName", c.name).put("parentId", c.parentId));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return r;
    }

    Object getDrugAbstractByCategory(JSONObject p) throws ApiError {
        long cate = needLong(p, "cateId");
        List<Drug> list = new ArrayList<Drug>();
        for (Drug d : drugs.values()) {
            Category c = categories.get(d.categoryId);
            if (d.categoryId == cate || (c != null && c.parentId == cate)) list.add(d);
        }
        JSONArray r = new JSONArray();
        for (Drug d : page(list, p)) r.put(drugAbstract(d));
        return r;
    }

    Object searchDrugAbstractByName(JSONObject p) throws ApiError {
        String name = need(p, "cnname");
        List<Drug> list = new ArrayList<Drug>();
        for (Drug d : drugs.values()) {
            if (d.cnname.contains(name) || d.showname.contains(name) || d.commonname.contains(name)) list.add(d);
        }
        JSONArray r = new JSONArray();
        for (Drug d : page(list, p)) r.put(drugAbstract(d));
        return r;
    }

    /** The drug with this id, or with this barcode when id is null; null if none. */
    Drug findDrug(Long id, String barcode) {
        if (id != null) return drugs.get(id);
        for (Drug d : drugs.values()) if (d.barcode.equals(barcode)) return d;
        return null;
    }

    // ---- stores ----
    private JSONObject storeJson(Store s) {
        try {
            return new JSONObject().put("storeId", s.id).put("storeName", s.name).put("storeAddr", s.addr)
                    .put("orgName", s.orgName).put("telPhone", s.tel).put("cellPhone", s.cell)
                    .put("longitude", s.lng).put("latitude", s.lat);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<Store> storesNear(final double lng, final double lat) {
        List<Store> list = new ArrayList<Store>();
        for (Store s : stores.values()) if (distanceKm(lng, lat, s.lng, s.lat) <= NEAR_KM) list.add(s);
        Collections.sort(list, new Comparator<Store>() {
            @Override
            public int compare(Store a, Store b) {
                return Double.compare(distanceKm(lng, lat, a.lng, a.lat), distanceKm(lng, lat, b.lng, b.lat));
            }
        });
        return list;
    }

    Object queryStoreForAppMap(JSONObject p) throws ApiError {
        double lng = num(p, "longitude"), lat = num(p, "latitude");
        if (lng == 0 && lat == 0) throw new ApiError(NO_PARAM);
        JSONArray r = new JSONArray();
        for (Store s : storesNear(lng, lat)) r.put(storeJson(s));
        return r;
    }

    Object saveMQueryStoreLog(String token, JSONObject p) {
        Session s = session(token);
        storeQueryLog.add((s == null ? "" : s.principal()) + "|" + num(p, "longitude") + "|" + num(p, "latitude")
                + "|" + nowText());
        return null;
    }

    /**
     * The near stores that sell a drug (drugId, else the barcode scanId), in store order, each with the
     * drug's price there and its distance in metres from longitude/latitude (the later version's stores on sale).
     */
    Object getDrugStoresOnSale(JSONObject p) throws ApiError {
        double lng = num(p, "longitude"), lat = num(p, "latitude");
        if (lng == 0 && lat == 0) throw new ApiError(NO_PARAM);
        Drug d = findDrug(p.optLong("drugId") != 0 ? Long.valueOf(p.optLong("drugId")) : null, str(p, "scanId"));
        if (d == null) throw new ApiError(NO_DRUG);
        JSONArray r = new JSONArray();
        try {
            for (Store s : stores.values()) {
                double km = distanceKm(lng, lat, s.lng, s.lat);
                if (km <= NEAR_KM && s.prices.containsKey(d.id)) {
                    r.put(storeJson(s).put("price", s.prices.get(d.id)).put("distance", Math.round(km * 1000)));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return r;
    }

    /** A store's row as getStoreInfo gives it, null if there is no such store. */
    JSONObject storeRow(long id) {
        Store s = stores.get(id);
        return s == null ? null : storeJson(s);
    }

    Object getStoreInfo(JSONObject p) throws ApiError {
        Store s = stores.get(needLong(p, "storeId"));
        if (s == null) throw new ApiError(NO_STORE);
        return storeJson(s);
    }

    Object getDrugPrice(JSONObject p) throws ApiError {
        Store s = stores.get(needLong(p, "storeId"));
        if (s == null) throw new ApiError(NO_STORE);
        JSONArray r = new JSONArray();
        try {
            for (String id : need(p, "drugIds").split(",")) {
                id = id.trim();
                if (id.length() == 0) continue;
                Double price = s.prices.get(Long.parseLong(id));
                if (price != null) r.put(new JSONObject().put("drugId", Long.parseLong(id)).put("price", price));
            }
        } catch (NumberFormatException e) {
            throw new ApiError(NO_PARAM);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return r;
    }

    Object getBSposter(JSONObject p) throws ApiError {
        double lng = num(p, "longitude"), lat = num(p, "latitude");
        if (lng == 0 || lat == 0) throw new ApiError(NO_PARAM);
        JSONArray r = new JSONArray();
        try {
            for (Sposter s : sposters.values()) {
                if (distanceKm(lng, lat, s.lng, s.lat) <= NEAR_KM) {
                    r.put(new JSONObject().put("sposterId", s.id).put("address", s.address));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return r;
    }

    // ---- receipt addresses ----
    private Address readAddress(JSONObject p, Address a) throws ApiError {
        a.name = need(p, "custName");
        a.phone = need(p, "phone");
        a.address = str(p, "address");
        a.sposterId = p.optLong("sposterId");
        if (a.sposterId != 0) {
            Sposter s = sposters.get(a.sposterId);
            if (s == null) throw new ApiError(NO_RECORD);
            if (a.address.length() == 0) a.address = s.address;
        }
        if (a.address.length() == 0) throw new ApiError(NO_PARAM);
        return a;
    }

    private Address ownAddress(User u, long id) throws ApiError {
        Address a = addresses.get(id);
        if (a == null || !a.owner.equals(u.phone)) throw new ApiError(NO_RECORD);
        return a;
    }

    Object addReceiptAddress(String token, JSONObject p) throws ApiError {
        User u = loginUser(token);
        Address a = readAddress(p, new Address());
        a.owner = u.phone;
        a.id = nextAddressId++;
        addresses.put(a.id, a);
        return a.id;
    }

    Object updateReceiptAddress(String token, JSONObject p) throws ApiError {
        User u = loginUser(token);
        Address a = ownAddress(u, needLong(p, "addrid"));
        Address n = readAddress(p, new Address());
        a.name = n.name;
        a.phone = n.phone;
        a.address = n.address;
        a.sposterId = n.sposterId;
        return null;
    }

    Object delReceiptAddress(String token, JSONObject p) throws ApiError {
        User u = loginUser(token);
        Address a = ownAddress(u, needLong(p, "addrid"));
        addresses.remove(a.id);
        return null;
    }

    Object getReceiptAddress(String token) throws ApiError {
        User u = loginUser(token);
        JSONArray r = new JSONArray();
        try {
            for (Address a : addresses.values()) {
                if (a.owner.equals(u.phone)) {
                    r.put(new JSONObject().put("addrid", a.id).put("custName", a.name).put("phone", a.phone)
                            .put("address", a.address).put("sposterId", a.sposterId));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return r;
    }

    // ---- orders ----
    private JSONObject drugToBuyJson(Item it) throws JSONException {
        Drug d = drugs.get(it.drugId);
        JSONObject o = new JSONObject().put("id", it.drugId).put("count", it.count).put("price", it.price);
        if (d != null) {
            o.put("cnName", d.cnname).put("specification", d.spec).put("companyName", d.cpname)
                    .put("pictureUrl", d.picture);
        }
        return o;
    }

    private JSONObject orderJson(Order o, boolean detail) {
        try {
            JSONObject j = new JSONObject().put("orderId", o.id).put("generateTime", o.date)
                    .put("orderStatus", o.status).put("orderAmount", o.amount).put("payMethod", o.payMethod)
                    .put("poterName", o.posterName).put("posterPhone", o.posterPhone);
            JSONArray items = new JSONArray();
            for (Item it : o.items) items.put(drugToBuyJson(it));
            j.put("drugs", items);
            if (detail) {
                Store s = stores.get(o.storeId);
                Sposter sp = sposters.get(o.sposterId);
                j.put("custAddr", o.custAddr).put("storeId", o.storeId).put("storeName", s.name)
                        .put("busiId", o.busiId).put("receiver", o.receiver).put("custPhone", o.custPhone)
                        .put("receiveAddr", o.receiveAddr).put("sposterId", o.sposterId)
                        .put("sposterName", sp == null ? "" : sp.address).put("addr", s.addr)
                        .put("longitude", s.lng).put("latitude", s.lat).put("refundStatus", -1)
                        .put("refundFail", "").put("refusedReason", "");
            }
            return j;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Order ownOrder(User u, JSONObject p) throws ApiError {
        Order o = orders.get(needLong(p, "orderId"));
        if (o == null || o.deleted || !o.owner.equals(u.phone)) throw new ApiError(NO_RECORD);
        return o;
    }

    Object addDrugOrder2(String token, JSONObject p) throws ApiError {
        User u = loginUser(token);
        Store s = stores.get(p.optLong("storeId"));
        if (s == null) throw new ApiError(NO_STORE);
        JSONArray list = p.optJSONArray("drugs");
        if (list == null || list.length() == 0) throw new ApiError(NO_PARAM);
        Order o = new Order();
        o.owner = u.phone;
        o.storeId = s.id;
        o.payMethod = p.optInt("payMethod");
        if (o.payMethod < 0 || o.payMethod > 2) throw new ApiError(NO_PARAM);
        boolean delivered = o.payMethod != 2; // 2: bought at the store (代购), nothing to deliver
        o.receiver = delivered ? need(p, "receiver") : str(p, "receiver");
        o.custPhone = delivered ? need(p, "custPhone") : str(p, "custPhone");
        o.receiveAddr = str(p, "receiveAddr");
        o.sposterId = p.optLong("sposterId");
        if (o.sposterId != 0 && !sposters.containsKey(o.sposterId)) throw new ApiError(NO_RECORD);
        if (delivered && o.receiveAddr.length() == 0 && o.sposterId == 0) throw new ApiError(NO_PARAM);
        o.busiId = p.optLong("busiId");
        o.custAddr = str(p, "custAddr");
        double amount = 0;
        for (int i = 0; i < list.length(); i++) {
            JSONObject d = list.optJSONObject(i);
            if (d == null) throw new ApiError(NO_PARAM);
            Item it = new Item();
            it.drugId = d.optLong("id");
            it.count = d.optInt("count");
            if (it.count <= 0) throw new ApiError(NO_PARAM);
            Double price = s.prices.get(it.drugId);
            if (price == null) throw new ApiError(NO_DRUG);
            it.price = price;
            amount += price * it.count;
            o.items.add(it);
        }
        o.amount = round2(amount);
        o.status = o.payMethod == 0 ? ORDER_WAIT_PAY : ORDER_WAIT_ACCEPT;
        o.id = nextOrderId++;
        o.date = nowText();
        orders.put(o.id, o);
        orderMessage(o, "订单已提交", "您的订单" + o.id + "已提交，金额" + o.amount + "元");
        try {
            return new JSONObject().put("orderId", o.id).put("orderAmount", o.amount);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    Object searchDrogOrderAbstract(String token, JSONObject p) throws ApiError {
        User u = loginUser(token);
        List<Order> list = new ArrayList<Order>();
        for (Order o : orders.values()) if (!o.deleted && o.owner.equals(u.phone)) list.add(0, o);
        JSONArray r = new JSONArray();
        for (Order o : page(list, p)) r.put(orderJson(o, false));
        return r;
    }

    Object getDrugOrder(String token, JSONObject p) throws ApiError {
        return orderJson(ownOrder(loginUser(token), p), true);
    }

    Object cancelDrugOrder(String token, JSONObject p) throws ApiError {
        Order o = ownOrder(loginUser(token), p);
        if (o.status >= ORDER_POSTED) throw new ApiError(STATUS_ERROR);
        o.status = ORDER_CLIENT_CANCEL;
        orderMessage(o, "订单已取消", "您的订单" + o.id + "已取消");
        return null;
    }

    Object dealClose(String token, JSONObject p) throws ApiError {
        Order o = ownOrder(loginUser(token), p);
        if (o.status != ORDER_POSTED && o.status != ORDER_RECEIVED) throw new ApiError(STATUS_ERROR);
        o.status = ORDER_COMPLETE;
        return null;
    }

    Object delDrugOrder(String token, JSONObject p) throws ApiError {
        Order o = ownOrder(loginUser(token), p);
        if (o.status < ORDER_COMPLETE) throw new ApiError(STATUS_ERROR);
        o.deleted = true;
        return null;
    }

    // ---- pay requests of the Cordova pages' pay plug-ins (area 15); no pay service here: orders stay unpaid ----
    static final String WX_APP_ID = "wx00standin00pay";
    static final String WX_PARTNER_ID = "1900000109";
    static final String ALIPAY_PARTNER = "2088000000000000";
    static final String PAY_KEY = "stand-in-pay-key";

    /** The user's unpaid order that the amount pays in full, else -8 / -10 / -3. */
    private Order orderToPay(User u, long orderId, double money) throws ApiError {
        Order o = orders.get(orderId);
        if (o == null || o.deleted || !o.owner.equals(u.phone)) throw new ApiError(NO_RECORD);
        if (o.status != ORDER_WAIT_PAY) throw new ApiError(STATUS_ERROR);
        if (round2(money) != o.amount) throw new ApiError(NO_PARAM);
        return o;
    }

    /** WeChat app pay: a prepay for the order, signed with the merchant key (MD5 of the sorted fields). */
    Object getWXPreOrderInfo(String token, JSONObject p) throws ApiError {
        User u = loginUser(token);
        if (p.optInt("bean", -1) < 0) throw new ApiError(NO_PARAM);
        Order o = orderToPay(u, needLong(p, "orderId"), p.optDouble("money"));
        String prepayId = "wx" + now() + o.id;
        String nonce = Long.toHexString(random.nextLong());
        String time = String.valueOf(now() / 1000);
        String fields = "appid=" + WX_APP_ID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + WX_PARTNER_ID
                + "&prepayid=" + prepayId + "&timestamp=" + time;
        try {
            return new JSONObject().put("appid", WX_APP_ID).put("partnerid", WX_PARTNER_ID).put("prepayid", prepayId)
                    .put("package", "Sign=WXPay").put("noncestr", nonce).put("timestamp", time)
                    .put("sign", md5(fields + "&key=" + PAY_KEY).toUpperCase(Locale.US));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Alipay: the signed order string that the app hands to the Alipay client. */
    Object getPayInfo(String token, JSONObject p) throws ApiError {
        User u = loginUser(token);
        String desc = need(p, "desc");
        Order o = orderToPay(u, needLong(p, "orderNo"), p.optDouble("price"));
        String info = "partner=\"" + ALIPAY_PARTNER + "\"&out_trade_no=\"" + o.id + "\"&subject=\"" + desc
                + "\"&body=\"" + desc + "\"&total_fee=\"" + o.amount + "\"&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\"&_input_charset=\"utf-8\"";
        return info + "&sign=\"" + md5(info + PAY_KEY) + "\"&sign_type=\"MD5\"";
    }

    private static String md5(String text) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Store side: moves an order to a status (e.g. 2 accepted, 3 posted, 4 received, 7 store cancel). */
    void setOrderStatus(long orderId, int status) {
        Order o = orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        o.status = status;
        if (status == ORDER_POSTED && o.posterName.length() == 0) {
            o.posterName = "配送员";
            o.posterPhone = stores.get(o.storeId).cell;
        }
        String[] texts = {"待付款", "待接单", "药店已接单", "药品已发出", "已收货", "交易完成", "已取消", "药店已取消订单"};
        String text = status >= 0 && status < texts.length ? texts[status] : "订单异常";
        orderMessage(o, "订单状态：" + text, "您的订单" + o.id + "：" + text);
    }

    int getOrderStatus(long orderId) {
        Order o = orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        return o.status;
    }

    private void orderMessage(Order o, String title, String content) {
        addMessage(GROUP_ORDER, o.owner, title, content, "", "action://order_info/" + o.id, nowText());
    }

    // ---- consults and recommendations ----
    private Consult newConsult(String owner, String doctor) {
        return newConsult(owner, doctor, nextBusiId);
    }

    private Consult newConsult(String owner, String doctor, long busiId) {
        Consult c = new Consult();
        c.busiId = busiId;
        nextBusiId = Math.max(nextBusiId, busiId + 1);
        c.owner = owner;
        c.doctor = doctor;
        c.startTime = nowText();
        consults.put(c.busiId, c);
        return c;
    }

    long startConsult(String principal, String doctorAccount) {
        return startConsult(principal, doctorAccount, nextBusiId);
    }

    /** A consult under a busiId given by the dispatch server (it hands that id to the app in 4006). */
    long startConsult(String principal, String doctorAccount, long busiId) {
        if (!doctors.containsKey(doctorAccount)) throw new IllegalArgumentException("no doctor " + doctorAccount);
        if (consults.containsKey(busiId)) throw new IllegalArgumentException("consult exists " + busiId);
        return newConsult(principal, doctorAccount, busiId).busiId;
    }

    private Consult consult(long busiId) {
        Consult c = consults.get(busiId);
        if (c == null) throw new IllegalArgumentException("no consult " + busiId);
        return c;
    }

    void setConsultPlace(long busiId, double lng, double lat, String address) {
        Consult c = consult(busiId);
        c.custLng = lng;
        c.custLat = lat;
        c.custAddr = address == null ? "" : address;
    }

    void setConsultSymptom(long busiId, String flag, String symptom) {
        Consult c = consult(busiId);
        c.syptmFlag = flag == null ? "" : flag;
        c.symptom = symptom == null ? "" : symptom;
    }

    void addConsultPicture(long busiId, String path) {
        consult(busiId).pictures.add(path);
    }

    void finishConsult(long busiId) {
        Consult c = consult(busiId);
        c.endTime = nowText();
        if (c.record.length() == 0) c.record = "media/record_" + c.busiId + ".wav";
    }

    /**
     * Records the drugs recommended in a consult and picks the delivering store: the nearest store within NEAR_KM
     * of the consult place that sells every drug (type 1, status 1: may order), else the nearest store near it
     * (type 1, status 0: proxy buying only), else none (type 0, status 0). Returns the text of the dispatch
     * server's recommendation (5019): line 1 "type|status|storeId|storeName|storeAddress|lng|lat", then one line
     * per drug "id|cnName|spec|company|count|price|pictureUrl" (price at that store, 0 if it has none).
     */
    String recommend(long busiId, long[] drugIds, int[] counts) {
        Consult c = consult(busiId);
        c.recommend = new ArrayList<Item>();
        for (int i = 0; i < drugIds.length; i++) {
            if (!drugs.containsKey(drugIds[i])) throw new IllegalArgumentException("no drug " + drugIds[i]);
            Item it = new Item();
            it.drugId = drugIds[i];
            it.count = counts[i];
            c.recommend.add(it);
        }
        Store chosen = null;
        c.deliveryType = 0;
        c.deliveryStatus = 0;
        List<Store> near = storesNear(c.custLng, c.custLat);
        for (Store s : near) {
            boolean all = true;
            for (Item it : c.recommend) all &= s.prices.containsKey(it.drugId);
            if (all) {
                chosen = s;
                c.deliveryStatus = 1;
                break;
            }
        }
        if (chosen == null && !near.isEmpty()) chosen = near.get(0);
        if (chosen != null) c.deliveryType = 1;
        c.storeId = chosen == null ? 0 : chosen.id;
        c.recommendDeleted = false;
        StringBuilder b = new StringBuilder();
        b.append(c.deliveryType).append('|').append(c.deliveryStatus).append('|').append(c.storeId).append('|')
                .append(chosen == null ? "" : chosen.name).append('|').append(chosen == null ? "" : chosen.addr)
                .append('|').append(chosen == null ? 0 : chosen.lng).append('|').append(chosen == null ? 0 : chosen.lat);
        for (Item it : c.recommend) {
            Drug d = drugs.get(it.drugId);
            b.append('\n').append(d.id).append('|').append(d.cnname).append('|').append(d.spec).append('|')
                    .append(d.cpname).append('|').append(it.count).append('|').append(price(c.storeId, d.id))
                    .append('|').append(d.picture);
        }
        return b.toString();
    }

    private double price(long storeId, long drugId) {
        Store s = stores.get(storeId);
        Double p = s == null ? null : s.prices.get(drugId);
        return p == null ? 0 : p;
    }

    private Consult ownConsult(Session s, long busiId) throws ApiError {
        Consult c = consults.get(busiId);
        if (c == null || c.deleted || !c.owner.equals(s.principal())) throw new ApiError(NO_RECORD);
        return c;
    }

    private List<Consult> ownConsults(Session s) {
        List<Consult> list = new ArrayList<Consult>();
        for (Consult c : consults.values()) if (!c.deleted && c.owner.equals(s.principal())) list.add(0, c);
        return list;
    }

    private void putDoctor(JSONObject o, Consult c) throws JSONException {
        Doctor d = doctors.get(c.doctor);
        o.put("fullName", d.fullName).put("dpmtName", d.dpmtName).put("title", d.title).put("avatar", d.avatar);
    }

    private JSONArray recommendDrugs(Consult c) throws JSONException {
        JSONArray a = new JSONArray();
        for (Item it : c.recommend) {
            JSONObject o = drugToBuyJson(it);
            o.remove("price");
            a.put(o);
        }
        return a;
    }

    Object searchConsultRecordAbstract2(String token, JSONObject p) throws ApiError {
        Session s = anySession(token);
        JSONArray r = new JSONArray();
        try {
            for (Consult c : page(ownConsults(s), p)) {
                JSONObject o = new JSONObject().put("busiId", c.busiId).put("startTime", c.startTime)
                        .put("endTime", c.endTime);
                putDoctor(o, c);
                r.put(o);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return r;
    }

    Object getConsultRecordDetail2(String token, JSONObject p) throws ApiError {
        Consult c = ownConsult(anySession(token), needLong(p, "busiId"));
        try {
            JSONObject o = new JSONObject().put("busiId", c.busiId).put("account", c.doctor)
                    .put("symptom", c.symptom).put("syptmFlag", c.syptmFlag).put("startTime", c.startTime)
                    .put("endTime", c.endTime).put("record", c.record);
            putDoctor(o, c);
            JSONArray pics = new JSONArray();
            for (String pic : c.pictures) pics.put(pic);
            o.put("list", pics);
            return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    Object getConsultRecordCount(String token) throws ApiError {
        return ownConsults(anySession(token)).size();
    }

    Object delConsultRecord(String token, JSONObject p) throws ApiError {
        Session s = anySession(token);
        for (String id : need(p, "busiid").split(",")) {
            try {
                ownConsult(s, Long.parseLong(id.trim())).deleted = true;
            } catch (NumberFormatException e) {
                throw new ApiError(NO_PARAM);
            }
        }
        return null;
    }

    private Consult ownRecommend(Session s, long busiId) throws ApiError {
        Consult c = ownConsult(s, busiId);
        if (c.recommend == null || c.recommendDeleted) throw new ApiError(NO_RECORD);
        return c;
    }

    Object searchRecommendAbstract2(String token, JSONObject p) throws ApiError {
        Session s = anySession(token);
        List<Consult> list = new ArrayList<Consult>();
        for (Consult c : ownConsults(s)) if (c.recommend != null && !c.recommendDeleted) list.add(c);
        JSONArray r = new JSONArray();
        try {
            for (Consult c : page(list, p)) {
                r.put(new JSONObject().put("busiId", c.busiId).put("startTime", c.startTime)
                        .put("drugs", recommendDrugs(c)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return r;
    }

    Object getRecommendDetail2(String token, JSONObject p) throws ApiError {
        Consult c = ownRecommend(anySession(token), needLong(p, "busiId"));
        try {
            JSONObject o = new JSONObject().put("busiId", c.busiId).put("startTime", c.startTime)
                    .put("syptmFlag", c.syptmFlag).put("symptom", c.symptom).put("custAddr", c.custAddr)
                    .put("type", c.deliveryType).put("drugs", recommendDrugs(c));
            Store st = stores.get(c.storeId);
            o.put("storeName", st == null ? "" : st.name);
            putDoctor(o, c);
            return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** rcmdId: the app sends the busiId of the consult (one recommendation per consult). */
    Object delRecommend(String token, JSONObject p) throws ApiError {
        ownRecommend(anySession(token), needLong(p, "rcmdId")).recommendDeleted = true;
        return null;
    }

    Object getDeliveryInfo(String token, JSONObject p) throws ApiError {
        Consult c = ownRecommend(anySession(token), needLong(p, "busiid"));
        Store st = stores.get(c.storeId);
        try {
            return new JSONObject().put("type", c.deliveryType).put("status", c.deliveryStatus)
                    .put("storeId", c.storeId).put("storeName", st == null ? "" : st.name)
                    .put("addr", st == null ? "" : st.addr).put("longitude", st == null ? 0 : st.lng)
                    .put("latitude", st == null ? 0 : st.lat).put("custAddr", c.custAddr)
                    .put("custLongitude", c.custLng).put("custLatitude", c.custLat);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    Object getDrugToBuy(String token, JSONObject p) throws ApiError {
        Consult c = ownRecommend(anySession(token), needLong(p, "busiid"));
        JSONArray r = new JSONArray();
        try {
            for (Item it : c.recommend) {
                Item priced = new Item();
                priced.drugId = it.drugId;
                priced.count = it.count;
                priced.price = price(c.storeId, it.drugId);
                r.put(drugToBuyJson(priced));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return r;
    }

    // ---- ads and versions ----
    /** Ads of a module; img and content are paths, made absolute by the caller. */
    List<Ad> ads(JSONObject p) throws ApiError {
        int module = (int) needLong(p, "module");
        List<Ad> list = new ArrayList<Ad>();
        for (Ad a : ads) if (a.module == module) list.add(a);
        return list;
    }

    void setClientVersion(int type, String version, String compatibleVersion) {
        try {
            versions.get(type).put("version", version).put("compatibleVersion", compatibleVersion);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    JSONObject clientVersion(JSONObject p) throws ApiError {
        JSONObject v = versions.get((int) needLong(p, "type"));
        if (v == null) throw new ApiError(NO_RECORD);
        return v;
    }

    // ---- messages (msgPush) ----
    private void addMessage(long groupId, String owner, String title, String content, String pic, String action,
                            String date) {
        Message m = new Message();
        m.id = nextMsgId++;
        m.groupId = groupId;
        m.owner = owner;
        m.title = title;
        m.content = content;
        m.pic = pic;
        m.action = action;
        m.date = date;
        messages.add(m);
        if (owner != null) unreadOf(owner).add(m.id);
    }

    private Set<Long> unreadOf(String principal) {
        Set<Long> s = unread.get(principal);
        if (s == null) {
            unread.put(principal, s = new HashSet<Long>());
            // messages for everybody start unread for a newcomer
            for (Message m : messages) if (m.owner == null) s.add(m.id);
        }
        return s;
    }

    private Set<Long> deletedOf(String principal) {
        Set<Long> s = deletedMsgs.get(principal);
        if (s == null) deletedMsgs.put(principal, s = new HashSet<Long>());
        return s;
    }

    String msgPrincipal(String token) throws ApiError {
        Session s = session(token);
        if (s == null) throw new ApiError(MSG_NO_USER);
        return s.principal();
    }

    /** Messages of a group visible to the principal, newest first. */
    List<Message> groupMessages(String principal, long groupId) {
        unreadOf(principal);
        Set<Long> deleted = deletedOf(principal);
        List<Message> list = new ArrayList<Message>();
        for (Message m : messages) {
            if (m.groupId == groupId && (m.owner == null || m.owner.equals(principal)) && !deleted.contains(m.id)) {
                list.add(0, m);
            }
        }
        return list;
    }

    Object clearCount(String principal, JSONObject p) throws ApiError {
        long groupId = needLong(p, "groupId");
        for (Message m : groupMessages(principal, groupId)) unreadOf(principal).remove(m.id);
        return null;
    }

    Object deleteMsg(String principal, JSONObject p) throws ApiError {
        long msgId = needLong(p, "msgId");
        long groupId = needLong(p, "groupId");
        for (Message m : groupMessages(principal, groupId)) {
            if (m.id == msgId) {
                deletedOf(principal).add(m.id);
                unreadOf(principal).remove(m.id);
                return null;
            }
        }
        throw new ApiError(FAIL);
    }

    int unreadCount(String principal, long groupId) {
        int n = 0;
        Set<Long> u = unreadOf(principal);
        for (Message m : groupMessages(principal, groupId)) if (u.contains(m.id)) n++;
        return n;
    }

    List<Group> groups() {
        return new ArrayList<Group>(groups.values());
    }

    // ---- hooks ----
    String lastCheckCode(String phone) {
        return lastCode.get(phone);
    }

    void setDoctorOnline(String account, boolean online) {
        Doctor d = doctors.get(account);
        if (d == null) throw new IllegalArgumentException("no doctor " + account);
        d.online = online;
    }
}
