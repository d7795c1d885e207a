/*
 * Wraps the platform LocationManager to push longitude and latitude to a single callback. start
 * picks an enabled provider, requests updates and immediately replays the last known fix; stop
 * removes the updates. The manager field doubles as the running flag: it is non-null only between
 * a successful start and stop, so repeated start calls do nothing and stop without start is a
 * no-op.
 */
package com.welvidex.guiyiyun.common;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * GPS定位工具
 * 
 */
public class GpsUtil implements LocationListener {
    
    /**
     * Application or activity context used only to obtain the location service.
     */
    private final Context context;
    private final OnLocationChangedListener onLocationChangedListener;
    private LocationManager manager;
    
    /**
     * 创建GPS定位工具
     * @param context
     * @param onLocationChangedListener 位置变化时调用的回调接口
     */
    public GpsUtil(Context context, OnLocationChangedListener onLocationChangedListener) {
        this.context = context;
        this.onLocationChangedListener = onLocationChangedListener;
    }

    public interface OnLocationChangedListener{
        /**
         * 当位置变化时调用的回调接口
         * @param longitude 经度
         * @param latitude 纬度
         */
        void onLocationChanged(double longitude, double latitude);
    }

    /**
     * 开始定位监听
     * @param minTime 两次定位更新请求的最小时间差,以毫秒计
     * @param minDistance 两次更新请求的最小距离
     */
    public void start(long minTime, float minDistance) {
        // A second start without stop is ignored, even with different minTime or minDistance.
        if (manager == null) {
            manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            String provider = getProvider(manager);
            if (provider == null) {
                // With no usable provider the manager is cleared again, so a later start can retry
                // once a provider is enabled.
                manager = null;
            } else {
                manager.requestLocationUpdates(provider, minTime, minDistance, this);
                // The cached fix is delivered synchronously, so the callback can run inside start
                // before any fresh update.
                Location lastKownLocation = manager.getLastKnownLocation(provider);
                if (lastKownLocation != null) {
                    onLocationChanged(lastKownLocation);
                }
            }
        }
    }



    /**
     * 开始定位监听
     */
    public void start() {
        // Defaults to updates at most every 5000 ms with no minimum distance.
        start(5000,0);
    }

    /**
     * 停止GPS监听
     */
    public void stop() {
        if (manager != null) {
            manager.removeUpdates(this);
            manager = null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The constructor accepts a null listener, in which case updates are received and dropped.
        if (onLocationChangedListener != null) {
            onLocationChangedListener.onLocationChanged(location.getLongitude(), location.getLatitude());
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Get the best GPS provider for positioning
     * 
     * @param manager
     * @return
     */
    @SuppressWarnings("deprecation")
    private String getProvider(LocationManager manager) {
        // The network provider is preferred over GPS when both are enabled; only when neither is
        // enabled does it ask getBestProvider with enabledOnly set to true, which can return null.
        String provider = null;
        if (manager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else {
            // 创建Criteria对象
            Criteria criteria = new Criteria();
            // 设置不要求海拔
            criteria.setAltitudeRequired(false);
            // 设置允许产生资费
            criteria.setCostAllowed(true);
            // 设置要求的电力消耗
            criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
            // 设置不要求速度
            criteria.setSpeedRequired(false);
            // 要求有较高的精度
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            // 调用getBestProvider()方法
            provider = manager.getBestProvider(criteria, true);
        }
        return provider;
    }
}
