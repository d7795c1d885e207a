/*
 * Pharmacy record read from and written to JSON under keys equal to its field names. The same
 * class serves several lists: distance and price are filled only when the JSON carries them and
 * stay 0 otherwise. showId and focusStatus can be written through setters but have no getters, so
 * they leave only through serialize.
 */
package com.welvidex.appclient.store;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 药店信息。showId为地图页显示药店时使用的标记（0表示只显示该药店）。
 * focusStatus：1已关注，2未关注；focusCount为关注人数。
 */
public class StoreInfo implements JsonSerializable {
    /**
     * storeId has no getter; it is read and written only through JSON.
     */
    private long storeId;
    private String storeName;
    private String storeAddr;
    private String orgName;
    private String telPhone;
    private String cellPhone;
    private double longitude;
    private double latitude;
    private int showId;
    private int focusStatus;
    private int focusCount;
    /**
     * Whole metres stored as a long; 0 when the key is missing.
     */
    private long distance;
    private double price;

    /**
     * Numbers default to 0 and strings to empty text, so a coordinate of 0.0 may mean either a
     * missing key or a real zero.
     */
    @Override
    public void deserialize(JSONObject jsonObject) {
        this.storeId = jsonObject.optLong("storeId");
        this.storeName = jsonObject.optString("storeName", "");
        this.storeAddr = jsonObject.optString("storeAddr", "");
        this.orgName = jsonObject.optString("orgName", "");
        this.telPhone = jsonObject.optString("telPhone", "");
        this.cellPhone = jsonObject.optString("cellPhone", "");
        // Longitude and latitude keep the server's double values as received.
        this.longitude = jsonObject.optDouble("longitude", 0.0);
        this.latitude = jsonObject.optDouble("latitude", 0.0);
        this.showId = jsonObject.optInt("showId");
        this.focusStatus = jsonObject.optInt("focusStatus");
        this.focusCount = jsonObject.optInt("focusCount");
        this.distance = jsonObject.optLong("distance");
        this.price = jsonObject.optDouble("price", 0.0);
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("storeId", this.storeId);
            jsonObject.put("storeName", this.storeName);
            jsonObject.put("storeAddr", this.storeAddr);
            jsonObject.put("orgName", this.orgName);
            jsonObject.put("telPhone", this.telPhone);
            jsonObject.put("cellPhone", this.cellPhone);
            // Doubles such as longitude, latitude and price make put throw on NaN or infinity. The
            // exception is printed, and the later keys are not written.
            jsonObject.put("longitude", this.longitude);
            jsonObject.put("latitude", this.latitude);
            jsonObject.put("showId", this.showId);
            jsonObject.put("focusStatus", this.focusStatus);
            jsonObject.put("focusCount", this.focusCount);
            jsonObject.put("distance", this.distance);
            jsonObject.put("price", this.price);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 药店名称
     */
    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    /**
     * 药店地址
     */
    public String getStoreAddr() {
        return storeAddr;
    }

    public void setStoreAddr(String storeAddr) {
        this.storeAddr = storeAddr;
    }

    /**
     * 所属机构名称
     */
    public String getOrgName() {
        return orgName;
    }

    /**
     * 固定电话
     */
    public String getTelPhone() {
        return telPhone;
    }

    /**
     * 手机号码
     */
    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * This setter and setFocusStatus let a caller change what serialize sends, for example setting
     * showId to 0 before serializing.
     */
    public void setShowId(int showId) {
        this.showId = showId;
    }

    public void setFocusStatus(int focusStatus) {
        this.focusStatus = focusStatus;
    }

    public int getFocusCount() {
        return focusCount;
    }

    /**
     * Stored as given; nothing here keeps focusCount in step with focusStatus.
     */
    public void setFocusCount(int focusCount) {
        this.focusCount = focusCount;
    }

    /**
     * 与用户的距离（米），销售某药品的药店列表中给出
     */
    public long getDistance() {
        return distance;
    }

    /**
     * 所查药品在该店的价格，销售某药品的药店列表中给出
     */
    public double getPrice() {
        return price;
    }
}
