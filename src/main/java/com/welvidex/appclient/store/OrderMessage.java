/*
 * New-order notice for a store, decoded from pushed JSON into an order id, a creation time and an
 * amount; it has no getters.
 */
package com.welvidex.appclient.store;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉取服务推送给药店的新订单消息，键同DrugOrderAbstract。
 */
public class OrderMessage implements JsonSerializable {
    private long orderId;
    private String date;
    private double amount;

    /**
     * The keys generateTime and orderAmount fill date and amount. A missing amount becomes 0, and
     * the time text is kept unparsed.
     */
    @Override
    public void deserialize(JSONObject jsonObject) {
        this.orderId = jsonObject.optLong("orderId");
        this.date = jsonObject.optString("generateTime", "");
        this.amount = jsonObject.optDouble("orderAmount", 0);
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("orderId", this.orderId);
            jsonObject.put("generateTime", this.date);
            jsonObject.put("orderAmount", this.amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
