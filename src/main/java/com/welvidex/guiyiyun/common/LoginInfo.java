/*
 * Holds the login session (account, device id, login flag, token, user info and selected city) and
 * persists it in a private SharedPreferences file. The constructor loads stored values at once;
 * setters change only memory until save writes everything back. User info and city are stored as
 * JSON strings through their own serialize and deserialize methods.
 */
package com.welvidex.guiyiyun.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvidex.appclient.app.UserInfo;
import com.welvidex.business.model.City;

import org.json.JSONObject;

/**
 * 用户登录信息
 * 
 */
public class LoginInfo {

    private Context context;
    private String token;
    private boolean isUserLogin;
    private UserInfo userInfo;
    private String account;
    private String deviceId;
    private City city;

    public LoginInfo(Context context) {
        this.context = context;
        // Reads stored values immediately, so a new instance reflects the last save.
        load();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public boolean isUserLogin() {
        return isUserLogin;
    }

    public void setUserLogin(boolean userLogin) {
        this.isUserLogin = userLogin;
    }


    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public synchronized String getAccount() {
        return account;
    }

    public synchronized void setAccount(String account) {
        this.account = account;
    }


    public synchronized String getDeviceId() {
        return deviceId;
    }

    public synchronized void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * 用户选择的城市，未选择时为null
     */
    public synchronized City getCity() {
        // Null until a city is set and saved; load also leaves it null when the stored JSON fails
        // to deserialize.
        return city;
    }

    public synchronized void setCity(City city) {
        this.city = city;
    }

    private void load() {
        // The file name is getClass().toString(), which save uses too; both must build the name
        // the same way or they read and write different files.
        SharedPreferences preferences = context.getSharedPreferences(getClass().toString(), Context.MODE_PRIVATE);
        account = preferences.getString("account", null);
        deviceId = preferences.getString("deviceId", null);
        isUserLogin = preferences.getBoolean("isUserLogin", false);
        token = preferences.getString("token", null);
        try {
            String tmp = preferences.getString("userInfo", null);
            // UserInfo is created only when the key exists; each block has its own try so a bad
            // user info entry does not stop the city from loading.
            if (tmp != null) {
                userInfo = new UserInfo();
                tmp = preferences.getString("userInfo", "");
                userInfo.deserialize(new JSONObject(tmp));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            String tmp = preferences.getString("city", null);
            if (tmp != null) {
                city = new City();
                city.deserialize(new JSONObject(tmp));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void save() {
        SharedPreferences preferences = context.getSharedPreferences(getClass().toString(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("account", account);
        edit.putString("deviceId", deviceId);
        edit.putBoolean("isUserLogin", isUserLogin);
        edit.putString("token", token);
        // Removing the key for a null object means the next load leaves that field null.
        if (userInfo != null) {
            JSONObject jsonObject = new JSONObject();
            userInfo.serialize(jsonObject);
            edit.putString("userInfo", jsonObject.toString());
        } else {
            edit.remove("userInfo");
        }
        if (city != null) {
            JSONObject jsonObject = new JSONObject();
            city.serialize(jsonObject);
            edit.putString("city", jsonObject.toString());
        } else {
            edit.remove("city");
        }
        // commit writes synchronously on the calling thread.
        edit.commit();
    }
}
