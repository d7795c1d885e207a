/*
 * Holds one client release description used for updates and converts it to and from a JSON object
 * through the JsonSerializable pair. deserialize reads five string keys, storing fileUrl as the
 * download address and publishDate as the date. serialize writes the same five keys back, so a
 * written object reads back as the same strings, except that null fields come back empty. The
 * values stay plain strings and no version comparison happens here.
 */
package com.welvidex.appclient.app;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @goal:客户端更新用实体
 */
public class ClientVersion  implements JsonSerializable {
    public static final int TYPE_ANDROID_USER = 0;
    public static final int TYPE_ANDROID_STORE = 1;
    private String version;
    private String compatibleVersion;
    private String downloadAddress;
    private String changeLog;
    private String date;

    @Override
    public void deserialize(JSONObject jsonObject) {
        // Each key missing from the input leaves its field as an empty string rather than null, so
        // the getters return non-null values after deserialize.
        this.version = jsonObject.optString("version", "");
        this.compatibleVersion = jsonObject.optString("compatibleVersion", "");
        this.downloadAddress = jsonObject.optString("fileUrl", "");
        this.changeLog = jsonObject.optString("changeLog", "");
        this.date = jsonObject.optString("publishDate", "");

    }

    @Override
    public void serialize(JSONObject jsonObject) {
        // put removes a key whose value is null, so fields never filled by deserialize or a setter
        // are left out of the output; the catch only logs, leaving any keys already written in
        // place.
        try {
            jsonObject.put("version", this.version);
            jsonObject.put("compatibleVersion", this.compatibleVersion);
            jsonObject.put("fileUrl", this.downloadAddress);
            jsonObject.put("changeLog", this.changeLog);
            jsonObject.put("publishDate", this.date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCompatibleVersion() {
        return compatibleVersion;
    }

    public void setCompatibleVersion(String compatibleVersion) {
        this.compatibleVersion = compatibleVersion;
    }

    public String getDownloadAddress() {
        return downloadAddress;
    }

    public void setDownloadAddress(String downloadAddress) {
        this.downloadAddress = downloadAddress;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

}
