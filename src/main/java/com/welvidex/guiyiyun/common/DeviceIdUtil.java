/*
 * Returns a stable identifier for this device. getDeviceId first tries the system ANDROID_ID. When
 * that is empty or equals the known shared value, it falls back to a random UUID kept in a private
 * preferences file, so later calls return the same UUID.
 */
package com.welvidex.guiyiyun.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备标识：优先用系统的 ANDROID_ID；没有（或是某些机型共用的那个坏值）时生成一个 UUID，
 * 存在本地，以后一直用它。
 */
public class DeviceIdUtil {
    private static final String PREFS = "device_id";
    private static final String KEY_UUID = "uuid";
    /** The ANDROID_ID that many devices of one early Android release share. */
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId) && !BROKEN_ANDROID_ID.equals(androidId)) {
            return androidId;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_UUID, null);
        // Only the first fallback call creates a UUID. Every later call reads the stored one.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // commit() writes synchronously, so the UUID is on disk before it is returned. A
            // second call right away sees the same value.
            sp.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }
}
