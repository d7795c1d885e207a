/*
 * Carries one health check report between JSON and the app. deserialize copies six keys into
 * fields, using empty strings and 0 for missing keys, and serialize writes the same six keys back,
 * so a deserialized report round-trips with identical key names. Only getters follow, so after
 * deserialize the values change only through another deserialize call.
 */
package com.welvidex.business.model;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一份体检报告：体检机构、体检日期、标题，详情里还有各项结果和总结。
 */
public class HealthReport implements JsonSerializable {
    private long id;
    private String title;
    private String hospital;
    private String checkDate;
    private String result;
    private String summary;

    @Override
    public void deserialize(JSONObject json) {
        // optLong yields 0 when id is missing or not numeric, so 0 can't be told apart from an
        // absent id here.
        this.id = json.optLong("id");
        this.title = json.optString("title", "");
        this.hospital = json.optString("hospital", "");
        this.checkDate = json.optString("checkDate", "");
        this.result = json.optString("result", "");
        this.summary = json.optString("summary", "");
    }

    @Override
    public void serialize(JSONObject json) {
        try {
            json.put("id", this.id);
            json.put("title", this.title);
            json.put("hospital", this.hospital);
            json.put("checkDate", this.checkDate);
            json.put("result", this.result);
            json.put("summary", this.summary);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getHospital() {
        return hospital;
    }

    public String getCheckDate() {
        return checkDate;
    }

    public String getResult() {
        return result;
    }

    public String getSummary() {
        return summary;
    }
}
