/*
 * Models one entry of a consultation history: the pharmacist's name, title, type code and avatar,
 * plus the start and end times of the session. deserialize and serialize map the fields to the
 * keys busiid, fullname, title, phartype, startTime, endTime and avatar, with startTime held in
 * the date field. getConsultTime derives the session length from the two time strings, and
 * getTxtPharType turns the type code into a label. Both read the fields when called, so they
 * reflect setter calls made after deserialize.
 */
package com.welvidex.appclient.app;

import com.welvidex.appclient.JsonSerializable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史咨询
 */
public class ConsultRecordAbstract implements JsonSerializable {


    private Long id;
    private String pharmacistName;
    private String jobTitle;
    private String date;
    private String imageUrl;
    private String endTime;
    private String pharType;
    /**
     * Holds the last getConsultTime result; it is never read from or written to JSON and is
     * overwritten on every call.
     */
    private int consultTime;



    @Override
    public void deserialize(JSONObject jsonObject) {
        // A missing busiid gives 0, so id is not null after deserialize even though it is a boxed
        // Long.
        this.id = jsonObject.optLong("busiid");
        this.pharmacistName = jsonObject.optString("fullname", "");
        this.jobTitle = jsonObject.optString("title", "");
        this.pharType = jsonObject.optString("phartype", "");
        this.date = jsonObject.optString("startTime", "");
        this.imageUrl = jsonObject.optString("avatar", "");
        this.endTime = jsonObject.optString("endTime", "");
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("busiid", this.id);
            jsonObject.put("fullname", this.pharmacistName);
            jsonObject.put("title", this.jobTitle);
            jsonObject.put("phartype", this.pharType);
            jsonObject.put("startTime", this.date);
            jsonObject.put("endTime", this.endTime);
            jsonObject.put("avatar", this.imageUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // duration in milliseconds
    public int getConsultTime() {
        // Both times must match this pattern. For example, two values fifteen minutes and thirty
        // seconds apart on the same day give 930000 milliseconds.
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Reset first so that a failed parse returns 0 instead of the result of an earlier call.
        consultTime = 0;
        try {
            Date endDate = dfs.parse(this.getEndTime());
            Date startDate = dfs.parse(this.getDate());
            consultTime = (int) (endDate.getTime() - startDate.getTime());

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return consultTime;
    }

    /**
     * Only the three listed codes get a label; any other code, including the empty default, gives
     * an empty string.
     */
    public String getTxtPharType() {
        String txtPhartype = "";
        if (this.getPharType().equals("C010070001")) {
            txtPhartype = "中药师";
        } else if (this.getPharType().equals("C010070002")) {
            txtPhartype = "西药师";
        } else if (this.getPharType().equals("C010070003")) {
            txtPhartype = "全科医生";
        }
        return txtPhartype;
    }

    public String getPharType() {
        return pharType;
    }

    public void setPharType(String pharType) {
        this.pharType = pharType;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
