/*
 * Represents one contracted personal doctor in a list. account and signId identify the contract,
 * and the other fields describe the doctor, the plan and the contract state. deserialize fills all
 * nine fields from matching JSON keys with empty-string or 0 defaults, serialize writes them back,
 * and the getters give read-only access.
 */
package com.welvidex.data.entity;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的私人医生列表的一项：医生账号和签约编号，医生的姓名、头像、医院、科室，套餐名，合约状态和剩余天数。
 */
public class DoctorItem implements JsonSerializable {
    private String account;
    private long signId;
    private String doctorName;
    private String avatarUrl;
    private String hospital;
    private String department;
    private String planName;
    private int status;
    private int remainDays;

    @Override
    public void deserialize(JSONObject json) {
        this.account = json.optString("account", "");
        // signId is read with optLong, so values beyond int range survive; an absent key gives 0.
        this.signId = json.optLong("signId");
        this.doctorName = json.optString("doctorName", "");
        this.avatarUrl = json.optString("avatarUrl", "");
        this.hospital = json.optString("hospital", "");
        this.department = json.optString("department", "");
        this.planName = json.optString("planName", "");
        // status and remainDays are copied as plain ints. A missing key yields 0, so 0 days
        // remaining and an absent value look the same to callers.
        this.status = json.optInt("status");
        this.remainDays = json.optInt("remainDays");
    }

    @Override
    public void serialize(JSONObject json) {
        try {
            json.put("account", this.account);
            json.put("signId", this.signId);
            json.put("doctorName", this.doctorName);
            json.put("avatarUrl", this.avatarUrl);
            json.put("hospital", this.hospital);
            json.put("department", this.department);
            json.put("planName", this.planName);
            json.put("status", this.status);
            json.put("remainDays", this.remainDays);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAccount() {
        return account;
    }

    public long getSignId() {
        return signId;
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

    public String getPlanName() {
        return planName;
    }

    public int getStatus() {
        return status;
    }

    public int getRemainDays() {
        return remainDays;
    }
}
