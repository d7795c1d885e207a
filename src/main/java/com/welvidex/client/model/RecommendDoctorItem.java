/*
 * Holds one doctor recommendation entry, filled from JSON by deserialize and written back by
 * serialize under the same five keys. url keeps the page address exactly as given; nothing here
 * parses or checks it.
 */
package com.welvidex.client.model;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生推荐的一项：标题、推荐医生、时间和推荐页面的地址。
 */
public class RecommendDoctorItem implements JsonSerializable {
    private long id;
    private String title;
    private String doctorName;
    private String time;
    private String url;

    @Override
    public void deserialize(JSONObject json) {
        this.id = json.optLong("id");
        this.title = json.optString("title", "");
        this.doctorName = json.optString("doctorName", "");
        this.time = json.optString("time", "");
        // An absent url becomes an empty string, so callers testing for a page should check for
        // empty rather than null after deserialize.
        this.url = json.optString("url", "");
    }

    @Override
    public void serialize(JSONObject json) {
        try {
            json.put("id", this.id);
            json.put("title", this.title);
            json.put("doctorName", this.doctorName);
            json.put("time", this.time);
            json.put("url", this.url);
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

    public String getDoctorName() {
        return doctorName;
    }

    public String getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }
}
