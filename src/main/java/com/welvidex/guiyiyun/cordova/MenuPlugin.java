/*
 * Lets the web page change the host activity's header menu. "show" only reports success.
 * "showShare" and "showHelp" change the header only when the host is a CordovaActivity, and
 * otherwise return -4. Any other action returns false.
 */
package com.welvidex.guiyiyun.cordova;

import com.welvidex.guiyiyun.ui.common.CordovaActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;

/**
 * 触发一些跟头部菜单相关的操作
 */
public class MenuPlugin extends CordovaPlugin {
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String ac, CordovaArgs args, CallbackContext callbackContext) {
        boolean result = false;

        this.callbackContext = callbackContext;

        if (ac.equals("show")) {
            callbackContext.success();
            result = true;
        } else if (ac.equals("showShare")) {
            if (cordova.getActivity() instanceof CordovaActivity) {
                // optBoolean gives false when the first argument is missing or not a boolean, so a
                // call without arguments passes false to toggleShareButton.
                final boolean showShare = args.optBoolean(0);

                final CordovaActivity activity = (CordovaActivity) cordova.getActivity();
                // The view change is posted to the UI thread because Cordova runs execute off that
                // thread. Success is sent at once, before the posted change has run.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.toggleShareButton(showShare);
                    }
                });
                callbackContext.success();
            } else {
                callbackContext.error(-4);
            }

            result = true;
        } else if (ac.equals("showHelp")) {
            if (cordova.getActivity() instanceof CordovaActivity) {
                final CordovaActivity activity = (CordovaActivity) cordova.getActivity();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showNotFoundIcon();
                    }
                });
                callbackContext.success();
            } else {
                callbackContext.error(-4);
            }

            result = true;
        }

        return result;
    }
}
