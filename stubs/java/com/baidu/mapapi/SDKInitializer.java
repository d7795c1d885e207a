/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer. The SDK checks the app's key
 * with Baidu's servers and broadcasts "permission check error" or "network error" when that fails;
 * no key check is made here, so nothing is broadcast. The application context is kept for the
 * map stand-ins (BitmapDescriptorFactory.fromResource decodes the app's resources with it).
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext();
    }

    /** The context given to initialize(..), or null before it. */
    public static Context getContext() {
        return context;
    }
}
