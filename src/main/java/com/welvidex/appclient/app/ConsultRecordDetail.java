/*
 * Holds the full record of one pharmacist consultation: who answered, the symptom text, the start
 * and end times, an audio recording URL and a list of image URLs. deserialize fills every field
 * from the server keys, with record becoming audioUrl and list becoming pictureUrls, and serialize
 * writes them back. getPharmacistCard copies the pharmacist's fields into a new PharmacistCard.
 * getConsultTime derives the duration from the two time strings.
 */
package com.welvidex.appclient.app;

import com.welvidex.appclient.JsonSerializable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @goal:咨询详情实体
 */
public class ConsultRecordDetail implements JsonSerializable {
    private String account;// 药师账号
    private String symptom;//症状
    private String fullname;// 假名
    private String pharmname;// 机构名称
    private String title;// 职称
    private String phartype;// 药剂师类型
    private String avatar;// 头像
    private String picture;// 认证图片
    private String date;// 咨询开始时间
    private String endTime;// 咨询结束时间
    private Long id;// 咨询id
    /**
     * Not touched by deserialize or serialize; getConsultTime overwrites it on each call.
     */
    private int consultTime;//咨询时长
    private String audioUrl;//语音url
    /**
     * Starts empty so that deserialize can append without a null check; getPictureUrls returns
     * null only if a setter passed null.
     */
    private List<String> pictureUrls =  new ArrayList<>();

    /**
     * Rebuilt on each getPharmacistCard call, so it holds the last card returned.
     */
    private PharmacistCard pharmacistCard;

    @Override
    public void deserialize(JSONObject jsonObject) {
        // A missing busiid gives 0.
        this.id = jsonObject.optLong("busiid");
        this.account = jsonObject.optString("pharmacct", "");
        this.symptom = jsonObject.optString("symptom", "");
        this.fullname = jsonObject.optString("fullname", "");
        this.pharmname = jsonObject.optString("pharmname", "");
        this.title = jsonObject.optString("title", "");
        this.phartype = jsonObject.optString("phartype", "");
        this.avatar = jsonObject.optString("avatar", "");
        this.picture = jsonObject.optString("picture", "");
        this.date = jsonObject.optString("startTime", "");
        this.endTime = jsonObject.optString("endTime", "");
        this.audioUrl = jsonObject.optString("record", "");
        // optJSONArray returns null when list is absent or is not an array, and in that case
        // pictureUrls is left as it was.
        JSONArray images = jsonObject.optJSONArray("list");
        if (images != null) {
            // URLs are appended to the current list, so a second deserialize on the same object
            // keeps the first set and adds the second. Duplicate URLs in the input are kept as
            // well.
            for(int i=0;i<images.length();i++){
                String url = images.optString(i);
                this.pictureUrls.add(url);
            }
        }
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("busiid", this.id);
            jsonObject.put("pharmacct", this.account);
            jsonObject.put("symptom", this.symptom);
            jsonObject.put("startTime", this.date);
            jsonObject.put("title", this.title);
            jsonObject.put("endTime", this.endTime);
            jsonObject.put("fullname", this.fullname);
            jsonObject.put("pharmname", this.pharmname);
            jsonObject.put("phartype", this.phartype);
            jsonObject.put("picture", this.picture);
            jsonObject.put("avatar", this.avatar);
            jsonObject.put("record", this.audioUrl);
            // The list is wrapped in a JSONArray, and the key names mirror deserialize so the object
            // can be rebuilt.
            jsonObject.put("list", new JSONArray(this.pictureUrls));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * A new card is built on every call. Edits to a returned card do not change this record, and
     * later setter calls here show up only in the next card.
     */
    public PharmacistCard getPharmacistCard() {
        pharmacistCard = new PharmacistCard();
        pharmacistCard.setAccount(this.account);
        pharmacistCard.setJobTitle(this.title);
        pharmacistCard.setName(this.fullname);
        pharmacistCard.setOrg(this.pharmname);
        pharmacistCard.setAvatar(this.avatar);
        pharmacistCard.setType(this.phartype);
        return pharmacistCard;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getPharmname() {
        return pharmname;
    }

    public void setPharmname(String pharmname) {
        this.pharmname = pharmname;
    }

    public String getPhartype() {
        return phartype;
    }

    public void setPhartype(String phartype) {
        this.phartype = phartype;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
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

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    // duration in milliseconds
    public int getConsultTime() {
        // If both times parse, the result is end minus start in milliseconds; for example, times
        // two minutes apart give 120000. Otherwise the result is 0.
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Reset before parsing so that a failure cannot return an earlier result.
        consultTime = 0;
        try {
            Date endDate = dfs.parse(this.getEndTime());
            Date startDate = dfs.parse( this.getDate());
            consultTime = (int) (endDate.getTime() - startDate.getTime());

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return consultTime;
    }

    public String getSymptom() {
        return symptom;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    /**
     * Returns the live list, not a copy, so callers that modify it change what serialize writes.
     */
    public List<String> getPictureUrls() {
        return pictureUrls;
    }

    public void setPictureUrls(List<String> pictureUrls) {
        this.pictureUrls = pictureUrls;
    }


}
