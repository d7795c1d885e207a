package com.welvidex.data.entity;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的私人医生列表的一项：医生账号和签约编号。
 */
public class DoctorItem implements JsonSerializable {
    private String account;
    private long signId;

    @Override
    public void deserialize(JSONObject json) {
        this.account = json.optString("account", "");
        this.signId = json.optLong("signId");
    }

    @Override
    public void serialize(JSONObject json) {
        try {
            json.put("account", this.account);
            json.put("signId", this.signId);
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
}
