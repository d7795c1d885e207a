/*
 * Holds one self-monitoring measurement as flat fields and moves it between JSON and memory.
 * deserialize copies twenty-one keys with 0 or empty-string defaults, serialize writes the same
 * twenty-one keys back, and the setters let a caller fill a measurement field by field before
 * serializing it. Some getters expose fields under other names: getSbp and getDbp read hdp and
 * ldp, getBalance reads ansBalance, and getEcgData reads rawData. A caller must go by the getter's
 * body rather than its name.
 */
package com.welvidex.data.model;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次自我监测的测量结果：心率、血压、心率变异性指标、自主神经年龄与平衡、心电数据，以及测量地点。
 */
public class MeasureResult implements JsonSerializable {
    private long id;
    private String rootId;
    private String time;
    private int age;
    private int hr;
    private int sdnn;
    private int ansAge;
    private int bpHigh;
    private int bpLow;
    private int hdp;
    private int ldp;
    private double ansBalance;
    private double vlf;
    private double lf;
    private double hf;
    private double tp;
    private double latitude;
    private double longitude;
    private String bdad;
    private String rawData;
    private String address;

    @Override
    public void deserialize(JSONObject json) {
        this.id = json.optLong("id");
        // rootId is kept as a string while id is a long; an absent id reads as 0 and an absent
        // rootId as an empty string.
        this.rootId = json.optString("rootId", "");
        this.time = json.optString("time", "");
        this.age = json.optInt("age");
        this.hr = json.optInt("hr");
        this.sdnn = json.optInt("sdnn");
        this.ansAge = json.optInt("ansAge");
        this.bpHigh = json.optInt("bpHigh");
        this.bpLow = json.optInt("bpLow");
        this.hdp = json.optInt("hdp");
        this.ldp = json.optInt("ldp");
        this.ansBalance = json.optDouble("ansBalance", 0);
        this.vlf = json.optDouble("vlf", 0);
        this.lf = json.optDouble("lf", 0);
        this.hf = json.optDouble("hf", 0);
        this.tp = json.optDouble("tp", 0);
        // latitude and longitude default to 0 when absent, so a result without a location reads as
        // 0,0 rather than as a missing position.
        this.latitude = json.optDouble("latitude", 0);
        this.longitude = json.optDouble("longitude", 0);
        this.bdad = json.optString("bdad", "");
        this.rawData = json.optString("rawData", "");
        this.address = json.optString("address", "");
    }

    @Override
    public void serialize(JSONObject json) {
        try {
            json.put("id", this.id);
            json.put("rootId", this.rootId);
            json.put("time", this.time);
            json.put("age", this.age);
            json.put("hr", this.hr);
            json.put("sdnn", this.sdnn);
            json.put("ansAge", this.ansAge);
            json.put("bpHigh", this.bpHigh);
            json.put("bpLow", this.bpLow);
            json.put("hdp", this.hdp);
            json.put("ldp", this.ldp);
            // The eight doubles are put in the middle of the sequence. A NaN or infinite value
            // makes put throw, and the catch then skips every later key, such as latitude, bdad,
            // rawData and address.
            json.put("ansBalance", this.ansBalance);
            json.put("vlf", this.vlf);
            json.put("lf", this.lf);
            json.put("hf", this.hf);
            json.put("tp", this.tp);
            json.put("latitude", this.latitude);
            json.put("longitude", this.longitude);
            json.put("bdad", this.bdad);
            json.put("rawData", this.rawData);
            json.put("address", this.address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getId() {
        return id;
    }

    public String getRootId() {
        return rootId;
    }

    public int getAge() {
        return age;
    }

    public int getHr() {
        return hr;
    }

    public int getSdnn() {
        return sdnn;
    }

    public int getAnsAge() {
        return ansAge;
    }

    public double getVlf() {
        return vlf;
    }

    public double getLf() {
        return lf;
    }

    public double getHf() {
        return hf;
    }

    public double getTp() {
        return tp;
    }

    public double getBalance() {
        return ansBalance;
    }

    /**
     * Returns hdp, not bpHigh. bpHigh and bpLow are set only through setBpHigh, setBpLow and
     * deserialize, and are read back only by serialize.
     */
    public int getSbp() {
        return hdp;
    }

    public int getDbp() {
        return ldp;
    }

    public String getTime() {
        return time;
    }

    public String getAddress() {
        return address;
    }

    /**
     * rawData is returned as the same string that was read from JSON or given to setRawData; no
     * decoding happens here.
     */
    public String getEcgData() {
        return rawData;
    }

    /**
     * Each setter changes a single field without touching the others, so setting hdp does not
     * update bpHigh; each must be set on its own before serialize.
     */
    public void setTime(String time) {
        this.time = time;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public void setSdnn(int sdnn) {
        this.sdnn = sdnn;
    }

    public void setAnsAge(int ansAge) {
        this.ansAge = ansAge;
    }

    public void setAnsBalance(double ansBalance) {
        this.ansBalance = ansBalance;
    }

    public void setVlf(double vlf) {
        this.vlf = vlf;
    }

    public void setLf(double lf) {
        this.lf = lf;
    }

    public void setHf(double hf) {
        this.hf = hf;
    }

    public void setTp(double tp) {
        this.tp = tp;
    }

    public void setBdad(String bdad) {
        this.bdad = bdad;
    }

    public void setBpHigh(int bpHigh) {
        this.bpHigh = bpHigh;
    }

    public void setBpLow(int bpLow) {
        this.bpLow = bpLow;
    }

    public void setHdp(int hdp) {
        this.hdp = hdp;
    }

    public void setLdp(int ldp) {
        this.ldp = ldp;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
