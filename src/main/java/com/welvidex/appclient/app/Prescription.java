/*
 * Prescription picture record holding an id, a picture path and a date, exchanged as JSON with no
 * getters.
 */
package com.welvidex.appclient.app;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处方图片记录（getAuthrizePic的一项）。
 */
public class Prescription implements JsonSerializable {
    private long id;
    private String picPath;
    private String date;

    /**
     * The path key fills picPath. Absent values give 0 and empty strings.
     */
    @Override
    public void deserialize(JSONObject jsonObject) {
        this.id = jsonObject.optLong("id");
        this.picPath = jsonObject.optString("path", "");
        this.date = jsonObject.optString("date", "");
    }

    /**
     * Writes picPath back under path to match deserialize.
     */
    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("id", this.id);
            jsonObject.put("path", this.picPath);
            jsonObject.put("date", this.date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
