/*
 * Wraps one measurement with the doctor's reply: a nested MeasureResult and DoctorCard, each
 * handled by its own deserialize and serialize, plus the suggestion text and the consult time.
 * Nested objects are created only when their JSON key holds an object, and written only when
 * non-null, so a record with no doctor reply round-trips without a doctor key.
 */
package com.welvidex.data.model;

import com.welvidex.appclient.JsonSerializable;
import com.welvidex.appclient.app.DoctorCard;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次测量的详情：测量结果，以及医生的建议（医生、建议、回复时间）。
 */
public class MeasureDetail implements JsonSerializable {
    private MeasureResult result;
    private DoctorCard doctor;
    private String suggestion;
    private String consultTime;

    @Override
    public void deserialize(JSONObject json) {
        // If result is absent or not an object, the field keeps its previous value, which is null
        // on a fresh instance; getResult and getDoctor can therefore return null.
        if (json.optJSONObject("result") != null) {
            this.result = new MeasureResult();
            this.result.deserialize(json.optJSONObject("result"));
        }
        if (json.optJSONObject("doctor") != null) {
            this.doctor = new DoctorCard();
            this.doctor.deserialize(json.optJSONObject("doctor"));
        }
        this.suggestion = json.optString("suggestion", "");
        this.consultTime = json.optString("consultTime", "");
    }

    @Override
    public void serialize(JSONObject json) {
        try {
            if (result != null) {
                JSONObject resultJson = new JSONObject();
                result.serialize(resultJson);
                json.put("result", resultJson);
            }
            if (doctor != null) {
                JSONObject doctorJson = new JSONObject();
                doctor.serialize(doctorJson);
                json.put("doctor", doctorJson);
            }
            json.put("suggestion", this.suggestion);
            json.put("consultTime", this.consultTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public MeasureResult getResult() {
        return result;
    }

    public DoctorCard getDoctor() {
        return doctor;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public String getConsultTime() {
        return consultTime;
    }
}
