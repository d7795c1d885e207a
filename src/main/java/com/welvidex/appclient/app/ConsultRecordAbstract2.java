/*
 * Read-only form of a consultation history entry that carries a department name instead of a
 * pharmacist type. It is filled only by deserialize, from camel-case keys such as busiId and
 * fullName. serialize throws UnsupportedOperationException, so instances cannot be written to JSON
 * through this type. getConsultTime computes the session length from the stored start and end
 * strings each time it is called.
 */
package com.welvidex.appclient.app;

import com.welvidex.appclient.JsonSerializable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ConsultRecordAbstract2 implements JsonSerializable {
    /**
     * Fields are package-private, so classes in the same package can read and write them without
     * going through the setters.
     */
    long id;
    String pharmacistName;
    String dpmt;
    String jobTitle;
    String startTime;
    String endTime;
    String avatarUrl;

    @Override
    public void deserialize(JSONObject jsonObject) {
        // A missing busiId yields 0; the string fields fall back to empty strings.
        this.id = jsonObject.optLong("busiId", 0);
        this.pharmacistName = jsonObject.optString("fullName", "");
        this.dpmt = jsonObject.optString("dpmtName", "");
        this.jobTitle = jsonObject.optString("title", "");
        this.startTime = jsonObject.optString("startTime", "");
        this.endTime = jsonObject.optString("endTime", "");
        this.avatarUrl = jsonObject.optString("avatar", "");
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        throw new UnsupportedOperationException();
    }

    // duration in milliseconds
    public int getConsultTime() {
        // A local variable rather than a field, so nothing is kept between calls. It stays 0 when
        // either time fails to parse; a start of 09:00:00 and an end of 09:01:00 on the same day
        // give 60000.
        int consultTime = 0;
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date endDate = dfs.parse(this.getEndTime());
            Date startDate = dfs.parse(this.getStartTime());
            consultTime = (int) (endDate.getTime() - startDate.getTime());

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return consultTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPharmacistName() {
        return pharmacistName;
    }

    public void setPharmacistName(String pharmacistName) {
        this.pharmacistName = pharmacistName;
    }

    public String getDpmt() {
        return dpmt;
    }

    public void setDpmt(String dpmt) {
        this.dpmt = dpmt;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

}
