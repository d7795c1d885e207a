/*
 * Holds one medical-history record and moves it to and from a JSONObject through the
 * JsonSerializable pair. deserialize fills the four fields from the server's keys, and serialize
 * writes the same four keys back, so a record keeps its values through a round trip.
 */
package com.welvidex.data.model;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条病史：type 0 本人既往病史，1-5 亲属的病史；疾病名称和记录时间。
 */
public class MedicalHistory implements JsonSerializable {
    private long id;
    private int type;
    private String diseaseName;
    private String recordTime;

    @Override
    public void deserialize(JSONObject json) {
        this.id = json.optLong("id");
        this.type = json.optInt("type");
        // Missing strings become empty rather than null. A missing id or type becomes 0, and a
        // type of 0 reads as the patient's own history.
        this.diseaseName = json.optString("diseaseName", "");
        this.recordTime = json.optString("recordTime", "");
    }

    @Override
    public void serialize(JSONObject json) {
        try {
            json.put("id", this.id);
            json.put("type", this.type);
            json.put("diseaseName", this.diseaseName);
            json.put("recordTime", this.recordTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getDiseaseName() {
        return diseaseName;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setDiseaseName(String diseaseName) {
        this.diseaseName = diseaseName;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }
}
