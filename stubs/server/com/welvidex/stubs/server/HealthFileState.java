/*
 * Stand-in for the backend's personal health file service (the "appTwo" actions of AppClient's
 * personal health file block): each user's past diseases (history type 0) and his relatives'
 * diseases (1 father, 2 mother, 3 siblings, 4 father's parents, 5 mother's parents), allergies
 * (1 food, 2 contact, 3 drug), habits, and hospital-visit records with their self-description,
 * diagnosis and pictures (at most 6, each a name on the file service), kept in memory from the
 * "healthFile" key of the seed file, which also holds the names the pickers offer (allergens of each
 * kind, diseases: option type 4). A user sees and changes only his own entries: another user's or an
 * unknown id is -8; a missing or out-of-range parameter is -3. AppServer dispatches to it with the
 * user of a valid token (AppState.loginUser: -7 without one).
 */
package com.welvidex.stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HealthFileState {
    static final int MAX_CASE_PICTURES = 6;
    /** The habit item that each saveHabit type sets (AppClient.saveHabit). */
    private static final String[] HABIT_FIELDS = {"smokeYears", "smokeCount", "drinkType", "drinkAmount",
            "workType", "exerciseLevel", "exerciseCount", "exerciseTime"};

    private long nextId = 1;
    private final Map<Integer, JSONArray> options = new HashMap<Integer, JSONArray>();
    /** Histories, allergies and records, each with the phone of its user ("account"). */
    private final List<JSONObject> histories = new ArrayList<JSONObject>();
    private final List<JSONObject> allergies = new ArrayList<JSONObject>();
    private final List<JSONObject> cases = new ArrayList<JSONObject>();
    /** Habits by the user's phone. */
    private final Map<String, JSONObject> habits = new HashMap<String, JSONObject>();

    void load(JSONObject seed) {
        JSONObject h = seed.optJSONObject("healthFile");
        if (h == null) return;
        JSONObject o = h.optJSONObject("options");
        for (int type = 1; o != null && type <= 4; type++) {
            options.put(type, o.optJSONArray(String.valueOf(type)));
        }
        add(histories, h.optJSONArray("histories"));
        add(allergies, h.optJSONArray("allergies"));
        add(cases, h.optJSONArray("cases"));
        for (JSONObject c : cases) {
            if (!c.has("picList")) put(c, "picList", new JSONArray());
        }
        JSONArray a = h.optJSONArray("habits");
        for (int i = 0; a != null && i < a.length(); i++) {
            habits.put(a.optJSONObject(i).optString("account"), a.optJSONObject(i));
        }
    }

    private void add(List<JSONObject> to, JSONArray from) {
        for (int i = 0; from != null && i < from.length(); i++) {
            JSONObject o = from.optJSONObject(i);
            put(o, "id", nextId++);
            to.add(o);
        }
    }

    // ---- past diseases and relatives' diseases ----

    Object getMedicalHistory(AppState.User user, JSONObject p) throws AppState.ApiError {
        int type = type(p, 0, 5);
        JSONArray r = new JSONArray();
        for (JSONObject o : histories) {
            if (user.phone.equals(o.optString("account")) && o.optInt("type") == type) r.put(answer(o));
        }
        return r;
    }

    Object addMedicalHistory(AppState.User user, JSONObject p) throws AppState.ApiError {
        JSONObject o = new JSONObject();
        put(o, "id", nextId++);
        put(o, "account", user.phone);
        put(o, "type", type(p, 0, 5));
        put(o, "diseaseName", need(p, "diseaseName"));
        put(o, "recordTime", p.optString("recordTime", ""));
        histories.add(o);
        return o.optLong("id");
    }

    Object updateMedicalHistory(AppState.User user, JSONObject p) throws AppState.ApiError {
        JSONObject o = own(histories, user, p, "id");
        put(o, "diseaseName", need(p, "diseaseName"));
        put(o, "recordTime", p.optString("recordTime", ""));
        return null;
    }

    Object deleteMedicalHistory(AppState.User user, JSONObject p) throws AppState.ApiError {
        histories.remove(own(histories, user, p, "id"));
        return null;
    }

    // ---- allergies ----

    Object getDiseaseOptions(JSONObject p) throws AppState.ApiError {
        JSONArray r = options.get(type(p, 1, 4));
        return r != null ? r : new JSONArray();
    }

    Object getAllergyList(AppState.User user) {
        JSONArray r = new JSONArray();
        for (JSONObject o : allergies) {
            if (user.phone.equals(o.optString("account"))) r.put(answer(o));
        }
        return r;
    }

    /** Adds the allergen unless the user has it of that kind already. */
    Object addAllergy(AppState.User user, JSONObject p) throws AppState.ApiError {
        int type = type(p, 1, 3);
        String name = need(p, "name");
        for (JSONObject o : allergies) {
            if (user.phone.equals(o.optString("account")) && o.optInt("type") == type
                    && name.equals(o.optString("name"))) {
                return null;
            }
        }
        JSONObject o = new JSONObject();
        put(o, "id", nextId++);
        put(o, "account", user.phone);
        put(o, "type", type);
        put(o, "name", name);
        allergies.add(o);
        return null;
    }

    Object deleteAllergy(AppState.User user, JSONObject p) throws AppState.ApiError {
        allergies.remove(own(allergies, user, p, "id"));
        return null;
    }

    // ---- habits ----

    /** The user's habits; all 0 (no smoking, no drinking, light work, no exercise) until he sets one. */
    Object getHabit(AppState.User user) {
        JSONObject o = new JSONObject();
        JSONObject saved = habits.get(user.phone);
        for (String field : HABIT_FIELDS) put(o, field, saved == null ? 0 : saved.optInt(field));
        return o;
    }

    Object saveHabit(AppState.User user, JSONObject p) throws AppState.ApiError {
        int type = type(p, 0, HABIT_FIELDS.length - 1);
        if (!p.has("value") || p.optInt("value", -1) < 0) throw new AppState.ApiError(AppState.NO_PARAM);
        JSONObject saved = habits.get(user.phone);
        if (saved == null) {
            saved = new JSONObject();
            put(saved, "account", user.phone);
            habits.put(user.phone, saved);
        }
        put(saved, HABIT_FIELDS[type], p.optInt("value"));
        return null;
    }

    // ---- hospital-visit records ----

    Object getCaseDetail(AppState.User user, JSONObject p) throws AppState.ApiError {
        return answer(own(cases, user, p, "caseId"));
    }

    /** A new record needs its visit time and hospital; the rest is filled in later. */
    Object addCase(AppState.User user, JSONObject p) throws AppState.ApiError {
        JSONObject o = new JSONObject();
        put(o, "id", nextId++);
        put(o, "account", user.phone);
        put(o, "visitTime", need(p, "visitTime"));
        put(o, "hospital", need(p, "hospital"));
        put(o, "department", p.optString("department", ""));
        put(o, "doctorName", p.optString("doctorName", ""));
        put(o, "picList", new JSONArray());
        cases.add(o);
        return o.optLong("id");
    }

    /** Sets the fields that the request names; the visit time and hospital can't be emptied. */
    Object updateCase(AppState.User user, JSONObject p) throws AppState.ApiError {
        JSONObject o = own(cases, user, p, "caseId");
        if (p.has("visitTime")) put(o, "visitTime", need(p, "visitTime"));
        if (p.has("hospital")) put(o, "hospital", need(p, "hospital"));
        for (String field : new String[]{"department", "doctorName", "prosecution", "diagnosis"}) {
            if (p.has(field)) put(o, field, p.optString(field));
        }
        return null;
    }

    Object addCasePic(AppState.User user, JSONObject p) throws AppState.ApiError {
        JSONArray pics = own(cases, user, p, "caseId").optJSONArray("picList");
        String url = need(p, "picUrl");
        if (pics.length() >= MAX_CASE_PICTURES) throw new AppState.ApiError(AppState.FAIL);
        pics.put(pic(url));
        return null;
    }

    Object deleteCasePic(AppState.User user, JSONObject p) throws AppState.ApiError {
        JSONObject o = own(cases, user, p, "caseId");
        String url = need(p, "picUrl");
        JSONArray pics = o.optJSONArray("picList"), left = new JSONArray();
        for (int i = 0; i < pics.length(); i++) {
            if (!url.equals(pics.optJSONObject(i).optString("picUrl"))) left.put(pics.optJSONObject(i));
        }
        if (left.length() == pics.length()) throw new AppState.ApiError(AppState.NO_RECORD);
        put(o, "picList", left);
        return null;
    }

    // ---- helpers ----

    /** The entry of the id parameter that belongs to the user, else -8. */
    private static JSONObject own(List<JSONObject> list, AppState.User user, JSONObject p, String key)
            throws AppState.ApiError {
        if (!p.has(key)) throw new AppState.ApiError(AppState.NO_PARAM);
        long id = p.optLong(key);
        for (JSONObject o : list) {
            if (o.optLong("id") == id && user.phone.equals(o.optString("account"))) return o;
        }
        throw new AppState.ApiError(AppState.NO_RECORD);
    }

    private static int type(JSONObject p, int min, int max) throws AppState.ApiError {
        int type = p.optInt("type", -1);
        if (!p.has("type") || type < min || type > max) throw new AppState.ApiError(AppState.NO_PARAM);
        return type;
    }

    private static String need(JSONObject p, String key) throws AppState.ApiError {
        String v = p.optString(key, "").trim();
        if (v.length() == 0) throw new AppState.ApiError(AppState.NO_PARAM);
        return v;
    }

    private static JSONObject pic(String url) {
        JSONObject o = new JSONObject();
        put(o, "picUrl", url);
        return o;
    }

    /** A copy without the owner's phone. */
    private static JSONObject answer(JSONObject o) {
        try {
            JSONObject r = new JSONObject(o.toString());
            r.remove("account");
            return r;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
