/*
 * Delivery choice after a consultation. It is filled from either a pipe-separated line or a JSON
 * object, and written out as JSON. The two decoders differ: the line form sets only type, status
 * and the store fields, while the JSON form also sets the consult address and coordinates. Because
 * the line decoder leaves the consult fields alone, values set through the setters survive it, and
 * serialize then writes store and consult data together.
 */
package com.welvidex.appclient.store;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 咨询后的配送信息：配送药店和咨询时的位置。
 * type：0附近没有药店，1有附近药店；status：0只能代购，1可以下单。
 * 咨询位置（counsult*）由手机定位填写，配送药店由服务端给出。
 */
public class DeliveryInfo implements JsonSerializable {
    private int type;
    private int status;
    private long drogStoreId;
    private String drogStoreName;
    private String drogStoreAddress;
    private double drogStoreLongitude;
    private double drogStoreLatitude;
    private String counsultAddress;
    private double counsultLongitude;
    private double counsultLatitude;

    /**
     * 解析调度服务推荐消息（5019）的第一行：
     * "type|status|storeId|storeName|storeAddress|storeLongitude|storeLatitude"，
     * 例如 "1|1|3|康民大药房|中山路12号|106.71|26.58"。少于7段时不做任何改动，
     * 咨询位置保持不变。
     */
    public void deserialize(String str) {
        // Null or empty input is ignored, leaving every field as it was.
        if (str == null || str.length() == 0) {
            return;
        }
        // The pipe is escaped because split takes a regular expression, where a bare | would split
        // between every character. String.split also drops trailing empty segments, so a line
        // ending in empty fields, such as 1|1|3|a|b||, yields 5 parts and is ignored.
        String[] strs = str.split("\\|");
        if (strs.length < 7) {
            return;
        }
        // Segments after the seventh are ignored. A numeric segment that fails to parse becomes 0
        // instead of stopping the decode, so the text fields are still taken.
        type = parseInt(strs[0]);
        status = parseInt(strs[1]);
        drogStoreId = parseLong(strs[2]);
        drogStoreName = strs[3];
        drogStoreAddress = strs[4];
        drogStoreLongitude = parseDouble(strs[5]);
        drogStoreLatitude = parseDouble(strs[6]);
    }

    /**
     * This helper and the two below trim surrounding spaces before parsing. Any exception,
     * including one from a null argument, yields 0.
     */
    private static int parseInt(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static long parseLong(String str) {
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static double parseDouble(String str) {
        try {
            return Double.parseDouble(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Unlike the line form, this overwrites all ten fields, including the consult location, with 0
     * or empty strings when keys are missing. The store address key is addr, and the consult keys
     * carry a cust prefix.
     */
    @Override
    public void deserialize(JSONObject jsonObject) {
        type = jsonObject.optInt("type");
        status = jsonObject.optInt("status");
        drogStoreId = jsonObject.optLong("storeId");
        drogStoreName = jsonObject.optString("storeName", "");
        drogStoreAddress = jsonObject.optString("addr", "");
        drogStoreLongitude = jsonObject.optDouble("longitude", 0.0);
        drogStoreLatitude = jsonObject.optDouble("latitude", 0.0);
        counsultAddress = jsonObject.optString("custAddr", "");
        counsultLongitude = jsonObject.optDouble("custLongitude", 0.0);
        counsultLatitude = jsonObject.optDouble("custLatitude", 0.0);
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("type", type);
            jsonObject.put("status", status);
            jsonObject.put("storeId", drogStoreId);
            jsonObject.put("storeName", drogStoreName);
            jsonObject.put("addr", drogStoreAddress);
            // JSONObject.put rejects NaN and infinite doubles with a JSONException, which is
            // printed and skips the remaining puts.
            jsonObject.put("longitude", drogStoreLongitude);
            jsonObject.put("latitude", drogStoreLatitude);
            jsonObject.put("custAddr", counsultAddress);
            jsonObject.put("custLongitude", counsultLongitude);
            jsonObject.put("custLatitude", counsultLatitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public long getDrogStoreId() {
        return drogStoreId;
    }

    public String getDrogStoreName() {
        return drogStoreName;
    }

    public String getDrogStoreAddress() {
        return drogStoreAddress;
    }

    public double getDrogStoreLongitude() {
        return drogStoreLongitude;
    }

    public double getDrogStoreLatitude() {
        return drogStoreLatitude;
    }

    /**
     * 咨询时所在的地址
     */
    public String getCounsultAddress() {
        return counsultAddress;
    }

    public void setCounsultAddress(String counsultAddress) {
        this.counsultAddress = counsultAddress;
    }

    public double getCounsultLongitude() {
        return counsultLongitude;
    }

    public void setCounsultLongitude(double counsultLongitude) {
        this.counsultLongitude = counsultLongitude;
    }

    public double getCounsultLatitude() {
        return counsultLatitude;
    }

    public void setCounsultLatitude(double counsultLatitude) {
        this.counsultLatitude = counsultLatitude;
    }
}
