/*
 * Holds the service host and port, loaded from a private SharedPreferences file with built-in
 * defaults, and builds the http base URL from them. Setters change only memory; save persists host
 * and port, and getServiceBaseUrl rebuilds the URL on each call so it follows the setters.
 */
package com.welvidex.guiyiyun.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * 网络配置
 * 
 */
public class NetConfig {

    private Context context;

    public final static String DEFAULT_SERVICE_ADDR = "consult.server.example";
    public final static Integer DEFAULT_SERVICE_PORT = 8088;

    public final static String DEBUG_SERVICE_ADDR = "172.20.2.221";
    public final static Integer DEBUG_SERVICE_PORT = 8080;

    private String serviceAddr;
    private Integer servicePort;
    private String serviceBaseUrl;

    public NetConfig(Context context) {
        this.context = context;
        load();
    }

    private void load() {
        SharedPreferences preferences = context.getSharedPreferences(getClass().toString(), Context.MODE_PRIVATE);
        Uri.Builder builder = new Uri.Builder();
        serviceAddr = preferences.getString("serviceAddr", DEFAULT_SERVICE_ADDR);
        servicePort = preferences.getInt("servicePort", DEFAULT_SERVICE_PORT);
        serviceBaseUrl = builder.scheme("http").encodedAuthority(serviceAddr + ":" + servicePort).toString();
    }

    public void save() {
        SharedPreferences preferences = context.getSharedPreferences(getClass().toString(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("serviceAddr", serviceAddr);
        // Only host and port are stored; the base URL is always derived from them.
        edit.putInt("servicePort", servicePort);
        edit.commit();
    }

    public String getServiceAddr() {
        return serviceAddr;
    }

    public void setServiceAddr(String serviceAddr) {
        this.serviceAddr = serviceAddr;
    }

    public Integer getServicePort() {
        return servicePort;
    }

    public void setServicePort(Integer servicePort) {
        this.servicePort = servicePort;
    }

    public String getServiceBaseUrl() {
        // Rebuilt on every call, so the value cached by load is overwritten with the current host
        // and port.
        serviceBaseUrl = new Uri.Builder().scheme("http").encodedAuthority(serviceAddr + ":" + servicePort).toString();
        return serviceBaseUrl;
    }

}
