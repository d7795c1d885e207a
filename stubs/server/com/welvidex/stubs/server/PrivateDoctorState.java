/*
 * Stand-in for the backend's private-doctor service (the "appTwo" actions of the app's private-doctor screens,
 * ui/mydoctor): the doctors one can sign with their service packages, each user's contracts with a doctor (1 in force,
 * 2 expired, 3 ended, 99 signed but not paid) and the services done under each, the user's health assessments and
 * doctor recommendations, and the two web pages of the private-doctor home. Data comes from the "privateDoctor" key of
 * the seed file (the doctors themselves are AppState's); the doctor details' sign status (DoctorState) follows the
 * contracts. Rules: a user sees and changes only his own contracts (another user's or an unknown one is -8); an order
 * for a package makes an unpaid contract (99), and only the pay service could make it paid, which answers unpaid here;
 * one cannot sign a doctor twice while a contract with him is in force or unpaid (-17); a contract in force cannot be
 * deleted (-10); the doctor of a contract in force can be changed, with the reasons kept. AppServer dispatches to it
 * with the user of a valid token (-7 without one).
 */
package com.welvidex.stubs.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PrivateDoctorState {
    /** A contract (or an unpaid order) with this doctor is already there. */
    static final int SIGN_EXIST = -17;

    static final int SIGNED = 1;
    static final int UNPAID = 99;

    private final Map<String, JSONObject> doctors = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> packages = new LinkedHashMap<String, JSONObject>();
    private final List<JSONObject> contracts = new ArrayList<JSONObject>();
    private final List<JSONObject> assessments = new ArrayList<JSONObject>();
    private final List<JSONObject> recommendations = new ArrayList<JSONObject>();
    private JSONObject pages = new JSONObject();
    private long nextSignId = 1;
    private final AppState state;
    private final DoctorState doctorState;

    PrivateDoctorState(AppState state, DoctorState doctorState) {
        this.state = state;
        this.doctorState = doctorState;
    }

    void load(JSONObject seed) throws JSONException {
        JSONObject s = seed.optJSONObject("privateDoctor");
        if (s == null) return;
        JSONArray names = seed.optJSONArray("doctors");
        for (int i = 0; names != null && i < names.length(); i++) {
            JSONObject d = new JSONObject(names.getJSONObject(i).toString());
            doctors.put(d.getString("account"), d);
        }
        JSONArray a = s.getJSONArray("packages");
        for (int i = 0; i < a.length(); i++) packages.put(a.getJSONObject(i).getString("id"), a.getJSONObject(i));
        a = s.getJSONArray("doctors");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            JSONObject d = doctors.get(o.getString("account"));
            for (Iterator<String> k = o.keys(); k.hasNext(); ) {
                String key = k.next();
                d.put(key, o.get(key));
            }
            d.put("signable", true);
        }
        a = s.getJSONArray("contracts");
        for (int i = 0; i < a.length(); i++) {
            JSONObject c = a.getJSONObject(i);
            contracts.add(c);
            nextSignId = Math.max(nextSignId, c.getLong("signId") + 1);
            markSigned(c.getString("user"), c.getString("doctor"));
        }
        a = s.getJSONArray("assessments");
        for (int i = 0; i < a.length(); i++) assessments.add(a.getJSONObject(i));
        a = s.getJSONArray("recommendations");
        for (int i = 0; i < a.length(); i++) recommendations.add(a.getJSONObject(i));
        pages = s.getJSONObject("pages");
    }

    /** A page of the private-doctor home (health plan, doctor service), or null. */
    String page(String name) {
        return pages.has(name) ? pages.optString(name) : null;
    }

    Object op(String name, AppState.User u, JSONObject p, String base) throws AppState.ApiError {
        try {
            switch (name) {
                case "getPrivateDoctorHome": return getPrivateDoctorHome(u);
                case "getMyPrivateDoctorList": return getMyPrivateDoctorList(u);
                case "getPrivateDoctorSignDetail": return getPrivateDoctorSignDetail(u, p);
                case "getPrivateDoctorServiceList": return getPrivateDoctorServiceList(u, p);
                case "updatePrivateDoctorSign": return updatePrivateDoctorSign(u, p);
                case "getSignDoctorList": return getSignDoctorList(p);
                case "getSignPackageList": return getSignPackageList(p);
                case "getPrivateDoctorOrder": return getPrivateDoctorOrder(u, p);
                case "submitPrivateDoctorOrder": return submitPrivateDoctorOrder(u, p);
                case "getPrivateDoctorWxPayParams": return getPrivateDoctorWxPayParams(u, p);
                case "getPrivateDoctorPayStatus": return getPrivateDoctorPayStatus(u, p);
                case "changePrivateDoctor": return changePrivateDoctor(u, p);
                case "getHealthAssessList": return getHealthAssessList(u, p);
                case "getHealthAssessDetail": return getHealthAssessDetail(u, p);
                case "getDoctorRecommendList": return getDoctorRecommendList(u, p, base);
                default: throw new IllegalArgumentException(name);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- doctors and packages ----

    /** Doctors one can sign (those with packages) as doctor lists show them; "free": only those with a free package. */
    private Object getSignDoctorList(JSONObject p) throws AppState.ApiError, JSONException {
        JSONArray r = new JSONArray();
        for (JSONObject d : doctors.values()) {
            if (!d.optBoolean("signable") || (p.optBoolean("free") && !hasFreePackage(d))) continue;
            r.put(state.getDoctorCard(new JSONObject().put("account", d.getString("account"))));
        }
        return r;
    }

    private boolean hasFreePackage(JSONObject d) {
        JSONArray ids = d.optJSONArray("packages");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject pk = packages.get(ids.optString(i));
            if (pk.optInt("status") == 0 && pk.optDouble("price") == 0) return true;
        }
        return false;
    }

    /** The doctor's packages on sale. */
    private Object getSignPackageList(JSONObject p) throws AppState.ApiError, JSONException {
        JSONObject d = signable(p.optString("account"));
        JSONArray ids = d.getJSONArray("packages");
        JSONArray r = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject pk = packages.get(ids.getString(i));
            if (pk.optInt("status") == 0) r.put(packageJson(pk, null));
        }
        return r;
    }

    private JSONObject signable(String account) throws AppState.ApiError {
        JSONObject d = doctors.get(account);
        if (d == null || !d.optBoolean("signable")) throw new AppState.ApiError(AppState.NO_RECORD);
        return d;
    }

    private static JSONObject packageJson(JSONObject pk, JSONObject contract) throws JSONException {
        JSONObject o = new JSONObject(pk, new String[]{"id", "name", "serviceContent", "price", "originalPrice",
                "days"});
        o.put("remainDoorCount", contract == null ? pk.optInt("doorCount") : contract.optInt("remainDoorCount"));
        return o;
    }

    // ---- contracts ----

    private JSONObject contract(AppState.User user, long signId) throws AppState.ApiError {
        for (JSONObject c : contracts) {
            if (c.optLong("signId") == signId && user.phone.equals(c.optString("user"))) return c;
        }
        throw new AppState.ApiError(AppState.NO_RECORD);
    }

    /** A contract as the screens read it (data.model.OrderDetail). */
    private JSONObject contractJson(JSONObject c) throws JSONException {
        JSONObject d = doctors.get(c.getString("doctor"));
        JSONObject pk = packages.get(c.getString("package"));
        boolean signed = c.optInt("status") == SIGNED;
        return new JSONObject().put("signId", c.getLong("signId")).put("account", d.getString("account"))
                .put("doctorName", d.optString("fullName")).put("avatarUrl", d.optString("avatar"))
                .put("hospital", d.optString("hospName")).put("hospitalId", d.optLong("hospId"))
                .put("department", d.optString("dpmtName")).put("jobTitle", d.optString("title"))
                .put("skill", d.optString("profession")).put("profile", d.optString("profile"))
                .put("signTime", c.optString("signTime")).put("status", c.optInt("status"))
                .put("remainDays", c.optInt("remainDays")).put("doorCount", pk.optInt("doorCount"))
                .put("serviceType", pk.optInt("doorCount") > 0 ? 1 : 0)
                .put("serviceCount", c.getJSONArray("services").length())
                .put("canConsult", signed).put("canVideoConsult", signed && d.optBoolean("online"))
                .put("plan", packageJson(pk, c));
    }

    /** Whether the user has a private doctor in force (a measurement's upload offers a free sign to those without). */
    boolean hasDoctorInForce(String phone) {
        for (JSONObject c : contracts) {
            if (phone.equals(c.optString("user")) && c.optInt("status") == SIGNED) return true;
        }
        return false;
    }

    /** The user's contracts in force: the doctors on the private-doctor home. */
    private Object getPrivateDoctorHome(AppState.User user) throws JSONException {
        JSONArray r = new JSONArray();
        for (JSONObject c : contracts) {
            if (user.phone.equals(c.optString("user")) && c.optInt("status") == SIGNED) r.put(contractJson(c));
        }
        return new JSONObject().put("doctors", r);
    }

    /** All the user's contracts, newest first: the rows of "my private doctors". */
    private Object getMyPrivateDoctorList(AppState.User user) throws JSONException {
        JSONArray r = new JSONArray();
        for (int i = contracts.size() - 1; i >= 0; i--) {
            JSONObject c = contracts.get(i);
            if (!user.phone.equals(c.optString("user"))) continue;
            JSONObject o = contractJson(c);
            r.put(new JSONObject(o, new String[]{"signId", "account", "doctorName", "avatarUrl", "hospital",
                    "department", "status", "remainDays"}).put("planName", o.getJSONObject("plan").getString("name")));
        }
        return r;
    }

    private Object getPrivateDoctorSignDetail(AppState.User user, JSONObject p)
            throws AppState.ApiError, JSONException {
        return contractJson(contract(user, p.optLong("signId")));
    }

    /** The services done under a contract, newest first, a page ("page" from 1, "rows") at a time. */
    private Object getPrivateDoctorServiceList(AppState.User user, JSONObject p)
            throws AppState.ApiError, JSONException {
        JSONArray services = contract(user, p.optLong("signId")).getJSONArray("services");
        int rows = p.optInt("rows"), page = p.optInt("page");
        if (rows <= 0 || page < 1) throw new AppState.ApiError(AppState.NO_PARAM);
        JSONArray r = new JSONArray();
        for (int i = (page - 1) * rows; i < page * rows && i < services.length(); i++) {
            JSONObject s = services.getJSONObject(services.length() - 1 - i);
            r.put(new JSONObject(s, new String[]{"userName", "date", "grade", "symptom", "content"})
                    .put("cmtId", services.length() - i));
        }
        return r;
    }

    /** "delete": removes a contract that is not in force. */
    private Object updatePrivateDoctorSign(AppState.User user, JSONObject p) throws AppState.ApiError, JSONException {
        JSONObject c = contract(user, p.optLong("signId"));
        if (!"delete".equals(p.optString("oper"))) throw new AppState.ApiError(AppState.NO_PARAM);
        if (c.optInt("status") == SIGNED) throw new AppState.ApiError(AppState.STATUS_ERROR);
        contracts.remove(c);
        markSigned(user.phone, c.getString("doctor"));
        return null;
    }

    /** The order of an unpaid contract, to pay it: its package, status 0 while the package is on sale, else 1. */
    private Object getPrivateDoctorOrder(AppState.User user, JSONObject p) throws AppState.ApiError, JSONException {
        JSONObject c = contract(user, p.optLong("signId"));
        if (c.optInt("status") != UNPAID) throw new AppState.ApiError(AppState.STATUS_ERROR);
        JSONObject o = contractJson(c);
        return o.put("status", packages.get(c.getString("package")).optInt("status"));
    }

    private JSONObject openContract(String phone, String doctor) {
        for (JSONObject c : contracts) {
            if (phone.equals(c.optString("user")) && doctor.equals(c.optString("doctor"))
                    && (c.optInt("status") == SIGNED || c.optInt("status") == UNPAID)) {
                return c;
            }
        }
        return null;
    }

    /** Tells the doctor details whether the user has an open contract (in force or unpaid) with the doctor. */
    private void markSigned(String user, String doctor) {
        doctorState.setSigned(user, doctor, openContract(user, doctor) != null);
    }

    /**
     * An order for one of the doctor's packages: a new unpaid contract (or, with "signId", the user's unpaid one for
     * it); answers the order number that the pay service takes (the contract's signId).
     */
    private Object submitPrivateDoctorOrder(AppState.User user, JSONObject p) throws AppState.ApiError, JSONException {
        JSONObject d = signable(p.optString("account"));
        String packageId = p.optString("packageId");
        JSONObject pk = packages.get(packageId);
        if (pk == null || !contains(d.getJSONArray("packages"), packageId)) {
            throw new AppState.ApiError(AppState.NO_RECORD);
        }
        if (pk.optInt("status") != 0) throw new AppState.ApiError(AppState.STATUS_ERROR);
        JSONObject c = openContract(user.phone, d.getString("account"));
        if (p.optLong("signId") != 0) {
            if (c == null || c.getLong("signId") != p.optLong("signId") || c.optInt("status") != UNPAID) {
                throw new AppState.ApiError(AppState.STATUS_ERROR);
            }
        } else if (c != null) {
            throw new AppState.ApiError(SIGN_EXIST);
        } else {
            c = new JSONObject().put("signId", nextSignId++).put("user", user.phone)
                    .put("doctor", d.getString("account")).put("status", UNPAID).put("signTime", "")
                    .put("remainDays", 0).put("services", new JSONArray());
            contracts.add(c);
            markSigned(user.phone, d.getString("account"));
        }
        c.put("package", packageId).put("remainDoorCount", pk.optInt("doorCount")).put("payType", p.optInt("payType"));
        return String.valueOf(c.getLong("signId"));
    }

    private static boolean contains(JSONArray a, String s) {
        for (int i = 0; i < a.length(); i++) if (s.equals(a.optString(i))) return true;
        return false;
    }

    /**
     * The WeChat pay parameters of an unpaid order paid by WeChat: what the pay service's prepay answer would carry
     * (no WeChat pay service here, so nothing can be paid with them).
     */
    private Object getPrivateDoctorWxPayParams(AppState.User user, JSONObject p)
            throws AppState.ApiError, JSONException {
        JSONObject c = contract(user, p.optLong("orderNum"));
        if (c.optInt("status") != UNPAID || c.optInt("payType") != 1) {
            throw new AppState.ApiError(AppState.STATUS_ERROR);
        }
        return new JSONObject().put("appid", "").put("partnerid", "").put("prepayid", "prepay" + c.getLong("signId"))
                .put("package", "Sign=WXPay").put("noncestr", Long.toHexString(System.nanoTime()))
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", "");
    }

    /** The state of the user's contract with the doctor: 1 paid, 99 not paid. */
    private Object getPrivateDoctorPayStatus(AppState.User user, JSONObject p) throws AppState.ApiError {
        JSONObject c = openContract(user.phone, p.optString("account"));
        if (c == null) throw new AppState.ApiError(AppState.NO_RECORD);
        return c.optInt("status");
    }

    /** Moves a contract in force to another doctor one has no open contract with; the reasons are kept. */
    private Object changePrivateDoctor(AppState.User user, JSONObject p) throws AppState.ApiError, JSONException {
        JSONObject c = contract(user, p.optLong("signId"));
        String account = signable(p.optString("account")).getString("account");
        if (c.optInt("status") != SIGNED) throw new AppState.ApiError(AppState.STATUS_ERROR);
        if (openContract(user.phone, account) != null) throw new AppState.ApiError(SIGN_EXIST);
        String old = c.getString("doctor");
        c.put("doctor", account).put("changeReasons", p.optString("reasons"));
        markSigned(user.phone, old);
        markSigned(user.phone, account);
        return null;
    }

    /** For tests: a contract's status and its doctor's account and change reasons, null when gone. */
    String[] contractState(long signId) {
        for (JSONObject c : contracts) {
            if (c.optLong("signId") == signId) {
                return new String[]{c.optString("status"), c.optString("doctor"), c.optString("changeReasons")};
            }
        }
        return null;
    }

    // ---- health assessments and recommendations ----

    private List<JSONObject> own(List<JSONObject> all, AppState.User user) {
        List<JSONObject> r = new ArrayList<JSONObject>();
        for (JSONObject o : all) if (user.phone.equals(o.optString("user"))) r.add(o);
        return r;
    }

    private static JSONArray page(List<JSONObject> all, JSONObject p, String[] fields)
            throws AppState.ApiError, JSONException {
        int rows = p.optInt("rows"), page = p.optInt("page");
        if (rows <= 0 || page < 1) throw new AppState.ApiError(AppState.NO_PARAM);
        JSONArray r = new JSONArray();
        for (int i = (page - 1) * rows; i < page * rows && i < all.size(); i++) {
            r.put(new JSONObject(all.get(i), fields));
        }
        return r;
    }

    /** The user's health assessments, newest first (seed order), a page at a time. */
    private Object getHealthAssessList(AppState.User user, JSONObject p) throws AppState.ApiError, JSONException {
        return page(own(assessments, user), p, new String[]{"id", "title", "doctorName", "assessUnit", "time", "grade", "score"});
    }

    /** One assessment with the user's name, gender and age at the time of it. */
    private Object getHealthAssessDetail(AppState.User user, JSONObject p) throws AppState.ApiError, JSONException {
        for (JSONObject a : own(assessments, user)) {
            if (a.optLong("id") == p.optLong("id")) {
                JSONObject o = new JSONObject(a.toString());
                o.remove("user");
                int age = Integer.parseInt(a.getString("time").substring(0, 4))
                        - Integer.parseInt(user.birthday.substring(0, 4));
                if (a.getString("time").substring(5).compareTo(user.birthday.substring(5)) < 0) age--;
                return o.put("userName", user.name).put("gender", user.male ? "男" : "女").put("age", age);
            }
        }
        throw new AppState.ApiError(AppState.NO_RECORD);
    }

    /** The doctors' recommendations to the user, newest first, each with the address of its page. */
    private Object getDoctorRecommendList(AppState.User user, JSONObject p, String base)
            throws AppState.ApiError, JSONException {
        JSONArray r = page(own(recommendations, user), p, new String[]{"id", "title", "doctorName", "time"});
        for (int i = 0; i < r.length(); i++) {
            JSONObject o = r.getJSONObject(i);
            for (JSONObject rec : recommendations) {
                if (rec.optLong("id") == o.optLong("id")) o.put("url", base + "/page/" + rec.getString("page"));
            }
        }
        return r;
    }
}
