/*
 * Represents one body part in disease guidance, moved between JSON and fields by deserialize and
 * serialize with the matching keys id, name and icon.
 */
package com.welvidex.core.model;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 疾病导诊的身体部位。
 */
public class BodyPart implements JsonSerializable {
    private long id;
    private String name;
    private String icon;

    @Override
    public void deserialize(JSONObject json) {
        this.id = json.optLong("id");
        this.name = json.optString("name", "");
        // icon is kept as the raw string from JSON; a missing key leaves it empty, not null.
        this.icon = json.optString("icon", "");
    }

    @Override
    public void serialize(JSONObject json) {
        try {
            json.put("id", this.id);
            json.put("name", this.name);
            json.put("icon", this.icon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * 部位图标的地址
     */
    public String getIcon() {
        return icon;
    }
}
