/*
 * Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent. Page and session
 * statistics go to Umeng's servers, which are not used here: the calls record nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onKillProcess(Context context) {
    }
}
