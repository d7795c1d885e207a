/*
 * Reads a consultation record from JSON: consultation id, pharmacist name, title and department,
 * start time, symptom flag and text, address, store, type and a drug list. Every string field
 * falls back to "" when its key is absent. serialize throws UnsupportedOperationException, so the
 * class only supports reading.
 */
package com.welvidex.appclient.app;

import com.welvidex.appclient.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendDetail2 implements JsonSerializable {

    private Long id; //问诊ID
    private String pharmacistName;  //药剂师名称
    private String jobTitle;    //药剂师职称
    private String dmpt;    //药剂师部门
    private String date;
    private String symptom;
    private String symptomDetail;
    private String consultAddress;
    private String drugStoreName;
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Starts as an empty list so deserialize can append to it directly. Each call to deserialize
     * adds more entries; the list is never cleared first.
     */
    private List<RecommendDrug> drugs=new ArrayList<>();

    @Override
    public void deserialize(JSONObject jsonObject) {
        // optLong and optInt have no fallback here, so a missing "busiId" stores 0L in id and a
        // missing "type" stores 0.
        id=jsonObject.optLong("busiId");
        pharmacistName=jsonObject.optString("fullName","");
        jobTitle=jsonObject.optString("title","");
        dmpt=jsonObject.optString("dpmtName","");
        date=jsonObject.optString("startTime","");
        // The short symptom value comes from "syptmFlag" and the longer text from "symptom". The
        // longer text is kept in symptomDetail, which has no accessor.
        symptom=jsonObject.optString("syptmFlag","");
        symptomDetail=jsonObject.optString("symptom","");
        consultAddress=jsonObject.optString("custAddr","");
        drugStoreName=jsonObject.optString("storeName","");
        type = jsonObject.optInt("type");

        // If "drugs" is absent the loop does not run. An element that cannot be read as an object
        // is printed and added as a blank RecommendDrug.
        JSONArray jsonArray = jsonObject.optJSONArray("drugs");
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            RecommendDrug recommendDrug=new RecommendDrug();
            try {
                recommendDrug.deserialize(jsonArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            drugs.add(recommendDrug);
        }
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        throw new UnsupportedOperationException();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPharmacistName() {
        return pharmacistName;
    }

    public void setPharmacistName(String pharmacistName) {
        this.pharmacistName = pharmacistName;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getDmpt() {
        return dmpt;
    }

    public void setDmpt(String dmpt) {
        this.dmpt = dmpt;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSymptom() {
        return symptom;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    public String getConsultAddress() {
        return consultAddress;
    }

    public void setConsultAddress(String consultAddress) {
        this.consultAddress = consultAddress;
    }

    public String getDrugStoreName() {
        return drugStoreName;
    }

    public void setDrugStoreName(String drugStoreName) {
        this.drugStoreName = drugStoreName;
    }

    public List<RecommendDrug> getDrugs() {
        return drugs;
    }

    public void setDrugs(List<RecommendDrug> drugs) {
        this.drugs = drugs;
    }
}
