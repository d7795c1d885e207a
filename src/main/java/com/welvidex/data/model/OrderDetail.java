/*
 * Holds one signed contract with a private doctor, including the doctor's details, status counters
 * and an optional nested plan, and converts it to and from a JSONObject. deserialize reads flat
 * keys with neutral defaults and hands the "plan" object to OrderInfo. serialize writes the same
 * keys and nests the plan the same way. The data flows one way: server JSON becomes an
 * OrderDetail, and callers read it through getters only, since this class has no setters.
 */
package com.welvidex.data.model;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与私人医生的签约（合约）：医生、套餐、状态（0 待支付、1 有效、2 过期、99 已解约…）、剩余天数和服务次数。
 */
public class OrderDetail implements JsonSerializable {
    private long signId;
    private long hospitalId;
    private String account;
    private String doctorName;
    private String avatarUrl;
    private String hospital;
    private String department;
    private String jobTitle;
    private String skill;
    private String profile;
    private String signTime;
    private int status;
    private int remainDays;
    private int doorCount;
    private int serviceType;
    private int serviceCount;
    private boolean canConsult;
    private boolean canVideoConsult;
    /**
     * Null when the server sent no "plan" object. Callers of getPlan() must check for null before
     * reading price or days.
     */
    private OrderInfo plan;

    @Override
    public void deserialize(JSONObject json) {
        // optLong, optInt and optBoolean give 0 or false for a missing or non-numeric key, so an
        // absent status reads as 0 and an absent canConsult reads as false.
        this.signId = json.optLong("signId");
        this.hospitalId = json.optLong("hospitalId");
        this.account = json.optString("account", "");
        this.doctorName = json.optString("doctorName", "");
        this.avatarUrl = json.optString("avatarUrl", "");
        this.hospital = json.optString("hospital", "");
        this.department = json.optString("department", "");
        this.jobTitle = json.optString("jobTitle", "");
        this.skill = json.optString("skill", "");
        this.profile = json.optString("profile", "");
        this.signTime = json.optString("signTime", "");
        this.status = json.optInt("status");
        this.remainDays = json.optInt("remainDays");
        this.doorCount = json.optInt("doorCount");
        this.serviceType = json.optInt("serviceType");
        this.serviceCount = json.optInt("serviceCount");
        this.canConsult = json.optBoolean("canConsult");
        this.canVideoConsult = json.optBoolean("canVideoConsult");
        // The plan is built only when "plan" is a JSON object. A null value, a string or a missing
        // key all leave plan untouched.
        if (json.optJSONObject("plan") != null) {
            this.plan = new OrderInfo();
            this.plan.deserialize(json.optJSONObject("plan"));
        }
    }

    @Override
    public void serialize(JSONObject json) {
        try {
            json.put("signId", this.signId);
            json.put("hospitalId", this.hospitalId);
            json.put("account", this.account);
            json.put("doctorName", this.doctorName);
            json.put("avatarUrl", this.avatarUrl);
            json.put("hospital", this.hospital);
            json.put("department", this.department);
            json.put("jobTitle", this.jobTitle);
            json.put("skill", this.skill);
            json.put("profile", this.profile);
            json.put("signTime", this.signTime);
            json.put("status", this.status);
            json.put("remainDays", this.remainDays);
            json.put("doorCount", this.doorCount);
            json.put("serviceType", this.serviceType);
            json.put("serviceCount", this.serviceCount);
            json.put("canConsult", this.canConsult);
            json.put("canVideoConsult", this.canVideoConsult);
            // When plan is null, no "plan" key is written. A detail read without a plan therefore
            // serializes back without one, not with an empty object.
            if (plan != null) {
                JSONObject planJson = new JSONObject();
                plan.serialize(planJson);
                json.put("plan", planJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getSignId() {
        return signId;
    }

    public long getHospitalId() {
        return hospitalId;
    }

    public String getAccount() {
        return account;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getHospital() {
        return hospital;
    }

    public String getDepartment() {
        return department;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getSkill() {
        return skill;
    }

    public String getProfile() {
        return profile;
    }

    public String getSignTime() {
        return signTime;
    }

    public int getStatus() {
        return status;
    }

    public int getRemainDays() {
        return remainDays;
    }

    public int getDoorCount() {
        return doorCount;
    }

    public int getServiceType() {
        return serviceType;
    }

    public int getServiceCount() {
        return serviceCount;
    }

    public OrderInfo getPlan() {
        return plan;
    }

    /**
     * These getters drop the "get" prefix because the values are read as yes/no permissions for
     * the consult actions.
     */
    public boolean canConsult() {
        return canConsult;
    }

    public boolean canVideoConsult() {
        return canVideoConsult;
    }
}
