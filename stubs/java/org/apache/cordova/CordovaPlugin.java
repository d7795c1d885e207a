/*
 * Stand-in for the Cordova 3 container API (org.apache.cordova.CordovaPlugin): the base of a plug-in. The container
 * (CordovaWebView) makes one instance per service named in res/xml/config.xml, sets cordova, and hands each exec
 * call of the page to execute: the raw JSON argument text first, which by default parses it and calls the
 * CordovaArgs form. A plug-in overrides the form it wants and answers through the CallbackContext.
 */
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {
    /** The host activity; set by the container before the first execute. */
    public CordovaInterface cordova;

    /** The page's call with its arguments as JSON array text; false: no such action. */
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
        return execute(action, new CordovaArgs(new JSONArray(rawArgs)), callbackContext);
    }

    /** The page's call with its arguments parsed; false: no such action. */
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    /** The result of an activity started for this plug-in (see CordovaInterface.setActivityResultCallback). */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /** The container is going away. */
    public void onDestroy() {
    }
}
