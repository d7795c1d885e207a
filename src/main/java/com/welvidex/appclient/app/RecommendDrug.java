/*
 * Recommended drug that is read from and written to JSON. Its fields are protected, so a subclass
 * can reach them directly. Only id and count have setters; the descriptive fields have getters
 * only.
 */
package com.welvidex.appclient.app;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐的药品（字段和键与ftnetclient.message.DrugInfo相同）。
 */
public class RecommendDrug implements JsonSerializable {
    // 药品ID
    protected long id;
    // 中文名称
    protected String cnName;
    // 药品规格
    protected String specification;
    // 生产厂家
    protected String companyName;
    // 药品数量
    protected int count;
    // 图片地址
    protected String pictureUrl;

    /**
     * count is read with an explicit fallback of 0, the same value optInt gives on its own. The
     * text fields default to empty strings.
     */
    @Override
    public void deserialize(JSONObject jsonObject) {
        id = jsonObject.optLong("id");
        count = jsonObject.optInt("count", 0);
        cnName = jsonObject.optString("cnName", "");
        companyName = jsonObject.optString("companyName", "");
        specification = jsonObject.optString("specification", "");
        pictureUrl = jsonObject.optString("pictureUrl", "");
    }

    /**
     * The puts run in a different order from the reads in deserialize, but the key names match.
     * Order does not affect lookups in the resulting JSON object.
     */
    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("id", id);
            jsonObject.put("cnName", cnName);
            jsonObject.put("specification", specification);
            jsonObject.put("companyName", companyName);
            jsonObject.put("count", count);
            jsonObject.put("pictureUrl", pictureUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCnName() {
        return cnName;
    }

    public String getSpecification() {
        return specification;
    }

    public String getCompanyName() {
        return companyName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
}
