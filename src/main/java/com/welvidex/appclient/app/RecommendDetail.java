/*
 * Holds one recommendation record: pharmacist, consultation and store details, plus a list of
 * RecommendDrug entries. deserialize reads the server's field names into these properties.
 * getTxtPharType turns the stored pharmacist type code into a bracketed label. serialize writes a
 * set of keys and then throws UnsupportedOperationException, so only the reading path can
 * complete.
 */
package com.welvidex.appclient.app;

import com.welvidex.appclient.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendDetail implements JsonSerializable {

    private Long id;                //处方id
    private String pharmacistName;  //药剂师名称
    private String jobTitle;        //药剂师职称
    private String date;            //查询日期
    private String symptom;         //查询症状
    private Long consultRecordId;   //问诊ID
    private String consultAddress;  //问诊地址
    private String drugStoreName;   //药房名称
    private List<RecommendDrug> drugs = new ArrayList<RecommendDrug>();
    private String pharType;        //药剂师类型
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * optLong and optInt are called without a fallback, so a missing "rcmdId", "busiid" or "type"
     * gives 0 rather than null. The id fields are boxed Longs holding 0L in that case. The string
     * reads use the field's current value as the fallback, so an absent key keeps what a setter
     * stored earlier, or null on a fresh object.
     */
    @Override
    public void deserialize(JSONObject jsonObject) {

        id = jsonObject.optLong("rcmdId");
        consultRecordId = jsonObject.optLong("busiid");
        pharmacistName = jsonObject.optString("pharName", pharmacistName);
        jobTitle = jsonObject.optString("title", jobTitle);
        pharType = jsonObject.optString("phartype", pharType);
        date = jsonObject.optString("consTime", date);
        symptom = jsonObject.optString("symptom", symptom);
        consultAddress = jsonObject.optString("custAddr", consultAddress);
        drugStoreName = jsonObject.optString("storeName", drugStoreName);
        type = jsonObject.optInt("type");

        // A missing drugs array leaves the list as it was. An entry that is not an object is
        // logged and added as an empty RecommendDrug. Entries are appended, so repeated calls
        // accumulate drugs.
        JSONArray jsonArray = jsonObject.optJSONArray("drugs");
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            RecommendDrug recommendDrug = new RecommendDrug();
            try {
                recommendDrug.deserialize(jsonArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            drugs.add(recommendDrug);
        }
    }

    /**
     * Puts "rcmdId", "busiId", the pharmacist, time, symptom, address and store values, the drug
     * list and "type" into the given object. A JSONException is only printed. The method then
     * throws UnsupportedOperationException every time, so callers get that exception after the
     * object has already been filled.
     */
    @Override
    public void serialize(JSONObject jsonObject) {

        try {
            jsonObject.put("rcmdId", id);
            jsonObject.put("busiId", consultRecordId);
            jsonObject.put("pharName", pharmacistName);
            jsonObject.put("title", jobTitle);
            jsonObject.put("consTime", date);
            jsonObject.put("symptom", symptom);
            jsonObject.put("custAddr", consultAddress);
            jsonObject.put("storeName", drugStoreName);
            jsonObject.put("drugs", drugs);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        throw new UnsupportedOperationException();
    }

    /**
     * 药剂师类型代码转换为显示文字
     */
    public String getTxtPharType (){
        // Compares the constant with equals, so a null pharType gives "" instead of a
        // NullPointerException. Only the three listed codes produce a label; any other value
        // returns the empty string.
        String pharTypeText = "";
        if("C010070001".equals(getPharType())) {
            pharTypeText = "【中药师】";
        } else if ("C010070002".equals(getPharType())) {
            pharTypeText = "【西药师】";
        } else if ("C010070003".equals(getPharType())) {
            pharTypeText = "【全科医生】";
        }
        return pharTypeText;
    }


    public String getPharType() {
        return pharType;
    }

    public void setPharType(String pharType) {
        this.pharType = pharType;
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
    public Long getConsultRecordId() {
        return consultRecordId;
    }
    public void setConsultRecordId(Long consultRecordId) {
        this.consultRecordId = consultRecordId;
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
