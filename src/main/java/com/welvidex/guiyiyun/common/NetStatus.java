/*
 * Classifies the active network as none, Wi-Fi or a mobile generation by reading the
 * ConnectivityManager's active NetworkInfo on each call.
 */
package com.welvidex.guiyiyun.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态封装。 参考：{@link android.net.ConnectivityManager}
 */
public class NetStatus {
    public final static int NET_NONE = 0;
    public final static int NET_WIFI = 1;
    public final static int NET_GPRS = 2;
    public final static int NET_3G = 3;
    public final static int NET_4G=4;

    final ConnectivityManager connectivityManager;

    public NetStatus(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public int getNetType() {
        // Stays NET_NONE when there is no active network and also for active types other than
        // Wi-Fi and mobile, such as Ethernet.
        int result = NET_NONE;
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                result = NET_WIFI;

            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // The subtype checks run in order: the listed 3G subtypes first, then LTE, then
                // the listed 2G subtypes.
                if (activeNetInfo.getSubtype()==TelephonyManager.NETWORK_TYPE_UMTS ||
                        activeNetInfo.getSubtype()==TelephonyManager.NETWORK_TYPE_HSDPA ||
                        activeNetInfo.getSubtype()==TelephonyManager.NETWORK_TYPE_EVDO_A ||
                        activeNetInfo.getSubtype()==17){ // TD-SCDMA
                    result = NET_3G;
                }
                else if (activeNetInfo.getSubtype()==TelephonyManager.NETWORK_TYPE_LTE){
                    result = NET_4G;
                }

                else if (activeNetInfo.getSubtype()==TelephonyManager.NETWORK_TYPE_GPRS ||
                        activeNetInfo.getSubtype()==TelephonyManager.NETWORK_TYPE_EDGE ||
                        activeNetInfo.getSubtype()==TelephonyManager.NETWORK_TYPE_CDMA ||
                        activeNetInfo.getSubtype()==TelephonyManager.NETWORK_TYPE_1xRTT ||
                        activeNetInfo.getSubtype()==TelephonyManager.NETWORK_TYPE_IDEN){
                    result = NET_GPRS;
                }

                else {
                    // Any mobile subtype not listed above, such as HSPA+ or a newer generation, is
                    // reported as NET_3G.
                    result = NET_3G;
                }

            }
        }
        return result;
    }
}
