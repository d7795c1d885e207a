/*
 * Nearby self-service parcel locker holding only an id and an address text, exchanged as JSON.
 */
package com.welvidex.appclient.app;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近的速递易（自助取件柜）。
 */
public class Sposter implements JsonSerializable {
    private long id;
    private String address;

    /**
     * The id comes from the key sposterId and is 0 when absent; address falls back to an empty
     * string.
     */
    @Override
    public void deserialize(JSONObject jsonObject) {
        this.id = jsonObject.optLong("sposterId");
        this.address = jsonObject.optString("address", "");
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("sposterId", this.id);
            jsonObject.put("address", this.address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }
}
