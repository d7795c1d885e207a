/*
 * Cordova plugin whose single action, pay, checks an order number, price and description from
 * JavaScript, then shows the pay information the app client builds from them.
 */
package com.welvidex.guiyiyun.cordova;

import android.text.TextUtils;

import com.welvidex.guiyiyun.ui.common.CordovaActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;

public class AlipayPlugin extends CordovaPlugin {

    private CordovaActivity activity;
    private CallbackContext callbackContext;

    /**
     * Empty strings or a price of exactly 0 give CODE_PARAMS_ERROR, while a missing or mistyped
     * argument throws and gives CODE_SYSTEM_ERROR. Success is sent before the pay info is built
     * and shown.
     */
    private void pay(CordovaArgs args) {
        try {
            String orderNo = args.getString(0);
            double price = args.getDouble(1);
            String desc = args.getString(2);
            if (TextUtils.isEmpty(orderNo)) {
                callbackContext.error(CordovaErrorCode.CODE_PARAMS_ERROR);
                return;
            }
            if (price == 0) {
                callbackContext.error(CordovaErrorCode.CODE_PARAMS_ERROR);
                return;
            }
            if (TextUtils.isEmpty(desc)) {
                callbackContext.error(CordovaErrorCode.CODE_PARAMS_ERROR);
                return;
            }
            callbackContext.success();
            activity.showMessage(activity.getAppClient().getPayInfo(orderNo, price, desc));
        } catch (Exception ex) {
            callbackContext.error(CordovaErrorCode.CODE_SYSTEM_ERROR);
        }
    }



    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) {
        // The host activity is cast to CordovaActivity on every call, and the context is kept for
        // pay.
        activity = (CordovaActivity)cordova.getActivity();
        this.callbackContext = callbackContext;
        boolean result = false;
        if (action.equals("pay")) {
            pay(args);
            result = true;
        }

        return result;
    }
}
