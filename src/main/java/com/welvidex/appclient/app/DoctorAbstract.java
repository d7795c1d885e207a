/*
 * Describes a doctor by account, name, title, department, numeric type and status, rating, service
 * count, avatar and profile text. deserialize and serialize map these fields one-to-one onto the
 * same JSON keys. The wire names for name, dpmt, userprofile, avatarUrl and serviceTimes are
 * fullName, dpmtName, profile, avatar and busiCount. There is no derived logic: the getters return
 * exactly what was read or set.
 */
package com.welvidex.appclient.app;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorAbstract implements JsonSerializable {
    private String account;
    private String name;
    private String jobTitle;
    private String dpmt;
    private int type;
    /**
     * The rating is kept as a float; JSON carries it as a double, and it is narrowed when read.
     */
    private float grade;
    private int status;
    private int serviceTimes;
    private String avatarUrl;
    private String userprofile;

    @Override
    public void deserialize(JSONObject jsonObject) {
        this.account = jsonObject.optString("account", "");
        this.name = jsonObject.optString("fullName", "");
        this.jobTitle = jsonObject.optString("title", "");
        this.dpmt = jsonObject.optString("dpmtName", "");
        // optInt gives 0 for a missing or non-numeric type, and the same holds for status and
        // busiCount below. A value of 0 therefore cannot be told apart from an absent key.
        this.type = jsonObject.optInt("type");
        // A missing, null or non-numeric "grade" yields 0, like the optInt fields.
        this.grade = (float) jsonObject.optDouble("grade", 0);
        this.userprofile = jsonObject.optString("profile", "");
        this.avatarUrl = jsonObject.optString("avatar", "");
        this.status = jsonObject.optInt("status");
        this.serviceTimes = jsonObject.optInt("busiCount");
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        // put refuses NaN and infinite doubles with a JSONException, and grade is the only field
        // here that can hold such a value. The catch logs the exception, and keys put before it
        // remain.
        try {
            jsonObject.put("account", this.account);
            jsonObject.put("fullName", this.name);
            jsonObject.put("title", this.jobTitle);
            jsonObject.put("dpmtName", this.dpmt);
            jsonObject.put("type", this.type);
            // Grade is written as a number, and deserialize reads it back with optDouble.
            jsonObject.put("grade", this.grade);
            jsonObject.put("avatar", this.avatarUrl);
            jsonObject.put("profile", this.userprofile);
            jsonObject.put("status", this.status);
            jsonObject.put("busiCount", this.serviceTimes);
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

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getDpmt() {
        return dpmt;
    }

    public void setDpmt(String dpmt) {
        this.dpmt = dpmt;
    }

    public String getUserprofile() {
        return userprofile;
    }

    public void setUserprofile(String userprofile) {
        this.userprofile = userprofile;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getGrade() {
        return grade;
    }

    public void setGrade(float grade) {
        this.grade = grade;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getServiceTimes() {
        return serviceTimes;
    }

    public void setServiceTimes(int serviceTimes) {
        this.serviceTimes = serviceTimes;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
