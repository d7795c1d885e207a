/*
 * Stand-in for the Cordova 3 container API (org.apache.cordova.CallbackContext): the answer to one exec call of
 * the page. The first answer goes back to the page, on the UI thread, as the script
 *   cordova.callbackFromNative(callbackId, isSuccess, status, [message], false)
 * (status 1 OK, 9 ERROR, others from the container; message a string, number, JSON object or nothing); later answers to the same call are
 * dropped, as a page's callback is called once.
 */
package org.apache.cordova;

import android.util.Log;

import org.json.JSONObject;

public class CallbackContext {
    private static final String TAG = "CallbackContext";
    static final int STATUS_OK = 1;
    static final int STATUS_ERROR = 9;

    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void success() {
        send(STATUS_OK, "");
    }

    public void success(String message) {
        send(STATUS_OK, message == null ? "null" : JSONObject.quote(message));
    }

    public void success(int message) {
        send(STATUS_OK, String.valueOf(message));
    }

    public void success(JSONObject message) {
        send(STATUS_OK, String.valueOf(message));
    }

    public void error(int message) {
        send(STATUS_ERROR, String.valueOf(message));
    }

    /** Answers with a status (1 OK, 9 ERROR, 2 no plug-in, 7 no action, 8 bad arguments) and a JSON message. */
    synchronized void send(int status, String message) {
        if (finished) {
            Log.w(TAG, "second answer to " + callbackId + " dropped");
            return;
        }
        finished = true;
        webView.sendJavascript("cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ","
                + (status == STATUS_OK) + "," + status + ",[" + message + "],false)");
    }
}
