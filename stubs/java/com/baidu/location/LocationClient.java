/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClient. There is no Baidu
 * location service here: the device's position is a setting, kept in the preferences file
 * "baidu_location_standin" and set with setDevicePosition(..) (clearDevicePosition(..) goes back
 * to the fixed point, Beijing's Tian'anmen, setLocatable(.., false) makes every fix fail). After
 * start() the client reports that position to its registered listeners on the main thread: once
 * at start, once per requestLocation(), and every scan span (when it is 1000 ms or more) until
 * stop().
 */
package com.baidu.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    public static final double FIXED_LATITUDE = 39.90960456049752;
    public static final double FIXED_LONGITUDE = 116.3972282409668;
    private static final String FIXED_PROVINCE = "北京市";
    private static final String FIXED_CITY = "北京市";
    private static final String FIXED_DISTRICT = "东城区";
    private static final String FIXED_ADDRESS = "北京市东城区东长安街";
    private static final float RADIUS = 30f;
    private static final String PREFS = "baidu_location_standin";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            report();
            if (option.getScanSpan() >= 1000) {
                handler.postDelayed(this, option.getScanSpan());
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Sets the device's position that every LocationClient reports from now on. */
    public static void setDevicePosition(Context context, double latitude, double longitude, String province,
                                         String city, String district, String address) {
        prefs(context).edit()
                .putBoolean("set", true)
                .putString("latitude", String.valueOf(latitude))
                .putString("longitude", String.valueOf(longitude))
                .putString("province", province)
                .putString("city", city)
                .putString("district", district)
                .putString("address", address)
                .commit();
    }

    /** Goes back to the fixed point. */
    public static void clearDevicePosition(Context context) {
        prefs(context).edit().remove("set").commit();
    }

    /** False makes every fix fail (no permission, no network), true lets fixes through again. */
    public static void setLocatable(Context context, boolean locatable) {
        prefs(context).edit().putBoolean("locatable", locatable).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(scan);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
    }

    /** Asks for one fix; 0 when it is on its way, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    report();
                }
            }
        });
        return 0;
    }

    private void report() {
        BDLocation location = currentLocation();
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }

    private BDLocation currentLocation() {
        SharedPreferences sp = prefs(context);
        if (!sp.getBoolean("locatable", true)) {
            return new BDLocation();
        }
        boolean withAddress = "all".equals(option.getAddrType());
        if (!sp.getBoolean("set", false)) {
            return new BDLocation(FIXED_LATITUDE, FIXED_LONGITUDE, RADIUS,
                    withAddress ? FIXED_PROVINCE : null, withAddress ? FIXED_CITY : null,
                    withAddress ? FIXED_DISTRICT : null, withAddress ? FIXED_ADDRESS : null);
        }
        return new BDLocation(Double.parseDouble(sp.getString("latitude", "0")),
                Double.parseDouble(sp.getString("longitude", "0")), RADIUS,
                withAddress ? sp.getString("province", null) : null,
                withAddress ? sp.getString("city", null) : null,
                withAddress ? sp.getString("district", null) : null,
                withAddress ? sp.getString("address", null) : null);
    }
}
