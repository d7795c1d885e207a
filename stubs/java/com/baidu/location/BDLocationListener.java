/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocationListener (the old LocSDK
 * interface with a separate POI callback). See LocationClient.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation location);
}
