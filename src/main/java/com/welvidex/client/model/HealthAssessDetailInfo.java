/*
 * Maps one health assessment record, used both for a list row and for the detail view, onto
 * fifteen fields through the JsonSerializable pair. deserialize reads every key with a default: an
 * empty string for texts and 0 for id, age, grade and score. serialize writes all fifteen back
 * under the same names. The class has getters only, so a screen reads a record after one
 * deserialize call and nothing here alters it.
 */
package com.welvidex.client.model;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康评估报告（列表行和详情）：编号 id、报告信息、评估结果，等级 grade 0-3，分数 score 1-10。
 */
public class HealthAssessDetailInfo implements JsonSerializable {
    private long id;
    private String title;
    private String number;
    private String userName;
    private String gender;
    private String doctorName;
    private String assessUnit;
    private String detail;
    private String summary;
    private String time;
    private String resultTitle;
    private String detailTitle;
    private int age;
    private int grade;
    private int score;

    @Override
    public void deserialize(JSONObject json) {
        this.id = json.optLong("id");
        this.title = json.optString("title", "");
        this.number = json.optString("number", "");
        this.userName = json.optString("userName", "");
        this.gender = json.optString("gender", "");
        this.doctorName = json.optString("doctorName", "");
        this.assessUnit = json.optString("assessUnit", "");
        this.detail = json.optString("detail", "");
        this.summary = json.optString("summary", "");
        this.time = json.optString("time", "");
        this.resultTitle = json.optString("resultTitle", "");
        this.detailTitle = json.optString("detailTitle", "");
        this.age = json.optInt("age");
        // grade and score are stored as read, with no range check. optInt gives 0 when a key is
        // absent, so a missing score reads as 0, outside the 1-10 range noted above.
        this.grade = json.optInt("grade");
        this.score = json.optInt("score");
    }

    @Override
    public void serialize(JSONObject json) {
        // Before any deserialize the string fields are null, and org.json's put removes a key
        // whose value is null. Serializing a fresh instance therefore writes only id, age, grade
        // and score.
        try {
            json.put("id", this.id);
            json.put("title", this.title);
            json.put("number", this.number);
            json.put("userName", this.userName);
            json.put("gender", this.gender);
            json.put("doctorName", this.doctorName);
            json.put("assessUnit", this.assessUnit);
            json.put("detail", this.detail);
            json.put("summary", this.summary);
            json.put("time", this.time);
            json.put("resultTitle", this.resultTitle);
            json.put("detailTitle", this.detailTitle);
            json.put("age", this.age);
            json.put("grade", this.grade);
            json.put("score", this.score);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getNumber() {
        return number;
    }

    public String getUserName() {
        return userName;
    }

    public String getGender() {
        return gender;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getAssessUnit() {
        return assessUnit;
    }

    public String getDetail() {
        return detail;
    }

    public String getSummary() {
        return summary;
    }

    public String getTime() {
        return time;
    }

    public String getResultTitle() {
        return resultTitle;
    }

    public String getDetailTitle() {
        return detailTitle;
    }

    public int getAge() {
        return age;
    }

    public int getGrade() {
        return grade;
    }

    public int getScore() {
        return score;
    }
}
