/*
 * Holds a disease or symptom search term with its id and type, read from and written to JSON under
 * matching keys. It also has setters for name and type, so a keyword can be changed after
 * deserialize and serialized back with the new values.
 */
package com.welvidex.core.model;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 疾病或症状的搜索词；type 区分热门词、历史记录等。
 */
public class DiseaseKeyword implements JsonSerializable {
    private long id;
    private String name;
    private int type;

    @Override
    public void deserialize(JSONObject json) {
        this.id = json.optLong("id");
        this.name = json.optString("name", "");
        // type falls back to 0 when absent.
        this.type = json.optInt("type");
    }

    @Override
    public void serialize(JSONObject json) {
        try {
            json.put("id", this.id);
            json.put("name", this.name);
            json.put("type", this.type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 疾病的id；0 表示一个普通的搜索词
     */
    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
