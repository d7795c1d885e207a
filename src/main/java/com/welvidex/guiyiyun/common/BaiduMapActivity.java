/*
 * Base activity that combines location updates from the Baidu location client with a compass
 * heading computed from the accelerometer and magnetometer. onCreate restores the saved map
 * center, registers the error receiver and configures the location client. onResume registers the
 * sensors and starts location, and onPause undoes both and saves the center. Sensor events become
 * a heading in degrees, and location callbacks fill latitude, longitude, city and address; each
 * accepted change goes to the empty onDirectionChanged and onLocationChanged hooks that subclasses
 * override. A null locationClient means onCreate returned early, and every later lifecycle step
 * checks for it.
 */
package com.welvidex.guiyiyun.common;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

/**
 * 主要是封装了基本的 百度地图的 方向传感器和定位
 */
public class BaiduMapActivity extends BaseActivity implements SensorEventListener, BDLocationListener{
    private static final String TAG=BaiduMapActivity.class.getSimpleName();

    /**
     * Fallback map center, used by loadCoordinate when no center has been saved yet.
     */
    public static final Double DEFAULT_LATITUDE=39.90960456049752;
    public static final Double DEFAULT_LONGITUDE=116.3972282409668;

    public boolean isLocaled(){
        return isLocaled;
    }


    private SensorManager sensorManager;

    // 方向传感数据
    private float[] accelerometerValues = new float[] { 0, 0, 10 };
    /**
     * Each array holds the latest raw reading of its sensor; the accelerometer array starts as {0,
     * 0, 10}, gravity pointing straight down as for a device lying flat, so a heading can be
     * computed before the first accelerometer event arrives.
     */
    private float[] magneticFieldValues = new float[3];
    /**
     * Uptime in milliseconds of the last sensor event that was processed; it throttles both sensor
     * types together.
     */
    private long lastDirectionTime;

    private LocationClient locationClient;
    private BroadcastReceiver receiver = new MyBroadcastReceiver();

    /**
     * Starts at -1, outside the 0..360 range of real headings, until the first change is reported.
     */
    private float direction = -1; //当前手机的方向
    private double longitude = 0; //经度
    private double latitude = 0; //纬度.
    private String city;
    private String addr;
    /**
     * Set by the first fix that passes the check in onReceiveLocation; nothing here clears it
     * again.
     */
    protected boolean isLocaled=false;

    public float getDirection() {
        return direction;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getCity() {
        return city;
    }

    public String getAddr() {
        return addr;
    }



    /**
     * baiduMapActivity 的地图中心点
     */


    protected double center_longitude;
    /**
     * Loaded from default preferences in onCreate and written back in onPause, replaced by the
     * last fix once one has arrived.
     */
    protected double center_latitude;

    public double getCenter_longitude() {
        return center_longitude;
    }

    public void setCenter_longitude(double center_longitude) {
        this.center_longitude = center_longitude;
    }

    public double getCenter_latitude() {
        return center_latitude;
    }

    public void setCenter_latitude(double center_latitude) {
        this.center_latitude = center_latitude;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 程序初始化未完成，退出
        if(!isInitialized()){
            // Returning here leaves locationClient and sensorManager null, which onPause, onResume
            // and onDestroy use to skip their work.
            return;
        }

        loadCoordinate(); //读取保存的中心点

        // 隐藏标题栏
        ActionBar actionBar = getActionBar();
        assert actionBar != null;
        actionBar.hide();

        // 初始化方向传感器
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // 注册定位错误的事件通知
        IntentFilter iFilter = new IntentFilter();
        // Only these two action strings reach MyBroadcastReceiver; the receiver stays registered
        // until onDestroy.
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        registerReceiver(receiver, iFilter);

        // 初始化定位
        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setAddrType("all");
        option.setCoorType("bd09ll"); // 设置成bd09ll返回百度经纬度坐标系
        option.setPriority(2); // 设置优先级
        // With a scan span the client keeps producing fixes every 3000 ms while started, so
        // onReceiveLocation and the onLocationChanged hook run repeatedly.
        option.setScanSpan(3000); // 设置发起定位请求的间隔时间为3000ms
        option.setPoiNumber(10); // 附近POI个数

        option.setProdName("Gophar"); // 产品线名称
        option.disableCache(true);// 禁止启用缓存定位

        locationClient.setLocOption(option);

    }

    private String getAddress() {
        return addr;
    }

    /* 退出页面时注销定位、方向传感器 */
    @Override
    public void onPause() {
        // Null here means onCreate stopped early and nothing was registered, so only the
        // superclass pause runs.
        if (locationClient == null) {
            super.onPause();
            return;
        }
        locationClient.unRegisterLocationListener(this);
        locationClient.stop();

        sensorManager.unregisterListener(this);

        // Stores the last fix if one arrived, otherwise the current center, so the next onCreate
        // starts there.
        saveCoordinate();
        super.onPause();
    }

    /* 进入页面时进行方向和位置初始化 */
    @Override
    public void onResume() {
        super.onResume();
        // Same early-exit rule as onPause: no client means no sensors or location to start.
        if (locationClient == null) {
            return;
        }

        // 初始化方向传感器
        Sensor magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A heading needs both readings, so listening is skipped entirely when either sensor is
        // absent.
        if (magneticSensor != null && accelerometerSensor != null) {
            sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
        }

        // 初始化定位
        locationClient.registerLocationListener(this);
        locationClient.start();
        // Asks for a fix right after starting instead of relying only on the periodic scan.
        locationClient.requestLocation();

    }

    /* 页面销毁时清理广播接收器 */
    @Override
    protected void onDestroy() {
        // The receiver was registered only when onCreate got past the initialization check, which
        // a non-null client indicates, so the unregister is guarded the same way.
        if (locationClient != null) {
            unregisterReceiver(receiver);
        }

        super.onDestroy();
    }

    /* 接收定位错误通知 */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("permission check error")) {
                toastShortInfo("抱歉，您还未被授权使用地图");
            } else if (action.equals("network error")) {
                toastShortInfo("网络出错");
            }
        }
    }

    // 接收方向传感器数据
    @Override
    public void onSensorChanged(SensorEvent event) {
        // 按时间间隔过滤传感器数据
        long nowTime = SystemClock.uptimeMillis();
        // Events arriving less than 1000 ms after the last processed one are dropped whichever
        // sensor sent them, which caps heading computation at about once per second.
        if (nowTime - lastDirectionTime < 1000) {
            return;
        }
        lastDirectionTime = nowTime;

        // 获取方向传感器的原始数据
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, magneticFieldValues, 0, 3);
        } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, accelerometerValues, 0, 3);
        }

        // 计算方向角
        float[] values = new float[3];
        float[] R = new float[9];
        // The rotation matrix combines gravity and magnetic field; getOrientation then puts the
        // azimuth in values[0] in radians, between -π and π.
        SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);
        SensorManager.getOrientation(R, values);
        // Shifts the azimuth into 0..360 degrees: -1.5708 rad is -90°, plus 360 is 270, and 270 %
        // 360 stays 270, while 90° becomes 450 % 360 = 90.
        float newDirection = (float) (Math.toDegrees(values[0]) + 360) % 360;

        // 如果方向的改变值超过5度，则报告方向改变通知
        if (Math.abs(direction - newDirection) > 5) {
            direction = newDirection;
            onDirectionChanged(direction);
        }
    }

    // 接收传感器精确度改变通知
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // 接收定位成功通知
    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null) {
            return;
        }

        // Receive Location
        if (location.getLatitude() != Double.MIN_VALUE) {
            // A latitude equal to Double.MIN_VALUE is taken as no fix and the whole result is
            // ignored.
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            city = location.getCity();
            addr = location.getAddrStr();

            isLocaled=true;
            
            // The location radius is passed on as the accuracy argument of the hook.
            onLocationChanged(longitude, latitude, location.getRadius());
        }
    }

    // 接收POI通知
    @Override
    public void onReceivePoi(BDLocation location) {
    }


    /**
     * Empty hook for subclasses, called on the UI side of each accepted fix with the new
     * coordinates.
     */
    public void onLocationChanged(double longitude, double latitude, float accuracy) {


    }


    /**
     * Empty hook for subclasses, called only when the heading moves by more than 5 degrees.
     */
    public void onDirectionChanged(float direction) {
    }

    /**
     * Needs onCreate to have created the client; unlike the lifecycle methods it does not check
     * for null.
     */
    public void requestLocation() {
        // 定位请求
        locationClient.requestLocation();
    }

    /**
     * Values are stored as strings because SharedPreferences has no double type; the defaults are
     * turned into strings too, so Double.parseDouble always receives a string.
     */
    private void loadCoordinate() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        center_longitude = Double.parseDouble(sp.getString("center_longitude",String.valueOf(DEFAULT_LONGITUDE)));
        center_latitude = Double.parseDouble(sp.getString("center_latitude",String.valueOf(DEFAULT_LATITUDE)));
    }
    private void saveCoordinate(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        // Saves the last fix when one exists, otherwise writes back the center that was loaded or
        // set.
        editor.putString("center_longitude",String.valueOf(isLocaled ? longitude : center_longitude));
        editor.putString("center_latitude",String.valueOf(isLocaled ? latitude : center_latitude));
        editor.commit();
    }
}
