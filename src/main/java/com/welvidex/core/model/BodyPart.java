package com.welvidex.core.model;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONObject;

/**
 * 疾病导诊的身体部位。
 */
public class BodyPart implements JsonSerializable {

    @Override
    public void deserialize(JSONObject json) {
    }

    @Override
    public void serialize(JSONObject json) {
    }
}
