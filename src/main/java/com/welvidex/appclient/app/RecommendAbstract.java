/*
 * Summary of one consultation record: record id, pharmacist name, account and title, time, symptom
 * text and a list of recommended drugs read from JSON. deserialize fills the scalar fields from
 * keys such as "busiid", "pharName" and "consTime", then builds a RecommendDrug for each element
 * of the "drugs" array. The drug list is created with the object and can be swapped through
 * setDrugs.
 */
package com.welvidex.appclient.app;

import com.welvidex.appclient.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图药的简要信息。
 *
 */
public class RecommendAbstract implements JsonSerializable {
    /**
     * A Long that stays null until deserialize or setConsId runs; deserialize stores 0 when
     * "busiid" is absent.
     */
    private Long consId;
    private String pharmacistName;
    private String jobTitle;
    private String date;
    private String pharmacistAccount;
    private String symptom;
    private List<RecommendDrug> drugs = new ArrayList<>();

    public void deserialize(JSONObject jsonObject) {
        consId = jsonObject.optLong("busiid", 0L);
        pharmacistName = jsonObject.optString("pharName", "");
        pharmacistAccount = jsonObject.optString("pharAcct", "");
        jobTitle = jsonObject.optString("title", "");
        date = jsonObject.optString("consTime", "");
        symptom = jsonObject.optString("symptom", "");
        // The list is not cleared first, so calling deserialize twice on one object appends the
        // second record's drugs after the first record's.
        JSONArray jsonArray = jsonObject.optJSONArray("drugs");
        if(jsonArray == null){
            // Without a "drugs" array the method returns with the list unchanged.
            return;
        }
        for(int i = 0 ; i < jsonArray.length() ; i++){
            RecommendDrug recommendDrugs = new RecommendDrug();
            // If an element is not a JSON object, getJSONObject throws and the error is printed,
            // but an unfilled RecommendDrug is still added, so list positions keep matching array
            // indexes.
            try {
                recommendDrugs.deserialize(jsonArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            drugs.add(recommendDrugs);
        }
    }

    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("busiid", consId);
            jsonObject.put("pharName", pharmacistName);
            jsonObject.put("pharAcct", pharmacistAccount);
            jsonObject.put("title", jobTitle);
            jsonObject.put("consTime", date);
            jsonObject.put("symptom", symptom);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        throw new UnsupportedOperationException();
    }

    /**
     * 图药记录编号。
     */
    public Long getConsId() {
        return consId;
    }

    public void setConsId(Long consId) {
        this.consId = consId;
    }

    /**
     * 药师姓名。
     */
    public String getPharmacistName() {
        return pharmacistName;
    }

    public void setPharmacistName(String pharmacistName) {
        this.pharmacistName = pharmacistName;
    }

    /**
     * 药师职务。
     */
    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    /**
     * 图药日期。
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * 药师账号。
     */
    public String getPharmacistAccount() {
        return pharmacistAccount;
    }

    public void setPharmacistAccount(String pharmacistAccount) {
        this.pharmacistAccount = pharmacistAccount;
    }

    /**
     * 症状描述。
     */
    public String getSymptom() {
        return symptom;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    /**
     * 所推荐药品清单。
     */
    public List<RecommendDrug> getDrugs() {
        // Returns the live list, so changes made by callers are seen by this object.
        return drugs;
    }

    public void setDrugs(List<RecommendDrug> drugs) {
        this.drugs = drugs;
    }
}
