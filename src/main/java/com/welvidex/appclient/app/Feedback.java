/*
 * One past feedback entry, read from and written to JSON under the keys advice and date.
 */
package com.welvidex.appclient.app;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户提交过的一条意见反馈：内容、提交时间。
 */
public class Feedback implements JsonSerializable {
    private String advice;
    private String date;

    /**
     * Both fields fall back to empty strings. The date is kept as the server's text and is not
     * parsed.
     */
    @Override
    public void deserialize(JSONObject json) {
        this.advice = json.optString("advice", "");
        this.date = json.optString("date", "");
    }

    @Override
    public void serialize(JSONObject json) {
        try {
            json.put("advice", this.advice);
            json.put("date", this.date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAdvice() {
        return advice;
    }

    public String getDate() {
        return date;
    }
}
