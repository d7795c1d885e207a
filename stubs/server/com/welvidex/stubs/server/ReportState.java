/*
 * Stand-in for the backend's health-report service (the "appTwo" actions getHealthReportList and
 * getHealthReportDetail): the check-up reports of each user, kept in memory from the "healthReports"
 * key of the seed file. A user sees only his own reports, newest check-up first; another user's or an
 * unknown report id is -8 (no record). AppServer dispatches to it with the user of a valid token
 * (AppState.loginUser: -7 without one).
 */
package com.welvidex.stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ReportState {
    /** The fields a list row carries; the detail has all of them. */
    private static final String[] LIST_FIELDS = {"id", "title", "hospital", "checkDate"};

    /** Each report with the phone of the user it belongs to ("account"). */
    private final List<JSONObject> reports = new ArrayList<JSONObject>();

    void load(JSONObject seed) {
        JSONArray a = seed.optJSONArray("healthReports");
        for (int i = 0; a != null && i < a.length(); i++) {
            reports.add(a.optJSONObject(i));
        }
    }

    Object getHealthReportList(AppState.User user) {
        List<JSONObject> own = new ArrayList<JSONObject>();
        for (JSONObject r : reports) {
            if (user.phone.equals(r.optString("account"))) own.add(r);
        }
        Collections.sort(own, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("checkDate").compareTo(a.optString("checkDate"));
            }
        });
        JSONArray r = new JSONArray();
        try {
            for (JSONObject o : own) r.put(new JSONObject(o, LIST_FIELDS));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return r;
    }

    Object getHealthReportDetail(AppState.User user, JSONObject p) throws AppState.ApiError {
        if (!p.has("id")) throw new AppState.ApiError(AppState.NO_PARAM);
        long id = p.optLong("id");
        for (JSONObject r : reports) {
            if (r.optLong("id") == id && user.phone.equals(r.optString("account"))) {
                try {
                    JSONObject o = new JSONObject(r.toString());
                    o.remove("account");
                    return o;
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new AppState.ApiError(AppState.NO_RECORD);
    }
}
