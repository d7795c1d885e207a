/*
 * Cordova plugin that answers getInfo with a JSON object holding the device id, hardware and
 * model, OS release, app version, channel, OS type and app id, read through the host BaseActivity.
 */
package com.welvidex.guiyiyun.cordova;

import android.os.Build;

import com.welvidex.guiyiyun.common.DeviceIdUtil;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONObject;

public class DevicePlugin extends CordovaPlugin {

    CallbackContext callbackContext;


    private String getDeviceType() {
        // Example: hardware "qcom" and model "X1" give "qcom X1".
        return "" + Build.HARDWARE + " " + Build.MODEL;
    }

    private String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    private void getInfo() {
        // A host that is not a BaseActivity, or any failure while building the JSON, answers error
        // -1, the same value as CODE_FAIL.
        if (cordova.getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity)cordova.getActivity();
            try {
                String deviceId = DeviceIdUtil.getDeviceId(activity);
                String channel = activity.getChannelCode();
                JSONObject js = new JSONObject();
                js.put("imei", deviceId);
                js.put("deviceType", getDeviceType());
                js.put("sysVersion", getOsVersion());
                js.put("version", "2.9.1.0523");
                js.put("channel", channel);
                js.put("osType", "android");
                js.put("appId", "com.welvidex.guiyiyun");
                callbackContext.success(js);
            } catch (Exception ex) {
                callbackContext.error(-1);
            }
        } else {
            callbackContext.error(-1);
        }
    }

    @Override
    public boolean execute(String action, String args, CallbackContext callbackContext) {

        boolean result = false;
        if (action.equals("getInfo")) {
            result = true;
            this.callbackContext = callbackContext;
            getInfo();
        }

        return result;
    }
}
