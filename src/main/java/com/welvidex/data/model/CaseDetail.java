/*
 * Models one medical visit record plus the doctor's reply, with a nested list of PicInfo images.
 * deserialize copies the twelve scalar keys with empty-string or 0 defaults, then rebuilds picList
 * from the picList array by letting each PicInfo deserialize its own object. serialize reverses
 * this: it writes the scalars, then an array of per-picture objects. Each deserialize call
 * allocates a fresh list, so deserializing again replaces earlier pictures rather than appending
 * to them.
 */
package com.welvidex.data.model;

import com.welvidex.appclient.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次就医记录：就医信息、病情自述、诊断、图片，以及医生的回复建议。
 */
public class CaseDetail implements JsonSerializable {
    private long id;
    private String visitTime;
    private String hospital;
    private String department;
    private String doctorName;
    private String prosecution;
    private String diagnosis;
    private String advice;
    private String adviceDoctorName;
    private String adviceHospital;
    private String adviceDepartment;
    private String replyTime;
    private List<PicInfo> picList;

    @Override
    public void deserialize(JSONObject json) {
        this.id = json.optLong("id");
        this.visitTime = json.optString("visitTime", "");
        this.hospital = json.optString("hospital", "");
        this.department = json.optString("department", "");
        this.doctorName = json.optString("doctorName", "");
        this.prosecution = json.optString("prosecution", "");
        this.diagnosis = json.optString("diagnosis", "");
        this.advice = json.optString("advice", "");
        this.adviceDoctorName = json.optString("adviceDoctorName", "");
        this.adviceHospital = json.optString("adviceHospital", "");
        this.adviceDepartment = json.optString("adviceDepartment", "");
        this.replyTime = json.optString("replyTime", "");
        // The list is created before the array is read, so after deserialize picList is never
        // null. When the key is missing or not an array, the list is simply empty.
        this.picList = new ArrayList<PicInfo>();
        JSONArray picListArray = json.optJSONArray("picList");
        // The null test sits in the loop condition, so a missing array skips the loop.
        // optJSONObject returns null for an entry that is not an object, and that null goes
        // straight to PicInfo.deserialize.
        for (int i = 0; picListArray != null && i < picListArray.length(); i++) {
            PicInfo item = new PicInfo();
            item.deserialize(picListArray.optJSONObject(i));
            this.picList.add(item);
        }
    }

    @Override
    public void serialize(JSONObject json) {
        try {
            json.put("id", this.id);
            json.put("visitTime", this.visitTime);
            json.put("hospital", this.hospital);
            json.put("department", this.department);
            json.put("doctorName", this.doctorName);
            json.put("prosecution", this.prosecution);
            json.put("diagnosis", this.diagnosis);
            json.put("advice", this.advice);
            json.put("adviceDoctorName", this.adviceDoctorName);
            json.put("adviceHospital", this.adviceHospital);
            json.put("adviceDepartment", this.adviceDepartment);
            json.put("replyTime", this.replyTime);
            JSONArray picListArray = new JSONArray();
            // picList is null only on an instance that was never deserialized; the null test in
            // the condition then produces an empty array instead of failing.
            for (int i = 0; picList != null && i < picList.size(); i++) {
                JSONObject item = new JSONObject();
                picList.get(i).serialize(item);
                picListArray.put(item);
            }
            // picList is always written, as [] when there are no pictures, so the key is present
            // in every serialized record. A null string field, by contrast, is dropped by put.
            json.put("picList", picListArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getId() {
        return id;
    }

    public String getVisitTime() {
        return visitTime;
    }

    public String getHospital() {
        return hospital;
    }

    public String getDepartment() {
        return department;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getProsecution() {
        return prosecution;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public String getAdvice() {
        return advice;
    }

    public String getAdviceDoctorName() {
        return adviceDoctorName;
    }

    public String getAdviceHospital() {
        return adviceHospital;
    }

    public String getAdviceDepartment() {
        return adviceDepartment;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public List<PicInfo> getPicList() {
        return picList;
    }
}
