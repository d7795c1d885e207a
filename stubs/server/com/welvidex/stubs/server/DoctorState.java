/*
 * Stand-in for the app backend's doctor search, disease guide and follows (AppClient's 14b block): doctors or
 * pharmacists by name; body parts and their diseases by gender; the doctors who treat a disease; a symptom search
 * (disease names, then the doctors' specialities) with hot words and suggestions, paged; each user's followed
 * doctors, counted in the doctor's detail. The doctors themselves are AppState's; seed under "doctorGuide".
 */
package com.welvidex.stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DoctorState {

    static class Part {
        long id;
        String name, icon;
        int sex;                       // 0 both, 1 female, 2 male
    }

    static class Disease {
        long id, part;
        String name;
        int sex;
        final List<String> doctors = new ArrayList<String>();
    }

    private final AppState state;
    private final List<Part> parts = new ArrayList<Part>();
    private final List<Disease> diseases = new ArrayList<Disease>();
    private final List<String> hotWords = new ArrayList<String>();
    private final Map<String, Set<String>> follows = new HashMap<String, Set<String>>(); // user phone -> doctors
    private final Map<String, Set<String>> signs = new HashMap<String, Set<String>>();   // user phone -> signed doctors

    DoctorState(AppState state) {
        this.state = state;
    }

    void load(JSONObject seed) throws JSONException {
        JSONObject g = seed.optJSONObject("doctorGuide");
        if (g == null) return;
        JSONArray a = g.optJSONArray("parts");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Part p = new Part();
            p.id = o.getLong("id");
            p.name = o.optString("name", "");
            p.icon = o.optString("icon", "");
            p.sex = o.optInt("sex");
            parts.add(p);
        }
        a = g.optJSONArray("diseases");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Disease d = new Disease();
            d.id = o.getLong("id");
            d.name = o.optString("name", "");
            d.part = o.optLong("part");
            d.sex = o.optInt("sex");
            JSONArray docs = o.optJSONArray("doctors");
            for (int j = 0; docs != null && j < docs.length(); j++) d.doctors.add(docs.getString(j));
            diseases.add(d);
        }
        a = g.optJSONArray("hotWords");
        for (int i = 0; a != null && i < a.length(); i++) hotWords.add(a.getString(i));
    }

    private static int sex(JSONObject p) throws AppState.ApiError {
        int sex = (int) AppState.needLong(p, "sex");
        if (sex != 1 && sex != 2) throw new AppState.ApiError(AppState.NO_PARAM);
        return sex;
    }

    private JSONArray doctors(List<AppState.Doctor> list) {
        JSONArray r = new JSONArray();
        for (AppState.Doctor d : list) r.put(state.doctorJson(d, false));
        return r;
    }

    private JSONArray doctors(Set<String> accounts, JSONObject p) throws AppState.ApiError {
        List<AppState.Doctor> list = new ArrayList<AppState.Doctor>();
        for (String account : accounts) {
            AppState.Doctor d = state.doctors.get(account);
            if (d != null) list.add(d);
        }
        return doctors(AppState.page(list, p));
    }

    Object searchDoctorByName(JSONObject p) throws AppState.ApiError {
        int type = (int) AppState.needLong(p, "type");
        String name = AppState.need(p, "name");
        List<AppState.Doctor> list = new ArrayList<AppState.Doctor>();
        for (AppState.Doctor d : state.doctors.values()) {
            if (d.type == type && d.fullName.contains(name)) list.add(d);
        }
        return doctors(list);
    }

    Object getBodyParts(JSONObject p) throws AppState.ApiError {
        int sex = sex(p);
        JSONArray r = new JSONArray();
        for (Part x : parts) {
            if (x.sex == 0 || x.sex == sex) {
                r.put(obj("id", x.id, "name", x.name, "icon", x.icon));
            }
        }
        return r;
    }

    Object getDiseaseByPart(JSONObject p) throws AppState.ApiError {
        long part = AppState.needLong(p, "partId");
        int sex = sex(p);
        JSONArray r = new JSONArray();
        for (Disease d : diseases) {
            if (d.part == part && (d.sex == 0 || d.sex == sex)) r.put(obj("id", d.id, "name", d.name));
        }
        return r;
    }

    Object searchDoctorByDisease(JSONObject p) throws AppState.ApiError {
        long id = AppState.needLong(p, "diseaseId");
        for (Disease d : diseases) {
            if (d.id == id) return doctors(new LinkedHashSet<String>(d.doctors), p);
        }
        throw new AppState.ApiError(AppState.NO_RECORD);
    }

    /** The doctors of the diseases whose name holds the keyword, then those whose speciality or profile holds it. */
    Object searchDoctorBySymptom(JSONObject p) throws AppState.ApiError {
        String keyword = AppState.need(p, "keyword");
        Set<String> accounts = new LinkedHashSet<String>();
        for (Disease d : diseases) {
            if (d.name.contains(keyword)) accounts.addAll(d.doctors);
        }
        for (AppState.Doctor d : state.doctors.values()) {
            if (d.profession.contains(keyword) || d.profile.contains(keyword)) accounts.add(d.account);
        }
        return doctors(accounts, p);
    }

    Object getHotWords() {
        return new JSONArray(hotWords);
    }

    /** Diseases whose name holds the keyword (with their id), then hot words that hold it and name no disease (id 0). */
    Object suggestDisease(JSONObject p) throws AppState.ApiError {
        String keyword = AppState.need(p, "keyword");
        JSONArray r = new JSONArray();
        Set<String> names = new HashSet<String>();
        for (Disease d : diseases) {
            names.add(d.name);
            if (d.name.contains(keyword)) r.put(obj("id", d.id, "name", d.name));
        }
        for (String w : hotWords) {
            if (w.contains(keyword) && !names.contains(w)) r.put(obj("id", 0, "name", w));
        }
        return r;
    }

    /** type 1 follows the doctor, 2 stops following; a logged-in user only. */
    Object focusDoctor(String token, JSONObject p) throws AppState.ApiError {
        AppState.User u = state.loginUser(token);
        AppState.Doctor d = state.doctor(p);
        int type = (int) AppState.needLong(p, "type");
        Set<String> mine = follows.get(u.phone);
        if (mine == null) follows.put(u.phone, mine = new HashSet<String>());
        if (type == 1) mine.add(d.account);
        else if (type == 2) mine.remove(d.account);
        else throw new AppState.ApiError(AppState.NO_PARAM);
        return null;
    }

    /**
     * AppState's doctor detail with the follow count, whether the caller (if a logged-in user) follows, and whether
     * the caller has signed the doctor as private doctor (signStatus, paid or not).
     */
    Object getDoctorDetail(String token, JSONObject p) throws AppState.ApiError {
        JSONObject o = (JSONObject) state.getDoctorDetail(p);
        String account = o.optString("account");
        int count = 0;
        for (Set<String> s : follows.values()) if (s.contains(account)) count++;
        AppState.Session s = state.session(token);
        String phone = s == null || s.user == null ? "" : s.user.phone;
        try {
            return o.put("focusNum", count).put("focusStatus", follows(phone, account) ? 1 : 0)
                    .put("signStatus", signs.containsKey(phone) && signs.get(phone).contains(account) ? 1 : 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    /** Marks the doctor as signed (or no longer signed) by the user: the private-doctor contracts keep this. */
    void setSigned(String phone, String account, boolean signed) {
        Set<String> mine = signs.get(phone);
        if (mine == null) signs.put(phone, mine = new HashSet<String>());
        if (signed) mine.add(account);
        else mine.remove(account);
    }

    /** The doctors the user follows, as searchDoctor lists them (my follows). */
    Object getFocusDoctorList(AppState.User u) {
        JSONArray r = new JSONArray();
        Set<String> mine = follows.get(u.phone);
        for (String account : mine == null ? new HashSet<String>() : mine) {
            r.put(state.doctorJson(state.doctor(account), false));
        }
        return r;
    }

    boolean follows(String phone, String account) {
        Set<String> mine = follows.get(phone);
        return mine != null && mine.contains(account);
    }
}
