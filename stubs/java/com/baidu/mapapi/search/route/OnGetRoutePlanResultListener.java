/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.search.route.OnGetRoutePlanResultListener (of
 * the SDK versions with walking, transit and driving routes).
 */
package com.baidu.mapapi.search.route;

public interface OnGetRoutePlanResultListener {
    void onGetWalkingRouteResult(WalkingRouteResult result);

    void onGetTransitRouteResult(TransitRouteResult result);

    void onGetDrivingRouteResult(DrivingRouteResult result);
}
