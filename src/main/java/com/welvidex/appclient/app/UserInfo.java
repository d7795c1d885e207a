package com.welvidex.appclient.app;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息。sex为true表示男，JSON中以1（男）和0（女）传送。
 */
public class UserInfo implements JsonSerializable {
    private String name;
    private String nickname;
    private String phoneNumber;
    private boolean sex;

    @Override
    public void deserialize(JSONObject jsonObject) {
        this.name = jsonObject.optString("name", "");
        this.nickname = jsonObject.optString("nickname", "");
        this.phoneNumber = jsonObject.optString("phoneNum", "");
        this.sex = jsonObject.optInt("sex", 1) == 1;
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("name", this.name);
            jsonObject.put("nickname", this.nickname);
            jsonObject.put("phoneNum", this.phoneNumber);
            jsonObject.put("sex", this.sex ? 1 : 0);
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

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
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
}
