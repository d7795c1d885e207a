/*
 * Turns a JSON object into a business id, a start time and a list of RecommendDrug entries. Only
 * the reading direction works, because serialize throws UnsupportedOperationException. When a key
 * is missing, the id becomes 0 and the date becomes "".
 */
package com.welvidex.appclient.app;

import com.welvidex.appclient.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAbstract2 implements JsonSerializable {
    private long busiId;
    private String date;
    private List<RecommendDrug> recommendDrugs=new ArrayList<>();

    @Override
    public void deserialize(JSONObject jsonObject) {
        busiId=jsonObject.optLong("busiId",0);
        date=jsonObject.optString("startTime","");
        JSONArray jsonArray=jsonObject.optJSONArray("drugs");
        // The null check in the loop condition leaves the list empty when "drugs" is missing or is
        // not an array. An element that is not an object is logged and still added as a blank
        // RecommendDrug. Entries are appended to the existing list, so calling deserialize twice
        // doubles the drugs.
        for (int i=0;jsonArray!=null&&i<jsonArray.length();i++){
            RecommendDrug recommendDrug=new RecommendDrug();
            try {
                recommendDrug.deserialize(jsonArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            recommendDrugs.add(recommendDrug);
        }
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        throw new UnsupportedOperationException();
    }

    public long getBusiId() {
        return busiId;
    }

    public void setBusiId(long busiId) {
        this.busiId = busiId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<RecommendDrug> getRecommendDrugs() {
        return recommendDrugs;
    }

    public void setRecommendDrugs(List<RecommendDrug> recommendDrugs) {
        this.recommendDrugs = recommendDrugs;
    }
}
