/*
 * Stores the last location fix in a private preferences file, so it survives restarts.
 * saveLocation writes every field together with the current time in one commit. The getters read
 * single fields back, with defaults when nothing was saved yet.
 */
package com.welvidex.guiyiyun.image;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 位置存储：最近一次定位的经纬度、省市区、地址和时间，存在本地，应用重启后仍在。
 */
public class DoctorRepository {
    private static final String PREFS = "location_store";
    private final SharedPreferences prefs;

    public DoctorRepository(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Keeps a fix as the last location, with the current time. */
    public void saveLocation(double longitude, double latitude, String province, String city, String district,
                             String address) {
        // Doubles are stored as strings because SharedPreferences has no double type.
        // String.valueOf keeps the full precision for parseDouble to read back.
        prefs.edit().putString("longitude", String.valueOf(longitude)).putString("latitude", String.valueOf(latitude))
                .putString("province", province).putString("city", city).putString("district", district)
                .putString("address", address).putLong("time", System.currentTimeMillis()).commit();
    }

    public double getLongitude() {
        // Before any save this returns 0.0, so a caller should check getTime() != 0 before
        // trusting the coordinates.
        return Double.parseDouble(prefs.getString("longitude", "0"));
    }

    public double getLatitude() {
        return Double.parseDouble(prefs.getString("latitude", "0"));
    }

    public String getAddress() {
        return prefs.getString("address", "");
    }

    /** When the last location was kept (ms since 1970), 0 if never. */
    public long getTime() {
        return prefs.getLong("time", 0);
    }
}
