package com.welvidex.client.model;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生推荐的一项：推荐页面的地址。
 */
public class RecommendDoctorItem implements JsonSerializable {
    private String url;

    @Override
    public void deserialize(JSONObject json) {
        this.url = json.optString("url", "");
    }

    @Override
    public void serialize(JSONObject json) {
        try {
            json.put("url", this.url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getUrl() {
        return url;
    }
}
