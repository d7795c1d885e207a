/*
 * Holds a doctor's full profile: identity, hospital, department, title, skills and certificate
 * number; counts of services, comments and followers; and follow and sign status codes. In JSON
 * terms it is read-only: deserialize fills every field and serialize throws
 * UnsupportedOperationException. Setters exist only for the fields declared up to commentTimes.
 * id, hospital, hospitalId, phone, imAccount and focusCount have getters only, and the two status
 * codes are exposed only through isFocused and isSigned.
 */
package com.welvidex.appclient.app;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONObject;

public class DoctorDetail implements JsonSerializable {
    private String account;
    private String name;
    private String dpmt;
    private String jobTitle;
    private float grade;
    private int serviceTimes;
    private int commentTimes;
    private String userprofile;
    private String avatarUrl;
    private String skilled;
    private String certificateNo;
    private long id;
    private String hospital;
    private long hospitalId;
    private String phone;
    private String imAccount;
    private int focusCount;
    /**
     * These raw status codes are private and are exposed only as booleans through isFocused and
     * isSigned.
     */
    private int focusStatus;
    private int signStatus;

    @Override
    public void deserialize(JSONObject j) {
        this.account = j.optString("account", "");
        this.name = j.optString("fullName", "");
        this.dpmt = j.optString("dpmtName", "");
        this.jobTitle = j.optString("title", "");
        this.userprofile = j.optString("profile", "");
        this.avatarUrl = j.optString("avatar", "");
        this.skilled = j.optString("profession", "");
        this.certificateNo = j.optString("certNo", "");
        // Parsed last among the strings: a missing or non-numeric "grade" defaults to 0.
        this.grade = (float) j.optDouble("grade", 0);
        // Counts are read with optInt, so a missing busiCount, cmtCount or focusNum reads as 0.
        this.serviceTimes = j.optInt("busiCount");
        this.commentTimes = j.optInt("cmtCount");
        // id and hospId are read as longs; a missing key gives 0.
        this.id = j.optLong("id");
        this.hospital = j.optString("hospName", "");
        this.hospitalId = j.optLong("hospId");
        this.phone = j.optString("phone", "");
        this.imAccount = j.optString("imAccount", "");
        this.focusCount = j.optInt("focusNum");
        this.focusStatus = j.optInt("focusStatus");
        // A missing signStatus reads as 0, which isSigned reports as false.
        this.signStatus = j.optInt("signStatus");
    }

    @Override
    public void serialize(JSONObject j) {
        // Writing this type back to JSON is not supported, so it can only be filled from JSON,
        // never written out.
        throw new UnsupportedOperationException();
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

    public String getDpmt() {
        return dpmt;
    }

    public void setDpmt(String dpmt) {
        this.dpmt = dpmt;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public float getGrade() {
        return grade;
    }

    public void setGrade(float grade) {
        this.grade = grade;
    }

    public int getServiceTimes() {
        return serviceTimes;
    }

    public void setServiceTimes(int serviceTimes) {
        this.serviceTimes = serviceTimes;
    }

    public String getUserprofile() {
        return userprofile;
    }

    public void setUserprofile(String userprofile) {
        this.userprofile = userprofile;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getSkilled() {
        return skilled;
    }

    public void setSkilled(String skilled) {
        this.skilled = skilled;
    }

    public String getCertificateNo() {
        return certificateNo;
    }

    public void setCertificateNo(String certificateNo) {
        this.certificateNo = certificateNo;
    }

    public int getCommentTimes() {
        return commentTimes;
    }

    public void setCommentTimes(int commentTimes) {
        this.commentTimes = commentTimes;
    }

    public long getId() {
        return id;
    }

    /**
     * 所在医院
     */
    public String getHospital() {
        return hospital;
    }

    public long getHospitalId() {
        return hospitalId;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * 文字咨询（即时消息）账号
     */
    public String getImAccount() {
        return imAccount;
    }

    /**
     * 关注人数
     */
    public int getFocusCount() {
        return focusCount;
    }

    /**
     * 当前用户是否已关注（focusStatus 1 已关注）
     */
    public boolean isFocused() {
        // Only the exact value 1 counts. A value of 0, a missing key, or any other value such as 2
        // gives false.
        return focusStatus == 1;
    }

    /**
     * 当前用户是否已与该医生签约（含待支付，signStatus 非0）
     */
    public boolean isSigned() {
        // Any non-zero value counts, so 1 and 2 both give true; only 0 or a missing key gives
        // false.
        return signStatus != 0;
    }
}
