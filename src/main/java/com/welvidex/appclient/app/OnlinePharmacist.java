/*
 * Carries two pharmacist counts, Western under "WEpharm" and traditional Chinese under "CNpharm",
 * to and from JSON.
 */
package com.welvidex.appclient.app;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlinePharmacist implements JsonSerializable {
    //西医药师数量
    private String  westCount ;
    //中医药师数量
    private String eastCount ;

    public void deserialize(JSONObject jsonObject) {
        // The counts stay strings as received; nothing parses them, and a missing key gives an
        // empty string rather than "0".
        westCount = jsonObject.optString("WEpharm","");
        eastCount = jsonObject.optString("CNpharm","");
    }

    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("WEpharm",westCount);
            jsonObject.put("CNpharm",eastCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getWestCount() {
        return westCount;
    }

    public void setWestCount(String westCount) {
        this.westCount = westCount;
    }

    public String getEastCount() {
        return eastCount;
    }

    public void setEastCount(String eastCount) {
        this.eastCount = eastCount;
    }
}
