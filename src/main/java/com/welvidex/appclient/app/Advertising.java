/*
 * Advertisement entry that round-trips through JSON, using the same four keys in both directions.
 */
package com.welvidex.appclient.app;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告。imgUrl为图片的绝对地址，contentUrl为点击后打开的页面地址。
 */
public class Advertising implements JsonSerializable {
    private long id;
    private String title;
    private String imgUrl;
    private String contentUrl;

    /**
     * Missing keys leave id at 0 and give the text fields empty strings rather than null.
     */
    @Override
    public void deserialize(JSONObject jsonObject) {
        this.id = jsonObject.optLong("id");
        this.title = jsonObject.optString("title", "");
        this.imgUrl = jsonObject.optString("imgUrl", "");
        this.contentUrl = jsonObject.optString("contentUrl", "");
    }

    /**
     * Writes the fields back under the keys deserialize reads. A JSONException is only printed, so
     * the target object may end up partly filled.
     */
    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("id", this.id);
            jsonObject.put("title", this.title);
            jsonObject.put("imgUrl", this.imgUrl);
            jsonObject.put("contentUrl", this.contentUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }
}
