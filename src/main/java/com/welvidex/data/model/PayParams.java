/*
 * Holds the parameters a WeChat Pay client call needs and converts them to and from a JSONObject.
 * The JSON keys are the lower-case names the payment API uses ("appid", "partnerid", "noncestr",
 * and so on), while the fields use camelCase. deserialize and serialize map between the two with
 * the same key set.
 */
package com.welvidex.data.model;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付的调起参数（服务器下单后返回）。
 */
public class PayParams implements JsonSerializable {
    private String appId;
    private String partnerId;
    private String prepayId;
    /**
     * Named packageValue because "package" is a reserved word in Java and cannot be a field name.
     * It still maps to the "package" key.
     */
    private String packageValue;
    private String nonceStr;
    /**
     * Kept as a string, exactly as received, because it is part of the signed parameter set.
     * Converting it to a number could change its text form.
     */
    private String timeStamp;
    private String sign;

    @Override
    public void deserialize(JSONObject json) {
        // A missing key becomes an empty string, so no getter here returns null after deserialize.
        this.appId = json.optString("appid", "");
        this.partnerId = json.optString("partnerid", "");
        this.prepayId = json.optString("prepayid", "");
        this.packageValue = json.optString("package", "");
        this.nonceStr = json.optString("noncestr", "");
        this.timeStamp = json.optString("timestamp", "");
        this.sign = json.optString("sign", "");
    }

    @Override
    public void serialize(JSONObject json) {
        try {
            json.put("appid", this.appId);
            json.put("partnerid", this.partnerId);
            json.put("prepayid", this.prepayId);
            json.put("package", this.packageValue);
            json.put("noncestr", this.nonceStr);
            json.put("timestamp", this.timeStamp);
            json.put("sign", this.sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }
}
