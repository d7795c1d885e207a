/*
 * Exposes the host activity's login state to the web page. "login" returns the current token, or
 * opens LoginActivity and returns the token once login succeeds. "getUserInfo", "getTokenId" and
 * "isUserLogin" read the same login info directly. A host without the needed type gets -4, or -1
 * for some checks. Unknown actions return false.
 */
package com.welvidex.guiyiyun.cordova;

import android.app.Activity;
import android.content.Intent;

import com.welvidex.appclient.app.UserInfo;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.mycenter.LoginActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONObject;

public class UserPlugin extends CordovaPlugin {
    private CallbackContext callbackContext;

    private void login() {
        if (cordova.getActivity() instanceof CordovaInterface) {

            // When already logged in, no screen opens and the token is returned at once. Otherwise
            // the result comes later through onActivityResult.
            if (!((BaseActivity) cordova.getActivity()).isLogin()) {
                CordovaInterface cordovaInterface = (CordovaInterface) cordova.getActivity();
                // Registering as the result callback sends LoginActivity's result to
                // onActivityResult below.
                cordovaInterface.setActivityResultCallback(this);

                Intent intent = new Intent(cordova.getActivity(), LoginActivity.class);
                cordova.getActivity().startActivityForResult(intent, BaseActivity.CODE_LOGIN);
            } else {
                if (cordova.getActivity() instanceof BaseActivity) {
                    String tokenId = ((BaseActivity) cordova.getActivity()).getLoginInfo().getToken();
                    // This path reports -1 when the host is a CordovaInterface but not a
                    // BaseActivity.
                    callbackContext.success(tokenId);
                } else {
                    callbackContext.error(-1);
                }
            }
        } else {
            callbackContext.error(-4);
        }
    }

    private void getUserInfo() {
        if (cordova.getActivity() instanceof BaseActivity) {
            UserInfo userInfo = ((BaseActivity) cordova.getActivity()).getLoginInfo().getUserInfo();

            // A logged-out user yields success with no payload rather than an error. Otherwise the
            // UserInfo is serialized into a JSON object, and -1 is returned if serialization
            // throws.
            if (userInfo == null) {
                callbackContext.success();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject();
                    userInfo.serialize(jsonObject);
                    callbackContext.success(jsonObject);
                } catch (Exception e) {
                    callbackContext.error(-1);
                }
            }
        } else {
            callbackContext.error(-4);
        }

    }


    private void getTokenId() {
        if (cordova.getActivity() instanceof BaseActivity) {
            String tokenId = ((BaseActivity) cordova.getActivity()).getLoginInfo().getToken();

            // A null token also gives an empty success, so the page must treat a missing value as
            // "no token".
            if (tokenId == null) {
                callbackContext.success();
            } else {
                callbackContext.success(tokenId);
            }
        } else {
            callbackContext.error(-1);
        }
    }

    private void isUserLogin() {
        if (cordova.getActivity() instanceof BaseActivity) {
            // The state is sent as an integer, 1 for logged in and 0 otherwise, not as a boolean.
            int loginState = ((BaseActivity) cordova.getActivity()).isLogin() ? 1 : 0;
            callbackContext.success(loginState);
        } else {
            callbackContext.error(-4);
        }
    }

    @Override
    public boolean execute(String ac, CordovaArgs args, CallbackContext callbackContext) {
        boolean result = true;
        this.callbackContext = callbackContext;

        if (ac.equals("login")) {
            login();
        } else if (ac.equals("getUserInfo")) {
            getUserInfo();
        } else if (ac.equals("getTokenId")) {
            getTokenId();
        } else if (ac.equals("isUserLogin")) {
            isUserLogin();
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only the login request code is handled. The token is read again from the activity after
        // LoginActivity returns OK, and a cancelled login gives -2.
        if (requestCode == BaseActivity.CODE_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                String tokenId = ((BaseActivity) cordova.getActivity()).getLoginInfo().getToken();
                callbackContext.success(tokenId);
            } else {
                callbackContext.error(-2);
            }
        }
    }
}
