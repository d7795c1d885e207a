/*
 * Holds the full record of one doctor consultation: the doctor's name, department, title and
 * avatar, a symptom tag and a symptom description, the session times, an audio URL and image URLs.
 * deserialize reads camel-case keys such as busiId, fullName and account, and serialize writes the
 * fields under the keys listed in it. getDoctorCard projects the doctor fields into a new
 * DoctorCard. getConsultTime computes the session duration from the two time strings.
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

public class ConsultRecordDetail2 implements JsonSerializable {
    private Long id;// 咨询id
    private String account;// 药师账号
    private String symptom;//症状 标签
    private String symptomDetail;//症状文字描述
    private String startTime;// 咨询开始时间
    private String endTime;// 咨询结束时间

    private String fullname;// 假名
    private String dpmtName;// 科室
    private String title;// 职称
    private String avatar;// 头像

    private String audioUrl;//语音url
    /**
     * Starts empty; deserialize appends to it rather than replacing it.
     */
    private List<String> pictureUrls = new ArrayList<>();

    private DoctorCard doctorCard;

    @Override
    public void deserialize(JSONObject jsonObject) {
        // A missing busiId gives 0.
        this.id = jsonObject.optLong("busiId");
        this.account = jsonObject.optString("account", "");
        // JSON key names and field names cross here: the key symptom fills symptomDetail, while
        // the tag key syptmFlag fills symptom. Keep this pairing in mind when renaming either one.
        this.symptomDetail = jsonObject.optString("symptom", "");
        this.symptom = jsonObject.optString("syptmFlag", "");
        this.fullname = jsonObject.optString("fullName", "");
        this.dpmtName = jsonObject.optString("dpmtName", "");
        this.title = jsonObject.optString("title", "");
        this.avatar = jsonObject.optString("avatar", "");
        this.startTime = jsonObject.optString("startTime", "");
        this.endTime = jsonObject.optString("endTime", "");
        this.audioUrl = jsonObject.optString("record", "");
        // An absent or non-array list leaves pictureUrls unchanged. Entries that are present are
        // appended, so repeated calls accumulate URLs.
        JSONArray images = jsonObject.optJSONArray("list");
        if (images != null) {
            for (int i = 0; i < images.length(); i++) {
                String url = images.optString(i);
                this.pictureUrls.add(url);
            }
        }

    }

    @Override
    public void serialize(JSONObject jsonObject) {
        // The catch only logs a JSONException, so keys put before the failure stay in the object.
        try {
            jsonObject.put("busiid", this.id);
            jsonObject.put("pharmacct", this.account);
            jsonObject.put("symptom", this.symptomDetail);
            jsonObject.put("syptmFlag", this.symptom);
            jsonObject.put("startTime", this.startTime);
            jsonObject.put("title", this.title);
            jsonObject.put("endTime", this.endTime);
            jsonObject.put("fullname", this.fullname);
            jsonObject.put("dpmtName", this.dpmtName);
            jsonObject.put("avatar", this.avatar);
            jsonObject.put("record", this.audioUrl);
            // JSONArray copies the current list, so later changes to pictureUrls do not reach this
            // object.
            jsonObject.put("list", new JSONArray(this.pictureUrls));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Only five fields are copied; the symptom, times and media stay in this record. Each call
     * returns a new card.
     */
    public DoctorCard getDoctorCard() {
        DoctorCard doctorCard = new DoctorCard();
        doctorCard.setAccount(this.account);
        doctorCard.setJobTitle(this.title);
        doctorCard.setName(this.fullname);
        doctorCard.setDpmt(this.dpmtName);
        doctorCard.setAvatarUrl(this.avatar);
        return doctorCard;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSymptomDetail() {
        return symptomDetail;
    }

    public void setSymptomDetail(String symptomDetail) {
        this.symptomDetail = symptomDetail;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDpmtName() {
        return dpmtName;
    }

    public void setDpmtName(String dpmtName) {
        this.dpmtName = dpmtName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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
     * Returns the live list, not a copy.
     */
    public List<String> getPictureUrls() {
        return pictureUrls;
    }

    public void setPictureUrls(List<String> pictureUrls) {
        this.pictureUrls = pictureUrls;
    }

    // duration in milliseconds
    public int getConsultTime() {
        // A local variable, so nothing persists between calls. It stays 0 when either string fails
        // to parse, such as an empty endTime from a missing key; times one hour apart give
        // 3600000.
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
}
