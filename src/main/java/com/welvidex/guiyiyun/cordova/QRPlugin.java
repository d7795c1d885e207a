/*
 * Starts QRCodeCaptureActivity for the "scan" action and sends the text it returns back to the
 * page. Any non-OK result is reported as -2.
 */
package com.welvidex.guiyiyun.cordova;

import android.app.Activity;
import android.content.Intent;

import com.welvidex.qrcode.activity.QRCodeCaptureActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

/**
 * 启动二维码扫描
 */
public class QRPlugin extends CordovaPlugin {
    private void scan() {
        if (cordova.getActivity() instanceof CordovaInterface) {
            CordovaInterface cordovaInterface = (CordovaInterface) cordova.getActivity();
            // Registering this plugin as the result callback is what routes the scanner's result
            // to onActivityResult below. If the host is not a CordovaInterface, the scan still
            // starts but this plugin is not registered.
            cordovaInterface.setActivityResultCallback(this);
        }

        // Request code 11 is not checked in onActivityResult, so any result delivered here is
        // treated as the scan's.
        cordova.getActivity().startActivityForResult(new Intent(cordova.getActivity(), QRCodeCaptureActivity.class).putExtra("netState", 1), 11);
    }

    CallbackContext callbackContext;

    @Override
    public boolean execute(String ac, String rawArgs, CallbackContext callbackContext) {
        boolean res = false;

        if (ac.equals("scan")) {
            res = true;
            this.callbackContext = callbackContext;
            scan();
        }

        return res;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == Activity.RESULT_OK) {
            // The scanned text is read from the "result" extra of the returned intent.
            String result = intent.getExtras().getString("result");
            callbackContext.success(result);
        } else {
            callbackContext.error(-2);
        }
    }
}
