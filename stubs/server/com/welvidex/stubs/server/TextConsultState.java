/*
 * Stand-in app server's text consults (the chat with a doctor of ui/textchat): a patient's consult with one doctor
 * (who is asked, the patient's name, age and gender, the illness, the place), its conversation, its end. Each text
 * consult is also a consult record of AppState (start, place, illness, pictures, end), so it is evaluated with
 * updateComment like every consult. The doctor's side is this server's: doctorReply(doctor, busiId, text) adds
 * the doctor's message and returns what the push service would carry to the patient's device (the app reads it in
 * ui.message.PushReceiver). Message types as the app shows them: 1 the patient's text, 3 the patient's picture,
 * 4 the doctor's text, 6 the end. Data and rules run under AppServer's lock on AppState.
 */
package com.welvidex.stubs.server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TextConsultState {
    static final int ONGOING = 0, ENDED = 1, EVALUATED = 2;
    static final int PATIENT_TEXT = 1, PATIENT_PICTURE = 3, DOCTOR_TEXT = 4, END = 6;

    static class TextConsult {
        long busiId;
        String owner, doctor, userName, disease, description, address;
        int age, gender;
        boolean ended;
        List<JSONObject> messages = new ArrayList<JSONObject>();
    }

    private final AppState app;
    private final Map<String, byte[]> pictures;
    private final Map<Long, TextConsult> consults = new LinkedHashMap<Long, TextConsult>();
    private int nextMessageId = 1;

    TextConsultState(AppState app, Map<String, byte[]> pictures) {
        this.app = app;
        this.pictures = pictures;
    }

    private String patient(String token) throws AppState.ApiError {
        AppState.Session s = app.session(token);
        if (s == null || s.user == null) throw new AppState.ApiError(AppState.NO_LOGIN);
        return s.user.phone;
    }

    /** The patient's own consult, else -8. */
    private TextConsult own(String token, JSONObject p) throws AppState.ApiError {
        String who = patient(token);
        TextConsult c = consults.get(AppState.needLong(p, "busiId"));
        if (c == null || !c.owner.equals(who)) throw new AppState.ApiError(AppState.NO_RECORD);
        return c;
    }

    private TextConsult ongoing(String token, JSONObject p) throws AppState.ApiError {
        TextConsult c = own(token, p);
        if (c.ended) throw new AppState.ApiError(AppState.STATUS_ERROR);
        return c;
    }

    private JSONObject add(TextConsult c, int type, String content) {
        try {
            JSONObject m = new JSONObject().put("messageId", nextMessageId++).put("businessId", c.busiId)
                    .put("type", type).put("status", 1).put("content", content).put("time", app.nowText())
                    .put("endMessage", type == END);
            c.messages.add(m);
            return m;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A consult with a doctor: description 10 to 300 characters, gender 1 or 2, age 0 to 150. */
    Object addTextConsult(String token, JSONObject p) throws AppState.ApiError {
        String who = patient(token);
        AppState.Doctor d = app.doctor(AppState.need(p, "account"));
        if (d == null) throw new AppState.ApiError(AppState.NO_RECORD);
        String description = AppState.need(p, "description");
        int gender = p.optInt("gender"), age = p.optInt("age", -1);
        if (description.length() < 10 || description.length() > 300 || (gender != 1 && gender != 2)
                || age < 0 || age > 150) {
            throw new AppState.ApiError(AppState.NO_PARAM);
        }
        TextConsult c = new TextConsult();
        c.busiId = app.startConsult(who, d.account);
        c.owner = who;
        c.doctor = d.account;
        c.userName = AppState.str(p, "userName");
        c.age = age;
        c.gender = gender;
        c.disease = AppState.str(p, "disease");
        c.description = description;
        c.address = AppState.str(p, "address");
        app.setConsultPlace(c.busiId, p.optDouble("longitude", 0), p.optDouble("latitude", 0), c.address);
        app.setConsultSymptom(c.busiId, c.disease, description);
        consults.put(c.busiId, c);
        add(c, PATIENT_TEXT, description);
        return c.busiId;
    }

    Object getTextConsult(String token, JSONObject p) throws AppState.ApiError {
        TextConsult c = own(token, p);
        AppState.Doctor d = app.doctor(c.doctor);
        try {
            return new JSONObject().put("account", d.account).put("name", d.fullName).put("title", d.title)
                    .put("profession", d.dpmtName).put("userName", c.userName)
                    .put("age", c.age).put("gender", c.gender).put("disease", c.disease)
                    .put("description", c.description);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    Object getTextConsultStatus(String token, JSONObject p) throws AppState.ApiError {
        TextConsult c = own(token, p);
        return !c.ended ? ONGOING : app.commented(c.busiId) ? EVALUATED : ENDED;
    }

    /** The count messages before messageId (0: the newest), oldest first. */
    Object getTextConsultMessages(String token, JSONObject p) throws AppState.ApiError {
        TextConsult c = own(token, p);
        long before = p.optLong("messageId", 0);
        int count = p.optInt("count", 0);
        if (before < 0 || count <= 0) throw new AppState.ApiError(AppState.NO_PARAM);
        List<JSONObject> page = new ArrayList<JSONObject>();
        for (int i = c.messages.size() - 1; i >= 0 && page.size() < count; i--) {
            JSONObject m = c.messages.get(i);
            if (before == 0 || m.optLong("messageId") < before) page.add(0, m);
        }
        return new JSONArray(page);
    }

    Object sendTextConsultMessage(String token, JSONObject p) throws AppState.ApiError {
        TextConsult c = ongoing(token, p);
        return add(c, PATIENT_TEXT, AppState.need(p, "content"));
    }

    /** A picture (Base64 "pic") kept at pic/tc_<busiId>_<messageId>.jpg, also a picture of the consult record. */
    Object uploadTextConsultPic(String token, JSONObject p) throws AppState.ApiError {
        TextConsult c = ongoing(token, p);
        byte[] data;
        try {
            data = Base64.getDecoder().decode(AppState.need(p, "pic"));
        } catch (IllegalArgumentException e) {
            throw new AppState.ApiError(AppState.NO_PARAM);
        }
        if (data.length == 0) throw new AppState.ApiError(AppState.NO_PARAM);
        String name = "pic/tc_" + c.busiId + "_" + nextMessageId + ".jpg";
        synchronized (pictures) {
            pictures.put(name, data);
        }
        app.addConsultPicture(c.busiId, name);
        return add(c, PATIENT_PICTURE, name);
    }

    Object endTextConsult(String token, JSONObject p) throws AppState.ApiError {
        TextConsult c = ongoing(token, p);
        c.ended = true;
        app.finishConsult(c.busiId);
        return add(c, END, "咨询已结束");
    }

    /** The doctor of an ongoing consult answers: the message pushed to the patient (its JSON text). */
    String doctorReply(String doctor, long busiId, String text) {
        TextConsult c = consults.get(busiId);
        if (c == null || !c.doctor.equals(doctor) || c.ended || text == null || text.trim().length() == 0) {
            throw new IllegalArgumentException("no ongoing consult " + busiId + " of " + doctor);
        }
        return add(c, DOCTOR_TEXT, text.trim()).toString();
    }

    JSONObject textConsult(long busiId) {
        TextConsult c = consults.get(busiId);
        if (c == null) return null;
        try {
            return new JSONObject().put("owner", c.owner).put("doctor", c.doctor).put("userName", c.userName)
                    .put("age", c.age).put("gender", c.gender).put("disease", c.disease)
                    .put("description", c.description).put("address", c.address).put("ended", c.ended)
                    .put("messages", new JSONArray(c.messages));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
