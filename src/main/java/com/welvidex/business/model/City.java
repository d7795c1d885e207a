/*
 * Holds one city entry read from and written to JSON: deserialize fills name, pinyin and the hot
 * flag, serialize writes them back under the same keys, and the getters expose them read-only.
 */
package com.welvidex.business.model;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市：名称，拼音（首字母即索引字母），是否热门城市。
 */
public class City implements JsonSerializable {
    private String name;
    private String pinyin;
    private boolean hot;

    @Override
    public void deserialize(JSONObject json) {
        this.name = json.optString("name", "");
        this.pinyin = json.optString("pinyin", "");
        // A missing or non-boolean hot key gives false.
        this.hot = json.optBoolean("hot");
    }

    @Override
    public void serialize(JSONObject json) {
        try {
            json.put("name", this.name);
            json.put("pinyin", this.pinyin);
            json.put("hot", this.hot);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public boolean isHot() {
        return hot;
    }
}
