/*
 * Holds a followed hospital's name, level and address as plain strings, copied between JSON and
 * fields by deserialize and serialize under matching keys.
 */
package com.welvidex.data.model;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医院：名称、等级、地址（我的关注中的医院）。
 */
public class Hospital implements JsonSerializable {
    private String name;
    private String level;
    private String address;

    @Override
    public void deserialize(JSONObject json) {
        this.name = json.optString("name", "");
        // level is text, not a number, so any grading scheme passes through unchanged; absent keys
        // become empty strings.
        this.level = json.optString("level", "");
        this.address = json.optString("address", "");
    }

    @Override
    public void serialize(JSONObject json) {
        try {
            json.put("name", this.name);
            json.put("level", this.level);
            json.put("address", this.address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public String getLevel() {
        return level;
    }

    public String getAddress() {
        return address;
    }
}
