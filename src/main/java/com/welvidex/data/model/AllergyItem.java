/*
 * Holds one allergy history entry: deserialize reads id, the type code and the allergen name from
 * JSON, and serialize writes them back under the same keys.
 */
package com.welvidex.data.model;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条过敏史：id，type 1 食物、2 接触、3 药物；过敏原名称。
 */
public class AllergyItem implements JsonSerializable {
    private long id;
    private int type;
    private String name;

    @Override
    public void deserialize(JSONObject json) {
        this.id = json.optLong("id");
        // No check limits type to the codes 1-3; a missing type reads as 0.
        this.type = json.optInt("type");
        this.name = json.optString("name", "");
    }

    @Override
    public void serialize(JSONObject json) {
        try {
            json.put("id", this.id);
            json.put("type", this.type);
            json.put("name", this.name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
