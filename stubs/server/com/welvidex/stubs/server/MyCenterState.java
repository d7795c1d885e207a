/*
 * Stand-in for the backend's my-center extras of the later version (the "appTwo" actions getCityList, searchCity,
 * submitInviteCode, getFocusHospitalList, getFocusStoreList): the cities a user picks from (seed key "cities": name,
 * pinyin, hot), each user's invite code (seed key "inviteCodes": phone -> code) and whom he entered, and the
 * hospitals and stores each user follows (seed key "follows": phone -> hospitals (rows), stores (ids)), counted on
 * the stores that sell a drug. Store rows come from AppState; the followed doctors are DoctorState's. AppServer
 * dispatches to it with the user of a valid token (AppState.loginUser: -7 without one).
 */
package com.welvidex.stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MyCenterState {
    private final AppState app;
    private final List<JSONObject> cities = new ArrayList<JSONObject>();
    private final Map<String, String> inviteCodes = new HashMap<String, String>();  // phone -> own code
    private final Map<String, String> inviters = new HashMap<String, String>();     // phone -> inviter's phone
    private final Map<String, JSONObject> follows = new HashMap<String, JSONObject>();

    MyCenterState(AppState app) {
        this.app = app;
    }

    void load(JSONObject seed) throws JSONException {
        JSONArray a = seed.optJSONArray("cities");
        for (int i = 0; a != null && i < a.length(); i++) cities.add(a.getJSONObject(i));
        Collections.sort(cities, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                return x.optString("pinyin").compareTo(y.optString("pinyin"));
            }
        });
        JSONObject o = seed.optJSONObject("inviteCodes");
        for (Iterator<String> it = o == null ? null : o.keys(); it != null && it.hasNext(); ) {
            String phone = it.next();
            inviteCodes.put(phone, o.getString(phone));
        }
        o = seed.optJSONObject("follows");
        for (Iterator<String> it = o == null ? null : o.keys(); it != null && it.hasNext(); ) {
            String phone = it.next();
            follows.put(phone, o.getJSONObject(phone));
        }
    }

    /** Every city, by pinyin. */
    Object getCityList() {
        return new JSONArray(cities);
    }

    /** The cities whose name holds the keyword or whose pinyin starts with it, by pinyin. */
    Object searchCity(JSONObject p) throws AppState.ApiError {
        String key = p.optString("keyword", "").trim().toLowerCase();
        if (key.length() == 0) throw new AppState.ApiError(AppState.NO_PARAM);
        JSONArray r = new JSONArray();
        for (JSONObject c : cities) {
            if (c.optString("name").contains(key) || c.optString("pinyin").startsWith(key)) r.put(c);
        }
        return r;
    }

    /**
     * Enters another user's invite code, once: an unknown code is -8, one's own code -15, a second code -14.
     */
    Object submitInviteCode(AppState.User u, JSONObject p) throws AppState.ApiError {
        String code = p.optString("code", "").trim();
        if (code.length() == 0) throw new AppState.ApiError(AppState.NO_PARAM);
        String inviter = null;
        for (Map.Entry<String, String> e : inviteCodes.entrySet()) {
            if (e.getValue().equalsIgnoreCase(code)) inviter = e.getKey();
        }
        if (inviter == null) throw new AppState.ApiError(AppState.NO_RECORD);
        if (inviter.equals(u.phone)) throw new AppState.ApiError(AppState.BIND_SELF);
        if (inviters.containsKey(u.phone)) throw new AppState.ApiError(AppState.USER_BOUND);
        inviters.put(u.phone, inviter);
        return null;
    }

    /** The phone of the user whose invite code this user entered, null if none. */
    String inviterOf(String phone) {
        return inviters.get(phone);
    }

    Object getFocusHospitalList(AppState.User u) {
        return followed(u, "hospitals");
    }

    Object getFocusStoreList(AppState.User u) {
        JSONArray r = new JSONArray();
        JSONArray ids = followed(u, "stores");
        try {
            for (int i = 0; i < ids.length(); i++) {
                JSONObject s = app.storeRow(ids.optLong(i));
                if (s != null) r.put(s.put("focusStatus", 1));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return r;
    }

    /** Each store row with how many users follow the store and whether this user does (focusStatus 1, else 2). */
    Object withStoreFollows(AppState.Session session, Object rows) {
        JSONArray a = (JSONArray) rows;
        try {
            for (int i = 0; i < a.length(); i++) {
                JSONObject store = a.getJSONObject(i);
                int count = 0;
                boolean mine = false;
                for (Map.Entry<String, JSONObject> e : follows.entrySet()) {
                    JSONArray ids = e.getValue().optJSONArray("stores");
                    for (int j = 0; ids != null && j < ids.length(); j++) {
                        if (ids.optLong(j) == store.optLong("storeId")) {
                            count++;
                            mine |= session != null && session.user != null && session.user.phone.equals(e.getKey());
                        }
                    }
                }
                store.put("focusCount", count).put("focusStatus", mine ? 1 : 2);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return a;
    }

    private JSONArray followed(AppState.User u, String kind) {
        JSONObject f = follows.get(u.phone);
        JSONArray a = f == null ? null : f.optJSONArray(kind);
        return a == null ? new JSONArray() : a;
    }
}
