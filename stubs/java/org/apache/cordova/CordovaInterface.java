/*
 * Stand-in for the Cordova 3 container API (org.apache.cordova.CordovaInterface): what the host activity offers its
 * plug-ins. The app's CordovaActivity implements it; plug-ins reach it as CordovaPlugin.cordova.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {
    /** Starts an activity whose result goes to the plug-in's onActivityResult. */
    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

    /** The plug-in that gets the next activity result. */
    void setActivityResultCallback(CordovaPlugin plugin);

    Activity getActivity();

    /** A message from the container or a plug-in ("exit" ...); the answer or null. */
    Object onMessage(String id, Object data);

    /** Threads for plug-in work that must leave the bridge thread. */
    ExecutorService getThreadPool();
}
