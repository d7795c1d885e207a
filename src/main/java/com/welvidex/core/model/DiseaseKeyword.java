package com.welvidex.core.model;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 疾病或症状的搜索词；type 区分热门词、历史记录等。
 */
public class DiseaseKeyword implements JsonSerializable {
    private String name;
    private int type;

    @Override
    public void deserialize(JSONObject json) {
        this.name = json.optString("name", "");
        this.type = json.optInt("type");
    }

    @Override
    public void serialize(JSONObject json) {
        try {
            json.put("name", this.name);
            json.put("type", this.type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }
}
