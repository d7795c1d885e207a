/*
 * Holds one service plan, with its price, original price, length in days and remaining home-visit
 * count, and converts it to and from a JSONObject. OrderDetail uses it for its nested "plan"
 * object. serialize writes the same keys that deserialize reads.
 */
package com.welvidex.data.model;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私人医生的服务套餐：编号、名称、服务内容、价格、原价、天数、上门次数。
 */
public class OrderInfo implements JsonSerializable {
    private String id;
    private String name;
    private String serviceContent;
    private double price;
    private double originalPrice;
    private int days;
    private int remainDoorCount;

    @Override
    public void deserialize(JSONObject json) {
        this.id = json.optString("id", "");
        this.name = json.optString("name", "");
        this.serviceContent = json.optString("serviceContent", "");
        // The explicit 0 fallback matters here. Without it, org.json's optDouble returns NaN for a
        // missing key, and NaN would then show up in price text and comparisons.
        this.price = json.optDouble("price", 0);
        this.originalPrice = json.optDouble("originalPrice", 0);
        // optInt without a fallback yields 0, so a missing days or remainDoorCount reads as zero
        // days or no visits left.
        this.days = json.optInt("days");
        this.remainDoorCount = json.optInt("remainDoorCount");
    }

    @Override
    public void serialize(JSONObject json) {
        try {
            json.put("id", this.id);
            json.put("name", this.name);
            json.put("serviceContent", this.serviceContent);
            json.put("price", this.price);
            json.put("originalPrice", this.originalPrice);
            json.put("days", this.days);
            json.put("remainDoorCount", this.remainDoorCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getServiceContent() {
        return serviceContent;
    }

    public double getPrice() {
        return price;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public int getDays() {
        return days;
    }

    public int getRemainDoorCount() {
        return remainDoorCount;
    }
}
