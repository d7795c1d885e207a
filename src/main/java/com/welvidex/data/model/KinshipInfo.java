/*
 * Holds the family contact settings: five fixed name and phone slots, a low and a high threshold,
 * and an enabled switch. deserialize fills every slot, using empty strings where a key is missing,
 * and serialize writes all thirteen keys back. The setters let a settings screen edit the values
 * in place before they are serialized. The slots are separate fields rather than a list, so the
 * limit of five is fixed by the field set and by the JSON keys name1 to phone5.
 */
package com.welvidex.data.model;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 亲情号：最多5个联系人（姓名、电话），测量值超出低、高阈值时提醒他们（enabled 开启提醒）。
 */
public class KinshipInfo implements JsonSerializable {
    private String name1;
    private String phone1;
    private String name2;
    private String phone2;
    private String name3;
    private String phone3;
    private String name4;
    private String phone4;
    private String name5;
    private String phone5;
    private int lowValue;
    private int highValue;
    private boolean enabled;

    @Override
    public void deserialize(JSONObject json) {
        // A slot with no keys comes back as two empty strings, so a caller finds free slots by
        // testing for empty names or phones. Nothing here compacts slots, so slot 3 may be filled
        // while slot 2 is empty.
        this.name1 = json.optString("name1", "");
        this.phone1 = json.optString("phone1", "");
        this.name2 = json.optString("name2", "");
        this.phone2 = json.optString("phone2", "");
        this.name3 = json.optString("name3", "");
        this.phone3 = json.optString("phone3", "");
        this.name4 = json.optString("name4", "");
        this.phone4 = json.optString("phone4", "");
        this.name5 = json.optString("name5", "");
        this.phone5 = json.optString("phone5", "");
        // Missing thresholds read as 0 and a missing enabled reads as false. The setters store any
        // int, with no check that lowValue stays below highValue.
        this.lowValue = json.optInt("lowValue");
        this.highValue = json.optInt("highValue");
        this.enabled = json.optBoolean("enabled");
    }

    @Override
    public void serialize(JSONObject json) {
        try {
            json.put("name1", this.name1);
            json.put("phone1", this.phone1);
            json.put("name2", this.name2);
            json.put("phone2", this.phone2);
            json.put("name3", this.name3);
            json.put("phone3", this.phone3);
            json.put("name4", this.name4);
            json.put("phone4", this.phone4);
            json.put("name5", this.name5);
            json.put("phone5", this.phone5);
            json.put("lowValue", this.lowValue);
            json.put("highValue", this.highValue);
            json.put("enabled", this.enabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getName1() {
        return name1;
    }

    public String getName2() {
        return name2;
    }

    public String getName3() {
        return name3;
    }

    public String getName4() {
        return name4;
    }

    public String getName5() {
        return name5;
    }

    public String getPhone1() {
        return phone1;
    }

    public String getPhone2() {
        return phone2;
    }

    public String getPhone3() {
        return phone3;
    }

    public String getPhone4() {
        return phone4;
    }

    public String getPhone5() {
        return phone5;
    }

    public int getLowValue() {
        return lowValue;
    }

    public int getHighValue() {
        return highValue;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Passing null to a setter makes serialize drop that key, because org.json's put removes a key
     * whose value is null.
     */
    public void setName1(String name1) {
        this.name1 = name1;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    public void setName3(String name3) {
        this.name3 = name3;
    }

    public void setPhone3(String phone3) {
        this.phone3 = phone3;
    }

    public void setName4(String name4) {
        this.name4 = name4;
    }

    public void setPhone4(String phone4) {
        this.phone4 = phone4;
    }

    public void setName5(String name5) {
        this.name5 = name5;
    }

    public void setPhone5(String phone5) {
        this.phone5 = phone5;
    }

    public void setLowValue(int lowValue) {
        this.lowValue = lowValue;
    }

    public void setHighValue(int highValue) {
        this.highValue = highValue;
    }

    /**
     * enabled is written as a JSON boolean and read back by optBoolean.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
