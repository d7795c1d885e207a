/*
 * Holds one consult's data as plain fields and converts it to and from JSON under keys equal to
 * the field names. Reading fills every field, turning missing strings into empty ones and missing
 * numbers into 0; writing puts every field back. name, title and profession are only ever set by
 * deserialize, and only name, title, profession and account have getters.
 */
package com.welvidex.model.consult;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次文字咨询：医生（账号、姓名、头像、医院、科室、职称）、问诊人（账号、姓名、性别、年龄）、病情和位置。
 */
public class ConsultInfo implements JsonSerializable {
    private String account;
    private String docName;
    private String docHead;
    private String hospitalName;
    private String dmpt;
    private String jobTitle;
    private String consultTitle;
    private String userAccount;
    private String userName;
    private String disease;
    private String description;
    private String address;
    private String name;
    private String title;
    private String profession;
    private long hospitalId;
    private long userId;
    private int gender;
    private int age;
    private double latitude;
    private double longitude;

    @Override
    public void deserialize(JSONObject json) {
        // The empty-string fallback means that after deserialize no string field is null, even
        // when its key is missing.
        this.account = json.optString("account", "");
        this.docName = json.optString("docName", "");
        this.docHead = json.optString("docHead", "");
        this.hospitalName = json.optString("hospitalName", "");
        this.dmpt = json.optString("dmpt", "");
        this.jobTitle = json.optString("jobTitle", "");
        this.consultTitle = json.optString("consultTitle", "");
        this.userAccount = json.optString("userAccount", "");
        this.userName = json.optString("userName", "");
        this.disease = json.optString("disease", "");
        this.description = json.optString("description", "");
        this.address = json.optString("address", "");
        this.name = json.optString("name", "");
        this.title = json.optString("title", "");
        this.profession = json.optString("profession", "");
        // optLong and optInt give 0 for a missing key or one that is not a number, so 0 cannot be
        // told from absent; a numeric string such as "12" is coerced to 12.
        this.hospitalId = json.optLong("hospitalId");
        this.userId = json.optLong("userId");
        this.gender = json.optInt("gender");
        this.age = json.optInt("age");
        // Missing coordinates read as 0, the same as a real point at latitude 0, longitude 0.
        this.latitude = json.optDouble("latitude", 0);
        this.longitude = json.optDouble("longitude", 0);
    }

    @Override
    public void serialize(JSONObject json) {
        // org.json's put with a null value removes the key, so a string field never set, on an
        // object not filled by deserialize, leaves its key out.
        try {
            json.put("account", this.account);
            json.put("docName", this.docName);
            json.put("docHead", this.docHead);
            json.put("hospitalName", this.hospitalName);
            json.put("dmpt", this.dmpt);
            json.put("jobTitle", this.jobTitle);
            json.put("consultTitle", this.consultTitle);
            json.put("userAccount", this.userAccount);
            json.put("userName", this.userName);
            json.put("disease", this.disease);
            json.put("description", this.description);
            json.put("address", this.address);
            json.put("name", this.name);
            json.put("title", this.title);
            json.put("profession", this.profession);
            json.put("hospitalId", this.hospitalId);
            json.put("userId", this.userId);
            json.put("gender", this.gender);
            json.put("age", this.age);
            // put throws JSONException for a NaN or infinite double; a NaN latitude would stop
            // here, leaving longitude unwritten, and the exception is only printed.
            json.put("latitude", this.latitude);
            json.put("longitude", this.longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getProfession() {
        return profession;
    }

    public String getAccount() {
        return account;
    }

    /**
     * account is the only field with both a getter and a setter.
     */
    public void setAccount(String account) {
        this.account = account;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public void setDocHead(String docHead) {
        this.docHead = docHead;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public void setDmpt(String dmpt) {
        this.dmpt = dmpt;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setConsultTitle(String consultTitle) {
        this.consultTitle = consultTitle;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setDisease(String disease) {
        this.disease = disease;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * userId and hospitalId are longs, written back with put(String, long), so no precision is
     * lost to a double.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setHospitalId(long hospitalId) {
        this.hospitalId = hospitalId;
    }

    /**
     * Stored as given with no range check; the same goes for age.
     */
    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
