/*
 * Wraps one picture address of a medical record and converts it to and from a JSONObject under the
 * single key "picUrl".
 */
package com.welvidex.data.model;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 就医记录的一张图片。
 */
public class PicInfo implements JsonSerializable {
    private String picUrl;

    @Override
    public void deserialize(JSONObject json) {
        this.picUrl = json.optString("picUrl", "");
    }

    @Override
    public void serialize(JSONObject json) {
        try {
            json.put("picUrl", this.picUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getPicUrl() {
        return picUrl;
    }
}
