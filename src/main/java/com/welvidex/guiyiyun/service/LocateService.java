/*
 * Background service that gets one location fix from the location SDK, saves it, broadcasts it and
 * then stops itself. Tracking starts in onCreate, and fixes arrive about every 3000 ms in
 * onReceiveLocation. The first fix that is accepted is written to the location store and sent with
 * the LOCATE_RESULT action, after which the client is stopped and the service ends.
 */
package com.welvidex.guiyiyun.service;

import android.content.Intent;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocateService extends BaseService implements BDLocationListener {

    private LocationClient locationClient;
    /**
     * Counts fixes with missing coordinates over the life of this instance; it is never reset.
     */
    private int failCount=0;

    private void startLocation(){
        // The null check keeps repeated calls from creating a second client.
        if (locationClient==null){
            locationClient=new LocationClient(this);
            LocationClientOption option=new LocationClientOption();
            option.setOpenGps(true);
            option.setAddrType("all");
            option.setCoorType("bd09ll");
            option.setPriority(2);
            // Asks for a new fix every 3000 ms until stopLocation runs.
            option.setScanSpan(3000);
            option.setProdName("Gophar");
            option.disableCache(true);
            locationClient.setLocOption(option);
            locationClient.registerLocationListener(this);
            locationClient.start();
            locationClient.requestLocation();
            Log.e("LocateService","start");
        }
    }

    private void stopLocation(){
        if (locationClient!=null){
            locationClient.unRegisterLocationListener(this);
            locationClient.stop();
            locationClient=null;
            Log.e("LocateService","stop");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startLocation();
    }

    @Override
    public void onDestroy() {
        stopLocation();
        super.onDestroy();
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        Log.e("LocateService", String.format("onReceiveLocation longitude:%e latitude:%e address:%s", bdLocation.getLongitude(),
                bdLocation.getLatitude(), bdLocation.getAddrStr()));
        // A null client means stopLocation has already run, so late callbacks are dropped.
        if (locationClient!=null){
            boolean isAvaiable=true;
            
            // an invalid fix is ignored until it has failed three times
            if(bdLocation.getLatitude()==Double.MIN_VALUE || bdLocation.getLongitude()==Double.MIN_VALUE)
                {
                    failCount++;
                    // Example: two invalid fixes raise failCount to 1 and then 2 and are dropped;
                    // a third invalid one raises it to 3, passes, and is saved below with zero
                    // coordinates.
                    if(failCount<3)isAvaiable=false;
                }
            
            if (isAvaiable) {

                double longitude = bdLocation.getLongitude();
                double latitude = bdLocation.getLatitude();
                String address=bdLocation.getAddrStr();
                String province = bdLocation.getProvince();
                String city = bdLocation.getCity();
                String district = bdLocation.getDistrict();
                // Double.MIN_VALUE marks a missing coordinate here; it is stored and broadcast as
                // 0.
                if (longitude==Double.MIN_VALUE){
                    longitude=0;
                }
                if (latitude==Double.MIN_VALUE){
                    latitude=0;
                }
                getLocationStore().saveLocation(longitude,latitude,province,city,district,address);
                Intent intent=new Intent("com.welvidex.guiyiyun.LOCATE_RESULT")
                        .putExtra("longitude",longitude)
                        .putExtra("latitude",latitude)
                        .putExtra("province",province)
                        .putExtra("city",city)
                        .putExtra("district",district)
                        .putExtra("address",address);
                sendBroadcast(intent);

                // Stopping after the first accepted fix makes this a one-shot lookup.
                stopLocation();
                stopSelf();
            }
        }
    }

    /**
     * The service asks for no POIs.
     */
    @Override
    public void onReceivePoi(BDLocation bdLocation) {
    }

    @Override
    public int onStartCommand(Intent intent, int i, int i1) {
        // Work starts in onCreate, so further start requests add nothing; START_NOT_STICKY means
        // the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }
}
