/*
 * Extends the base order with store, recipient, agent and refund details, and carries all of them
 * to and from JSON. deserialize and serialize each call the base class first, which handles the
 * order number, status, amount, payment method, courier and drug list, and then read or write this
 * class's own keys in the same object. Several keys differ from the field names, such as
 * "custAddr", "busiId", "receiver", "custPhone" and "addr", so renaming a key means changing both
 * methods together. The accessors hold no logic.
 */
package com.welvidex.appclient.app;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与图药订单有关的信息。
 *
 */
public class DrugOrder extends DrugOrderAbstract {

    private String counsultAddress;   //客户地址
    private long drugStoreId;  //接单的药店Id
    private String drugStoreName; //接单的药店名
    /**
     * Filled from the "busiId" key, not from a key named after the field.
     */
    private long counsultRecordId ;
    private String contactName;  //收件人姓名
    private String contactPhone;  //收件人联系方式
    private String contactAddress;  //收件人地址
    /**
     * Filled from "sposterId" and paired with sposterName; when absent they default to 0 and an
     * empty string.
     */
    private long sposterId;
    private String sposterName;
    private String drugStoreAddress;
    /**
     * Longitude and latitude default to 0.0 when their keys are absent, so missing coordinates
     * look the same as a store at (0.0, 0.0).
     */
    private double drugStoreLongitude;
    private double drugStoreLatitude;
    /**
     * Defaults to -1 when "refundStatus" is absent, unlike the other numeric fields here, which
     * default to 0, so -1 after deserialize can mean the key was missing.
     */
    private int refundStatus;

    /**
     * 药店经度
     */
    public double getDrugStoreLongitude() {
        return drugStoreLongitude;
    }

    public void setDrugStoreLongitude(double drugStoreLongitude) {
        this.drugStoreLongitude = drugStoreLongitude;
    }

    /**
     * 药店纬度
     */
    public double getDrugStoreLatitude() {
        return drugStoreLatitude;
    }

    public void setDrugStoreLatitude(double drugStoreLatitude) {
        this.drugStoreLatitude = drugStoreLatitude;
    }

    /**
     * 药店地址
     */
    public String getDrugStoreAddress() {
        return drugStoreAddress;
    }

    public void setDrugStoreAddress(String drugStoreAddress) {
        this.drugStoreAddress = drugStoreAddress;
    }

    /**
     * 代购人姓名
     */
    public String getSposterName() {
        return sposterName;
    }

    public void setSposterName(String sposterName) {
        this.sposterName = sposterName;
    }

    /**
     * 客户地址
     */
    public String getCounsultAddress() {
        return counsultAddress;
    }

    public void setCounsultAddress(String counsultAddress) {
        this.counsultAddress = counsultAddress;
    }

    /**
     * 药店Id
     */
    public long getDrugStoreId() {
        return drugStoreId;
    }

    public void setDrugStoreId(long drugStoreId) {
        this.drugStoreId = drugStoreId;
    }

    /**
     * 药店名称
     */
    public String getDrugStoreName() {
        return drugStoreName;
    }

    public void setDrugStoreName(String drugStoreName) {
        this.drugStoreName = drugStoreName;
    }

    /**
     * 咨询记录Id
     */
    public long getCounsultRecordId() {
        return counsultRecordId;
    }

    public void setCounsultRecordId(long counsultRecordId) {
        this.counsultRecordId = counsultRecordId;
    }

    /**
     * 联系人(收件人)名称
     */
    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    /**
     * 联系人(收件人)手机号
     */
    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    /**
     * 联系人(代购人)Id
     */
    public long getSposterId() {
        return sposterId;
    }

    public void setSposterId(long sposterId) {
        this.sposterId = sposterId;
    }


    /**
     * 客户联系地址。
     */
    public String getContactAddress() {
        return contactAddress;
    }

    public void setContactAddress(String contactAddress) {
        this.contactAddress = contactAddress;
    }
    public String getRefundFail() {
        return refundFail;
    }

    public void setRefundFail(String refundFail) {
        this.refundFail = refundFail;
    }

    public String getRefusedReason() {
        return refusedReason;
    }

    public void setRefusedReason(String refusedReason) {
        this.refusedReason = refusedReason;
    }

    /**
     * Declared after their accessors but read and written by deserialize and serialize like the
     * fields above; both default to an empty string when absent.
     */
    private String refundFail;
    private String refusedReason;

    /**
     * 退货状态
     *
     */
    public int getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(int refundStatus) {
        this.refundStatus = refundStatus;
    }

    @Override
    public void deserialize(JSONObject jsonObject) {
        // Base fields and the drug list are read first, and the base clears the list, so reusing
        // this object for another order does not mix in the previous drugs.
        super.deserialize(jsonObject);
        // Every read below uses an opt call with a default, so a missing key never throws; strings
        // fall back to an empty string and ids to 0.
        counsultAddress = jsonObject.optString("custAddr", "");
        drugStoreId = jsonObject.optLong("storeId", 0L);
        drugStoreName = jsonObject.optString("storeName", "");
        counsultRecordId = jsonObject.optLong("busiId", 0L);
        contactName = jsonObject.optString("receiver", "");
        contactPhone = jsonObject.optString("custPhone", "");
        sposterId = jsonObject.optLong("sposterId", 0L);
        sposterName = jsonObject.optString("sposterName", "");
        contactAddress = jsonObject.optString("receiveAddr", "");
        drugStoreAddress = jsonObject.optString("addr","");
        drugStoreLongitude= jsonObject.optDouble("longitude",0.0);
        drugStoreLatitude= jsonObject.optDouble("latitude",0.0);
        refundStatus=jsonObject.optInt("refundStatus",-1);
        refundFail = jsonObject.optString("refundFail","");
        refusedReason = jsonObject.optString("refusedReason","");
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            // The base writes its keys and drug array into the same object and catches its own
            // JSON errors, so those never reach the catch below.
            super.serialize(jsonObject);
            jsonObject.put("custAddr", counsultAddress);
            jsonObject.put("storeId", drugStoreId);
            jsonObject.put("storeName", drugStoreName);
            jsonObject.put("busiId", counsultRecordId);
            jsonObject.put("receiver", contactName);
            jsonObject.put("custPhone", contactPhone);
            jsonObject.put("receiveAddr", contactAddress);
            jsonObject.put("sposterName", sposterName);
            jsonObject.put("sposterId",sposterId);
            jsonObject.put("addr",drugStoreAddress);
            jsonObject.put("longitude", drugStoreLongitude);
            jsonObject.put("latitude",drugStoreLatitude);
            jsonObject.put("refundStatus", refundStatus);
            jsonObject.put("refundFail", refundFail);
            jsonObject.put("refusedReason",refusedReason);
        } catch (JSONException e) {
            // A JSONException from any put, for instance a non-finite longitude or latitude, stops
            // the remaining keys from being written; the error is only printed and the caller
            // keeps a partly filled object.
            e.printStackTrace();
        }
    }
}
