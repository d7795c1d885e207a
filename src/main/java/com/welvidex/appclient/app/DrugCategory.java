/*
 * Drug category node read from JSON, with parentId linking a sub-category to its parent.
 */
package com.welvidex.appclient.app;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 药品分类，parentId为0的是一级分类。
 */
public class DrugCategory implements JsonSerializable {
    private long id;
    private String name;
    /**
     * Filled from parentId but has no getter, so it is passed on only through serialize.
     */
    private long parentId;

    /**
     * The keys cateId and cateName fill id and name. Missing numbers become 0, which for parentId
     * also marks a top-level category.
     */
    @Override
    public void deserialize(JSONObject jsonObject) {
        this.id = jsonObject.optLong("cateId");
        this.name = jsonObject.optString("cateName", "");
        this.parentId = jsonObject.optLong("parentId");
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("cateId", this.id);
            jsonObject.put("cateName", this.name);
            jsonObject.put("parentId", this.parentId);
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
}
