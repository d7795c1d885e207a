/*
 * Stand-in for the JPush (JiGuang push) SDK's cn.jpush.android.api.JPushInterface. No push server
 * can be reached here, so nothing is ever pushed; the calls keep the state the SDK would keep (in
 * the SDK's own preferences file): stopped or running, alias, tags, silence time and the number of
 * notifications kept. setAlias and setTags answer their callback on the main thread as the service
 * does after a successful registration: code 0 with the alias and tags kept. A custom message reaches
 * an app as the SDK's service hands it over: a broadcast of ACTION_MESSAGE_RECEIVED with its text in
 * EXTRA_MESSAGE and the app's package as category (here a test sends it, with what a stand-in server
 * pushes).
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    // The intent action that the SDK broadcasts to an app's push receiver when a notification is
    // opened, and the extra with the message's custom JSON.
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    // The action of a custom message (not shown as a notification) and the extra with its text.
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static final String PREFS = "cn.jpush.android.standin";
    private static boolean debugMode;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        prefs(context).edit().putBoolean("initialized", true).commit();
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).commit();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).commit();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    public static void setLatestNotificationNumber(Context context, int maxNum) {
        prefs(context).edit().putInt("latestNotificationNumber", maxNum).commit();
    }

    /** Silence from startHour:startMinute to endHour:endMinute; all zero means no silence time. */
    public static void setSilenceTime(Context context, int startHour, int startMinute, int endHour, int endMinute) {
        prefs(context).edit()
                .putInt("silenceStart", startHour * 60 + startMinute)
                .putInt("silenceEnd", endHour * 60 + endMinute)
                .commit();
    }

    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        prefs(context).edit().putString("alias", alias).commit();
        if (debugMode) {
            Log.d("JPush", "alias set: " + alias);
        }
        final Set<String> tags = getTags(context);
        answer(callback, alias, tags);
    }

    public static void setTags(Context context, Set<String> tags, final TagAliasCallback callback) {
        Set<String> kept = tags == null ? new HashSet<String>() : new LinkedHashSet<String>(tags);
        prefs(context).edit().putStringSet("tags", kept).commit();
        answer(callback, prefs(context).getString("alias", null), Collections.unmodifiableSet(kept));
    }

    private static Set<String> getTags(Context context) {
        return Collections.unmodifiableSet(new HashSet<String>(prefs(context).getStringSet("tags", new HashSet<String>())));
    }

    private static void answer(final TagAliasCallback callback, final String alias, final Set<String> tags) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }
}
