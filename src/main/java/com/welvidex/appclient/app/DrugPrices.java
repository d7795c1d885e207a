/*
 * Holds one drug's id and price read from the "drugId" and "price" JSON keys, each defaulting to 0
 * when absent; serialize always throws UnsupportedOperationException, so values come only from
 * JSON or the setters.
 */
package com.welvidex.appclient.app;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONObject;

public class DrugPrices implements JsonSerializable {
    private long drugId;

    private double price;

    public long getDrugId() {
        return drugId;
    }

    public void setDrugId(long drugId) {
        this.drugId = drugId;
    }


    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void deserialize(JSONObject jsonObject) {
        drugId = jsonObject.optLong("drugId", 0L);
        price = jsonObject.optDouble("price", 0);
    }

    public void serialize(JSONObject jsonObject) {
        throw new UnsupportedOperationException();
    }
}
