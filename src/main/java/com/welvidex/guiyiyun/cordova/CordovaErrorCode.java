/*
 * Negative error codes that the plugins pass to CallbackContext.error for JavaScript to tell
 * apart.
 */
package com.welvidex.guiyiyun.cordova;

public class CordovaErrorCode {

    public static final int CODE_FAIL = -1;
    public static final int CODE_USER_CANCLE = -2;
    public static final int CODE_PARAMS_ERROR = -3;
    public static final int CODE_SYSTEM_ERROR = -4;
    public static final int CODE_SHARE_ILLICIT = -5;

}
