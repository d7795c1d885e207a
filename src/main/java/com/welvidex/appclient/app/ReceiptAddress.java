/*
 * Delivery address model with an address id, contact name, phone, address text and agent id,
 * converted to and from JSON under the keys "addrid", "custName", "phone", "address" and
 * "sposterId". It implements Java Serializable as well as JsonSerializable, and all its fields are
 * longs and strings.
 */
package com.welvidex.appclient.app;

import com.welvidex.appclient.JsonSerializable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收件地址模型。
 */
public class ReceiptAddress implements JsonSerializable,Serializable {

    private long id;
    private String contactName;
    private String contactPhone;
    private String contactAddress;
    private long sposterId;

    /**
     * 代购人id
     */
    public long getSposterId() {
        return sposterId;
    }

    public void setSposterId(long sposterId) {
        this.sposterId = sposterId;
    }

    /**
     * 收件地址id
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * 联系人名称
     */
    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    /**
     * 联系人电话
     */
    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    /**
     * 联系人地址
     */
    public String getContactAddress() {
        return contactAddress;
    }

    public void setContactAddress(String contactAddress) {
        this.contactAddress = contactAddress;
    }

    /**
     * 反序列化
     */
    @Override
    public void deserialize(JSONObject jsonObject) {
        // Both ids use optLong without a default, so a missing or non-numeric value gives 0; the
        // strings fall back to an empty string.
        id = jsonObject.optLong("addrid");
        contactName = jsonObject.optString("custName", "");
        contactPhone = jsonObject.optString("phone", "");
        contactAddress = jsonObject.optString("address","");
        sposterId = jsonObject.optLong("sposterId");
    }

    /**
     * 序列化
     */
    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("addrid", id);
            jsonObject.put("custName", contactName);
            jsonObject.put("phone", contactPhone);
            jsonObject.put("address", contactAddress);
            jsonObject.put("sposterId", sposterId);
        } catch (JSONException e) {
            // serialize writes the same five keys that deserialize reads; a JSONException stops
            // the rest and is only printed.
            e.printStackTrace();
        }
    }
}
