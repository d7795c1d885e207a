/*
 * Adds a unit price to RecommendDrug, filled either from JSON or from a "|"-separated string.
 */
package com.welvidex.appclient.app;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户在手机上看的待购药品。
 *
 */
public class DrugToBuy extends RecommendDrug {
    private double unitPrice;

    /**
     * The field order is id, name, specification, company, count and unit price, then an optional
     * picture URL; for example "12|A|B|C|3|4.5" sets id 12, count 3 and price 4.5 and leaves the
     * picture unchanged.
     */
    public void deserialize(String str){
        if(str == null || str.length() == 0){
            return;
        }
        String[] strs = str.split("\\|");
        // Fewer than six parts changes nothing; split drops trailing empty parts, so "1|a|b|c|2|"
        // counts as five and is ignored.
        if(strs == null || strs.length < 6){
            return;
        }
        id = parseLong(strs[0]);
        cnName = strs[1];
        specification = strs[2];
        companyName = strs[3];
        count = parseInt(strs[4]);
        // The price passes through float, so it keeps only float precision once widened to double.
        unitPrice = parseFloat(strs[5]);
        if(strs.length > 6) {
            pictureUrl = strs[6];
        }
    }

    /**
     * Returns 0 instead of throwing when the text is not an integer; the float and long helpers
     * below do the same.
     */
    int parseInt(String str){
        int id = 0;
        try{
            id = Integer.parseInt(str);
        }catch (Exception e){
        }
        return id;
    }

    float parseFloat(String str){
        float id = 0;
        try{
            id = Float.parseFloat(str);
        }catch (Exception e){
        }
        return id;
    }

    long parseLong(String str){
        long id = 0;
        try{
            id = Long.parseLong(str);
        }catch (Exception e){
        }
        return id;
    }

    @Override
    public void deserialize(JSONObject jsonObject) {
        super.deserialize(jsonObject);
        unitPrice = jsonObject.optDouble("price", 0);
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            super.serialize(jsonObject);
            jsonObject.put("price", unitPrice);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 药品单价。
     */
    public double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }
}
