/*
 * Pharmacist profile model mapped to and from JSON: deserialize reads eleven keys with opt
 * defaults and serialize writes the same eleven keys back, so the two methods must change
 * together. getTxtPharType turns the stored type code into a display label. Some keys differ from
 * the field names, for example name comes from "fullname" and org from "clinic", and they differ
 * again from PharmacistCard, which uses "fullName" and "storeName".
 */
package com.welvidex.appclient.app;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 药师简单信息。
 *
 */
public class PharmacistAbstract implements JsonSerializable {

    private String account; //用户ID        或者药师account
    private String name; //名字
    private String jobTitle; //职务
    private String org; //机构
    private String phartype; //药师类型
    private String pictureUrl;  //图片地址
    private String avatar; //头像
    private String grade; //药师分级
    private String userprofile; //个人简介
    private int status ; //在线状态
    private int serviceTimes; //总服务次数

    public void deserialize(JSONObject jsonObject) {
        account = jsonObject.optString("account", "");
        name = jsonObject.optString("fullname", "");
        jobTitle = jsonObject.optString("title", "");
        phartype = jsonObject.optString("phartype", "");
        org = jsonObject.optString("clinic", "");
        grade = jsonObject.optString("grade","");
        userprofile = jsonObject.optString("userprofile","");
        pictureUrl = jsonObject.optString("picture", "");
        avatar = jsonObject.optString("avatar", "");
        // Without a default argument optInt gives 0 when the key is absent or not a number, so a
        // missing status or service count reads the same as a real zero.
        status = jsonObject.optInt("status");
        serviceTimes = jsonObject.optInt("serviceTimes");
    }

    /**
     * A JSONException stops the remaining puts and is only printed, leaving a partly written
     * object.
     */
    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("account", account);
            jsonObject.put("fullname", name);
            jsonObject.put("title", jobTitle);
            jsonObject.put("clinic", org);
            jsonObject.put("phartype", phartype);
            jsonObject.put("picture", pictureUrl);
            jsonObject.put("grade", grade);
            jsonObject.put("avatar", avatar);
            jsonObject.put("userprofile",userprofile);
            jsonObject.put("status",status);
            jsonObject.put("serviceTimes",serviceTimes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     *药师类型，中药师，西药师。
     */
    public String getTxtPharType(){
        String txtPharType="";
        // Three fixed codes map to labels, and any other code, an empty string included, yields an
        // empty string. phartype must be non-null here; deserialize sets an empty string for a
        // missing key.
        if (getPhartype().equals("C010070001")) {
            txtPharType = "中药师";
        } else if (getPhartype().equals("C010070002")) {
            txtPharType = "西药师";
        }else if(getPhartype().equals("C010070003")) {
            txtPharType ="全科医生";
        }
        return txtPharType;
    }

    /**
     * 药师头像。
     */
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * 药师帐号。
     */
    public String getAccount() {
        return account;
    }

    /**
     * 获取药师分级
     */
    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }


    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * 药师姓名。
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
     * 药师所属机构。
     */
    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    /**
     * 药师照片地址。
     */
    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }


    /**
     * 药师类型
     */
    public String getPhartype() {
        return phartype;
    }

    public void setPhartype(String phartype) {
        this.phartype = phartype;
    }

    /**
     * 药师个人简介
     */
    public String getUserprofile() {
        return userprofile;
    }

    public void setUserprofile(String userprofile) {
        this.userprofile = userprofile;
    }


    /**
     *  药师在线状态
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 药师总服务次数
     */
    public int getServiceTimes() {
        return serviceTimes;
    }

    public void setServiceTimes(int serviceTimes) {
        this.serviceTimes = serviceTimes;
    }
}
