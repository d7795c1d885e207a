package com.welvidex.business.model;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市：名称，是否热门城市。
 */
public class City implements JsonSerializable {
    private String name;
    private boolean hot;

    @Override
    public void deserialize(JSONObject json) {
        this.name = json.optString("name", "");
        this.hot = json.optBoolean("hot");
    }

    @Override
    public void serialize(JSONObject json) {
        try {
            json.put("name", this.name);
            json.put("hot", this.hot);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public boolean isHot() {
        return hot;
    }
}
