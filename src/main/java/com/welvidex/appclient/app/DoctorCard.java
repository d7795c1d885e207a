/*
 * Doctor or pharmacist business card that is read from and written to JSON. Every field has a
 * public setter, so a card can also be built by hand. The Java field names differ from the JSON
 * keys, and deserialize and serialize carry the mapping between them.
 */
package com.welvidex.appclient.app;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生（药师）名片，键与DoctorAbstract相同。
 */
public class DoctorCard implements JsonSerializable {
    private String account;
    private String name;
    private String jobTitle;
    private String dpmt;
    private String avatarUrl;

    /**
     * Key mapping: fullName to name, title to jobTitle, dpmtName to dpmt, and avatar to avatarUrl.
     * Absent keys give empty strings.
     */
    @Override
    public void deserialize(JSONObject jsonObject) {
        this.account = jsonObject.optString("account", "");
        this.name = jsonObject.optString("fullName", "");
        this.jobTitle = jsonObject.optString("title", "");
        this.dpmt = jsonObject.optString("dpmtName", "");
        this.avatarUrl = jsonObject.optString("avatar", "");
    }

    /**
     * Uses the same keys as deserialize, so a serialized card reads back with the same values. A
     * JSONException is printed, and the remaining puts are skipped.
     */
    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("account", this.account);
            jsonObject.put("fullName", this.name);
            jsonObject.put("title", this.jobTitle);
            jsonObject.put("dpmtName", this.dpmt);
            jsonObject.put("avatar", this.avatarUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 职称
     */
    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    /**
     * 科室
     */
    public String getDpmt() {
        return dpmt;
    }

    public void setDpmt(String dpmt) {
        this.dpmt = dpmt;
    }

    /**
     * 头像地址
     */
    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
