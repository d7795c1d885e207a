/*
 * Cordova plugin that starts device location on the host activity and answers later through
 * onLocal, or returns the last stored location from the application's repository at once. The
 * callback from start is kept across other actions so the location result still reaches the caller
 * that asked for it. Location stops when the plugin is destroyed.
 */
package com.welvidex.guiyiyun.cordova;

import com.welvidex.guiyiyun.image.DoctorRepository;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONObject;

public class LocationPlugin extends CordovaPlugin {

    private CallbackContext callbackContext;

    /**
     * Answers the callback kept from the last start with longitude, latitude and address; a JSON
     * error gives CODE_SYSTEM_ERROR instead.
     */
    public void onLocal(double longitude, double latitude, String address) {
        JSONObject js = new JSONObject();
        try {
            js.put("longitude", longitude);
            js.put("latitude", latitude);
            js.put("address", address);
        } catch (Exception ex) {
            callbackContext.error(CordovaErrorCode.CODE_SYSTEM_ERROR);
            return;
        }
        callbackContext.success(js);
    }

    private void start() {
        // The host must accept activity-result callbacks. A host that does but is not a
        // BaseActivity gets CODE_FAIL, and any other host gets CODE_SYSTEM_ERROR.
        if (cordova.getActivity() instanceof CordovaInterface) {
            ((CordovaInterface)cordova.getActivity()).setActivityResultCallback(this);
            if (cordova.getActivity() instanceof BaseActivity) {
                startLocation((BaseActivity)cordova.getActivity());
            } else {
                callbackContext.error(CordovaErrorCode.CODE_FAIL);
            }
        } else {
            callbackContext.error(CordovaErrorCode.CODE_SYSTEM_ERROR);
        }
    }

    private void startLocation(final BaseActivity activity) {
        // Location setup is posted to the UI thread, and initLocation runs before startLocation.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.initLocation();
                activity.startLocation();
            }
        });
    }

    /**
     * Reads the last saved position and its time without starting location.
     */
    private void getHistory() {
        if (cordova.getActivity() instanceof BaseActivity) {
            DoctorRepository locationStore = ((BaseActivity) cordova.getActivity()).getGopharApplication().getLocationStore();
            JSONObject js = new JSONObject();
            try {
                js.put("longitude", locationStore.getLongitude());
                js.put("latitude", locationStore.getLatitude());
                js.put("address", locationStore.getAddress());
                js.put("time", locationStore.getTime());
                callbackContext.success(js);
            } catch (Exception ex) {
                callbackContext.error(CordovaErrorCode.CODE_SYSTEM_ERROR);
            }
        } else {
            callbackContext.error(CordovaErrorCode.CODE_SYSTEM_ERROR);
        }

    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) {
        // Example: start with callback A, then getHistory with B. B is answered at once and A is
        // put back, so a later onLocal still answers A. Only start keeps its new callback.
        CallbackContext pending = this.callbackContext;
        this.callbackContext = callbackContext;
        boolean result = false;
        if (action.equals("start")) {
            result = true;
            start();
        } else if (action.equals("getHistory")) {
            result = true;
            getHistory();
        }
        if (!action.equals("start")) {
            this.callbackContext = pending;
        }

        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cordova.getActivity() instanceof BaseActivity) {
            ((BaseActivity)cordova.getActivity()).stopLocation();
        }
    }
}
