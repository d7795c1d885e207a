/*
 * User profile plus health record, filled from a JSON object and written back under the same keys,
 * so an edited profile can be sent as JSON. Ten fields have setters; phoneNumber, account,
 * headUrl, flegId and userId are set only by deserialize. Besides plain getters, the class derives
 * several values: sex as a boolean and an M/W code, age from the birthday text, and display text
 * for the blood type and marriage codes.
 */
package com.welvidex.appclient.app;

import com.welvidex.appclient.JsonSerializable;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息。sex为true表示男，JSON中以1（男）和0（女）传送。
 * 健康档案部分：birthday为"yyyy-MM-dd"，身高cm，体重kg，
 * bloodType 1 A型、2 B型、3 AB型、4 O型、5 RH阴性、6 RH阳性、99 不详，marriage 1 未婚、2 已婚。
 */
public class UserInfo implements JsonSerializable {
    private String name;
    private String nickname;
    private String phoneNumber;
    private boolean sex;
    private String account;
    private String headUrl;
    private String birthday;
    /**
     * Height, weight, bloodType and marriage are 0 when their keys are missing; the values are
     * stored as received.
     */
    private int height;
    private int weight;
    private int bloodType;
    private int marriage;
    private String identityCard;
    private String address;
    private String flegId;
    private long userId;

    /**
     * Every string field falls back to an empty string, which getAge then turns into -1.
     */
    @Override
    public void deserialize(JSONObject jsonObject) {
        this.name = jsonObject.optString("name", "");
        this.nickname = jsonObject.optString("nickname", "");
        this.phoneNumber = jsonObject.optString("phoneNum", "");
        // A missing sex key defaults to 1, so an absent value reads as male. Any number other than
        // 1, not only 0, reads as female.
        this.sex = jsonObject.optInt("sex", 1) == 1;
        this.account = jsonObject.optString("account", "");
        this.headUrl = jsonObject.optString("headUrl", "");
        this.birthday = jsonObject.optString("birthday", "");
        this.height = jsonObject.optInt("height");
        this.weight = jsonObject.optInt("weight");
        this.bloodType = jsonObject.optInt("bloodType");
        this.marriage = jsonObject.optInt("marriage");
        this.identityCard = jsonObject.optString("identityCard", "");
        this.address = jsonObject.optString("address", "");
        this.flegId = jsonObject.optString("flegId", "");
        this.userId = jsonObject.optLong("userId");
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("name", this.name);
            jsonObject.put("nickname", this.nickname);
            jsonObject.put("phoneNum", this.phoneNumber);
            // Writes sex back as 1 or 0, so any incoming value other than 1 goes out as 0.
            jsonObject.put("sex", this.sex ? 1 : 0);
            jsonObject.put("account", this.account);
            jsonObject.put("headUrl", this.headUrl);
            jsonObject.put("birthday", this.birthday);
            jsonObject.put("height", this.height);
            jsonObject.put("weight", this.weight);
            jsonObject.put("bloodType", this.bloodType);
            jsonObject.put("marriage", this.marriage);
            jsonObject.put("identityCard", this.identityCard);
            jsonObject.put("address", this.address);
            jsonObject.put("flegId", this.flegId);
            jsonObject.put("userId", this.userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 姓名
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 昵称
     */
    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * 手机号码
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * 性别，true为男
     */
    public boolean getSex() {
        return sex;
    }

    public void setSex(boolean sex) {
        this.sex = sex;
    }

    /**
     * 性别代码，"M"男，"W"女
     */
    public String getGender() {
        // Derived from the boolean, so it returns only M or W and has no unknown case.
        return sex ? "M" : "W";
    }

    /**
     * 用户ID
     */
    public long getUserId() {
        return userId;
    }

    /**
     * 账号
     */
    public String getAccount() {
        return account;
    }

    /**
     * 头像地址
     */
    public String getHeadUrl() {
        return headUrl;
    }

    /**
     * 出生日期，"yyyy-MM-dd"
     */
    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * 按出生日期算出的周岁，没有出生日期时为-1
     */
    public int getAge() {
        // Keeps the part before the first space, so a value with a time suffix still parses, then
        // splits year, month and day on hyphens. The age is the year difference, reduced by one if
        // this year's birthday has not yet come; Calendar.MONTH counts from 0, hence the +1.
        // Example: born in month 5 on day 20 and checked on month 5, day 10, thirty years later
        // gives 30, then 29. Null, empty or non-numeric text, or fewer than three parts, throws an
        // exception that is caught and gives -1.
        try {
            String[] parts = birthday.split(" ")[0].split("-");
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - Integer.parseInt(parts[0]);
            int month = now.get(Calendar.MONTH) + 1;
            int birthMonth = Integer.parseInt(parts[1]);
            if (month < birthMonth || (month == birthMonth
                    && now.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(parts[2]))) {
                age--;
            }
            return age;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 身高，厘米
     */
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * 体重，公斤
     */
    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getBloodType() {
        return bloodType;
    }

    public void setBloodType(int bloodType) {
        this.bloodType = bloodType;
    }

    public String getBloodTypeText() {
        // Maps the codes from the class comment to text. Any other value, including 0 from a
        // missing key, shows 未设置, while 99 shows 不详.
        switch (bloodType) {
        case 1:
            return "A型";
        case 2:
            return "B型";
        case 3:
            return "AB型";
        case 4:
            return "O型";
        case 5:
            return "RH阴性";
        case 6:
            return "RH阳性";
        case 99:
            return "不详";
        default:
            return "未设置";
        }
    }

    public int getMarriage() {
        return marriage;
    }

    public void setMarriage(int marriage) {
        this.marriage = marriage;
    }

    public String getMarriageText() {
        // Only 1 and 2 have text; 0 and every other code show 未设置.
        switch (marriage) {
        case 1:
            return "未婚";
        case 2:
            return "已婚";
        default:
            return "未设置";
        }
    }

    /**
     * 身份证号码
     */
    public String getIdentityCard() {
        return identityCard;
    }

    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
    }

    /**
     * 住址
     */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * 名片编号：二维码名片里的编号，别人凭它添加关心的人
     */
    public String getFlegId() {
        return flegId;
    }
}
