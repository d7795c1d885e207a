package com.welvidex.guiyiyun.cordova;

import android.text.TextUtils;

import com.welvidex.guiyiyun.ui.common.CordovaActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;

public class DownLoadPlugin extends CordovaPlugin {

    CallbackContext callbackContext;

    /**
     * A parse failure sends a single error and returns without going further.
     */
    private void downLoad(CordovaArgs args) {
        String url = null;
        try {
            url = args.getString(0);
        } catch (Exception ex) {
            callbackContext.error(CordovaErrorCode.CODE_PARAMS_ERROR) ;
            return;
        }
        // A non-Cordova activity gets an error callback.
        if (TextUtils.isEmpty(url)) {
            callbackContext.error(CordovaErrorCode.CODE_PARAMS_ERROR);
        } else if (cordova.getActivity() instanceof CordovaActivity) {
            ((CordovaActivity)cordova.getActivity()).downloadFile(url);
            callbackContext.success();
        } else {
            callbackContext.error(CordovaErrorCode.CODE_SYSTEM_ERROR);
        }
    }

    /**
     * Executes the request.
     *
     * This method is called from the WebView thread.
     * To do a non-trivial amount of work, use:
     *     cordova.getThreadPool().execute(runnable);
     *
     * To run on the UI thread, use:
     *     cordova.getActivity().runOnUiThread(runnable);

     * @param callbackContext The callback id used when calling back into JavaScript.
     * @return True if the action was valid, or false if not.
     */
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        boolean result = false;
        if (action.equals("start")) {
            result = true;
            downLoad(args);
        }

        return result;
    }
}
