/*
 * Stand-in for the backend's health monitoring (the self-monitoring screens of ui/health): each user's
 * measurements (from the outside measuring app, uploaded by MeasureResultActivity) with a doctor's suggestion where
 * one was given, the people a user cares for (added by their QR card: account or flegId; a remark each; their
 * measurements readable by whoever cares for them) and the family numbers (up to five names and phones, an alert
 * switch and low/high thresholds). Ops are called by AppServer under the AppState lock, with the caller's token
 * (-7 without a valid login); seed data under "health" in seed.json.
 */
package com.welvidex.stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HealthMonitorState {
    private static final String[] RESULT_KEYS = {"time", "age", "hr", "sdnn", "ansAge", "bpHigh", "bpLow", "hdp",
            "ldp", "ansBalance", "vlf", "lf", "hf", "tp", "latitude", "longitude", "bdad", "rawData", "address"};
    private static final String PHONE = "1[3-9]\\d{9}";

    private final AppState app;
    private final List<JSONObject> measures = new ArrayList<JSONObject>();          // account, id, rootId, result keys
    private final Map<String, Map<String, String>> friends = new HashMap<String, Map<String, String>>(); // -> remark
    private final Map<String, JSONObject> kinships = new HashMap<String, JSONObject>();
    private long nextMeasureId = 1;

    private final PrivateDoctorState privateDoctors;

    HealthMonitorState(AppState app, PrivateDoctorState privateDoctors) {
        this.app = app;
        this.privateDoctors = privateDoctors;
    }

    void load(JSONObject seed) throws JSONException {
        if (seed == null) return;
        JSONArray a = seed.optJSONArray("measures");
        for (int i = 0; a != null && i < a.length(); i++) {
            store(a.getJSONObject(i).getString("account"), a.getJSONObject(i));
        }
        a = seed.optJSONArray("friends");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            friendsOf(o.getString("account")).put(o.getString("friend"), o.optString("remark", ""));
        }
        a = seed.optJSONArray("kinships");
        for (int i = 0; a != null && i < a.length(); i++) {
            kinships.put(a.getJSONObject(i).getString("account"), a.getJSONObject(i));
        }
    }

    private JSONObject store(String account, JSONObject result) throws JSONException {
        JSONObject m = new JSONObject().put("account", account).put("id", nextMeasureId++);
        for (String k : RESULT_KEYS) {
            if (result.has(k)) m.put(k, result.get(k));
        }
        if (m.optString("time").length() == 0) m.put("time", app.nowText());
        m.put("rootId", String.valueOf(m.getLong("id")));
        for (String k : new String[]{"doctor", "suggestion", "consultTime"}) {
            if (result.has(k)) m.put(k, result.get(k));
        }
        measures.add(m);
        return m;
    }

    private Map<String, String> friendsOf(String account) {
        if (!friends.containsKey(account)) friends.put(account, new LinkedHashMap<String, String>());
        return friends.get(account);
    }

    /** Whose measurements the caller reads: his own, or (account given) those of someone he cares for. */
    private String owner(String token, JSONObject p) throws AppState.ApiError {
        String me = app.loginUser(token).phone;
        String account = AppState.str(p, "account");
        if (account.length() == 0 || account.equals(me)) return me;
        if (!friendsOf(me).containsKey(account)) throw new AppState.ApiError(AppState.NO_RECORD);
        return account;
    }

    private List<JSONObject> measuresOf(String account, String month) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject m : measures) {
            if (m.optString("account").equals(account) && m.optString("time").startsWith(month)) list.add(m);
        }
        return list;
    }

    private static JSONObject result(JSONObject m) throws JSONException {
        JSONObject r = new JSONObject().put("id", m.getLong("id")).put("rootId", m.getString("rootId"));
        for (String k : RESULT_KEYS) {
            if (m.has(k)) r.put(k, m.get(k));
        }
        return r;
    }

    // ---- measurements ----
    Object getLatestMeasure(String token) throws AppState.ApiError, JSONException {
        List<JSONObject> list = measuresOf(app.loginUser(token).phone, "");
        JSONArray r = new JSONArray();
        if (!list.isEmpty()) {
            JSONObject m = list.get(list.size() - 1);
            r.put(new JSONObject().put("highPressure", m.optInt("hdp")).put("lowPressure", m.optInt("ldp"))
                    .put("heartRate", m.optInt("hr")).put("age", m.optInt("age")).put("ansAge", m.optInt("ansAge"))
                    .put("tp", m.optDouble("tp", 0))
                    .put("ansBalance", m.optDouble("ansBalance", 0)).put("lf", m.optDouble("lf", 0))
                    .put("hf", m.optDouble("hf", 0)).put("measureTime", m.optString("time")));
        }
        return r;
    }

    /** The last rows measurements, oldest first. */
    Object getRecentMeasures(String token, JSONObject p) throws AppState.ApiError, JSONException {
        List<JSONObject> list = measuresOf(app.loginUser(token).phone, "");
        long rows = AppState.needLong(p, "rows");
        JSONArray r = new JSONArray();
        for (int i = (int) Math.max(0, list.size() - rows); i < list.size(); i++) r.put(result(list.get(i)));
        return r;
    }

    /** One month ("yyyy-MM") of the caller's or a cared-for person's measurements, in time order. */
    Object getMonthMeasures(String token, JSONObject p) throws AppState.ApiError, JSONException {
        String owner = owner(token, p);
        JSONArray r = new JSONArray();
        for (JSONObject m : measuresOf(owner, AppState.need(p, "month"))) r.put(result(m));
        return r;
    }

    Object getMeasureDetail(String token, JSONObject p) throws AppState.ApiError, JSONException {
        String owner = owner(token, p);
        long id = AppState.needLong(p, "id");
        for (JSONObject m : measuresOf(owner, "")) {
            if (m.getLong("id") == id) {
                JSONObject r = new JSONObject().put("result", result(m))
                        .put("suggestion", m.optString("suggestion")).put("consultTime", m.optString("consultTime"));
                if (m.has("doctor")) r.put("doctor", app.getDoctorCard(new JSONObject().put("account", m.get("doctor"))));
                return r;
            }
        }
        throw new AppState.ApiError(AppState.NO_RECORD);
    }

    /** Keeps a new measurement; the answer is it as kept (id, rootId), and whether a doctor can be signed free. */
    Object uploadMeasure(String token, JSONObject p) throws AppState.ApiError, JSONException {
        String me = app.loginUser(token).phone;
        if (!p.has("hr") || !p.has("hdp") || !p.has("ldp")) throw new AppState.ApiError(AppState.NO_PARAM);
        return result(store(me, p)).put("canFree", !privateDoctors.hasDoctorInForce(me));
    }

    // ---- people I care for ----
    private AppState.User card(JSONObject p) throws AppState.ApiError {
        AppState.User u = app.user(AppState.str(p, "account"), AppState.str(p, "flegId"));
        if (u == null) throw new AppState.ApiError(AppState.NO_REG);
        return u;
    }

    Object getFriends(String token) throws AppState.ApiError, JSONException {
        JSONArray r = new JSONArray();
        for (Map.Entry<String, String> e : friendsOf(app.loginUser(token).phone).entrySet()) {
            JSONObject o = app.userJson(app.user(e.getKey(), ""));
            if (e.getValue().length() > 0) o.put("nickname", e.getValue());
            r.put(o);
        }
        return r;
    }

    Object getFriendCard(String token, JSONObject p) throws AppState.ApiError {
        app.loginUser(token);
        return app.userJson(card(p));
    }

    Object addFriend(String token, JSONObject p) throws AppState.ApiError {
        AppState.User me = app.loginUser(token), u = card(p);
        if (u == me) throw new AppState.ApiError(AppState.FAIL);
        if (friendsOf(me.phone).containsKey(u.phone)) throw new AppState.ApiError(AppState.STATUS_ERROR);
        friendsOf(me.phone).put(u.phone, "");
        return null;
    }

    Object delFriend(String token, JSONObject p) throws AppState.ApiError {
        if (friendsOf(app.loginUser(token).phone).remove(AppState.need(p, "account")) == null) {
            throw new AppState.ApiError(AppState.NO_RECORD);
        }
        return null;
    }

    Object updateFriendRemark(String token, JSONObject p) throws AppState.ApiError {
        Map<String, String> mine = friendsOf(app.loginUser(token).phone);
        String account = AppState.need(p, "account"), remark = AppState.str(p, "remark");
        if (!mine.containsKey(account)) throw new AppState.ApiError(AppState.NO_RECORD);
        if (remark.length() > 20) throw new AppState.ApiError(AppState.FAIL);
        mine.put(account, remark);
        return null;
    }

    // ---- family numbers ----
    Object getKinship(String token) throws AppState.ApiError, JSONException {
        JSONObject k = kinships.get(app.loginUser(token).phone);
        return k != null ? k : new JSONObject().put("lowValue", 90).put("highValue", 140).put("enabled", false);
    }

    /** Up to five names (2 to 20 characters) with mobile numbers; the low threshold under the high one. */
    Object saveKinship(String token, JSONObject p) throws AppState.ApiError, JSONException {
        String me = app.loginUser(token).phone;
        JSONObject k = new JSONObject().put("account", me);
        for (int i = 1; i <= 5; i++) {
            String name = AppState.str(p, "name" + i), phone = AppState.str(p, "phone" + i);
            if (name.length() == 0 && phone.length() == 0) continue;
            if (name.length() < 2 || name.length() > 20 || !phone.matches(PHONE)) {
                throw new AppState.ApiError(AppState.NO_PARAM);
            }
            k.put("name" + i, name).put("phone" + i, phone);
        }
        int low = p.optInt("lowValue"), high = p.optInt("highValue");
        if (low <= 0 || low >= high) throw new AppState.ApiError(AppState.NO_PARAM);
        kinships.put(me, k.put("lowValue", low).put("highValue", high).put("enabled", p.optBoolean("enabled")));
        return null;
    }

    // ---- hooks ----
    JSONObject kinshipOf(String account) {
        return kinships.get(account);
    }

    List<JSONObject> measuresOf(String account) {
        return measuresOf(account, "");
    }

    boolean caresFor(String account, String friend) {
        return friendsOf(account).containsKey(friend);
    }
}
