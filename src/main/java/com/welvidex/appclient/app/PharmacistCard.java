/*
 * Smaller pharmacist identity card mapped to and from JSON with seven keys, read with opt defaults
 * and written back under the same names. Unlike PharmacistAbstract it reads the name from
 * "fullName" and the organization from "storeName", keeps the type code in a field named type, and
 * has no grade, profile, status or service count. getTxtPharType maps the type code the same way
 * PharmacistAbstract does.
 */
package com.welvidex.appclient.app;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 药师的简单信息。
 * 主要包括药师的身份信息。
 *
 */
public class PharmacistCard implements JsonSerializable {

    private String account;
    private String name;        //姓名
    private String jobTitle;    //职务
    private String org;         //机构
    private String pictureUrl; //图片地址
    private String avatar;   //头像
    private String type;     //药师类型


    public void deserialize(JSONObject jsonObject) {
        account = jsonObject.optString("account", "");
        name = jsonObject.optString("fullName", "");
        jobTitle = jsonObject.optString("title", "");
        org = jsonObject.optString("storeName","");
        pictureUrl = jsonObject.optString("picture", "");
        avatar = jsonObject.optString("avatar", "");
        type = jsonObject.optString("phartype", "");
    }

    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("account", account);
            jsonObject.put("fullName", name);
            jsonObject.put("title", jobTitle);
            jsonObject.put("storeName", org);
            jsonObject.put("picture", pictureUrl);
            jsonObject.put("avatar", avatar);
            jsonObject.put("phartype",type);
        } catch (JSONException e) {
            // A JSONException stops the remaining puts and is only printed, leaving a partly
            // written object.
            e.printStackTrace();
        }
    }

    /**
     *药师类型，中药师，西药师。
     */
    public String getTxtPharType(){
        String txtPharType="";
        // The same three codes as in PharmacistAbstract map to labels, and any other value gives
        // an empty string; type must be non-null here, and deserialize sets an empty string for a
        // missing key.
        if (getType().equals("C010070001")) {
            txtPharType = "中药师";
        } else if (getType().equals("C010070002")) {
            txtPharType = "西药师";
        }else if(getType().equals("C010070003")) {
            txtPharType ="全科医生";
        }
        return txtPharType;
    }

    /**
     * 药师帐号。
     */
    public String getAccount() {
        return account;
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
     * 药师头像地址。
     */
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
