package com.welvidex.business.model;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONObject;

public class HealthReport implements JsonSerializable {

    @Override
    public void deserialize(JSONObject json) {
    }

    @Override
    public void serialize(JSONObject json) {
    }
}
