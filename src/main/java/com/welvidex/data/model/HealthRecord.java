/*
 * Holds the latest measurement for the home screen: blood pressure, heart rate and both ages as
 * ints; tp, ansBalance, lf and hf as doubles; and the measure time as text. deserialize reads each
 * key with a 0 or empty default, and serialize writes them back under the same names in the same
 * order.
 */
package com.welvidex.data.model;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最近一次测量的记录（首页显示）：血压、心率、TP、自主神经平衡、LF、HF和测量时间。
 */
public class HealthRecord implements JsonSerializable {
    private int highPressure;
    private int lowPressure;
    private int heartRate;
    private int age;
    private int ansAge;
    private double tp;
    private double ansBalance;
    private double lf;
    private double hf;
    private String measureTime;

    @Override
    public void deserialize(JSONObject json) {
        this.highPressure = json.optInt("highPressure");
        this.lowPressure = json.optInt("lowPressure");
        this.heartRate = json.optInt("heartRate");
        this.age = json.optInt("age");
        this.ansAge = json.optInt("ansAge");
        // optDouble is given 0 as an explicit fallback because its one-argument form falls back to
        // NaN, which put would later refuse.
        this.tp = json.optDouble("tp", 0);
        this.ansBalance = json.optDouble("ansBalance", 0);
        this.lf = json.optDouble("lf", 0);
        this.hf = json.optDouble("hf", 0);
        this.measureTime = json.optString("measureTime", "");
    }

    @Override
    public void serialize(JSONObject json) {
        try {
            json.put("highPressure", this.highPressure);
            json.put("lowPressure", this.lowPressure);
            json.put("heartRate", this.heartRate);
            json.put("age", this.age);
            json.put("ansAge", this.ansAge);
            // put rejects NaN or infinite doubles with a JSONException. The catch then prints the
            // trace, and every key from that point through measureTime is left out of json.
            json.put("tp", this.tp);
            json.put("ansBalance", this.ansBalance);
            json.put("lf", this.lf);
            json.put("hf", this.hf);
            json.put("measureTime", this.measureTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getHighPressure() {
        return highPressure;
    }

    public int getLowPressure() {
        return lowPressure;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public int getAge() {
        return age;
    }

    public int getAnsAge() {
        return ansAge;
    }

    public double getTp() {
        return tp;
    }

    public double getAnsBalance() {
        return ansBalance;
    }

    public double getLf() {
        return lf;
    }

    public double getHf() {
        return hf;
    }

    public String getMeasureTime() {
        return measureTime;
    }
}
