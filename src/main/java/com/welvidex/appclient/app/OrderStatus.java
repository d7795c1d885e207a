/*
 * Pairs an order id with its new status, decoded from a pushed JSON message. It has no getters, so
 * its values leave only through serialize.
 */
package com.welvidex.appclient.app;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉取服务推送的订单状态变化，orderStatus的取值同DrugOrderAbstract。
 */
public class OrderStatus implements JsonSerializable {
    private long orderId;
    private int status;

    /**
     * A missing orderId or orderStatus becomes 0. The status comes from the key orderStatus, not
     * status.
     */
    @Override
    public void deserialize(JSONObject jsonObject) {
        this.orderId = jsonObject.optLong("orderId");
        this.status = jsonObject.optInt("orderStatus");
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("orderId", this.orderId);
            jsonObject.put("orderStatus", this.status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
