/*
 * Read-only view of one user comment on a doctor, filled only from JSON; it has getters but no
 * setters.
 */
package com.welvidex.appclient.app;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户对医生的一条评论。id也是分页查询的游标（下一页从最后一条的id之后取）。
 */
public class DoctorComment implements JsonSerializable {
    /**
     * Read from the key cmtId; it is 0 when the key is absent.
     */
    private long id;
    private String userName;
    private String date;
    /**
     * Read with optInt, so a missing grade is 0. The code places no range on the value.
     */
    private int grade;
    private String symptom;
    private String content;

    /**
     * Each text field falls back to an empty string, which for userName is also how an anonymous
     * commenter appears.
     */
    @Override
    public void deserialize(JSONObject jsonObject) {
        this.id = jsonObject.optLong("cmtId");
        this.userName = jsonObject.optString("userName", "");
        this.date = jsonObject.optString("date", "");
        this.grade = jsonObject.optInt("grade");
        this.symptom = jsonObject.optString("symptom", "");
        this.content = jsonObject.optString("content", "");
    }

    /**
     * Mirrors deserialize key for key, including writing id back as cmtId.
     */
    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("cmtId", this.id);
            jsonObject.put("userName", this.userName);
            jsonObject.put("date", this.date);
            jsonObject.put("grade", this.grade);
            jsonObject.put("symptom", this.symptom);
            jsonObject.put("content", this.content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getId() {
        return id;
    }

    /**
     * 评论用户，空字符串表示匿名
     */
    public String getUserName() {
        return userName;
    }

    /**
     * 评论时间
     */
    public String getDate() {
        return date;
    }

    /**
     * 评分
     */
    public int getGrade() {
        return grade;
    }

    /**
     * 咨询时的症状
     */
    public String getSymptom() {
        return symptom;
    }

    /**
     * 评论内容
     */
    public String getContent() {
        return content;
    }
}
