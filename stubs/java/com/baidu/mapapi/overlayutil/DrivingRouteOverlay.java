/*
 * Stand-in for com.baidu.mapapi.overlayutil.DrivingRouteOverlay, sample code that Baidu ships beside
 * its map SDK (not part of the SDK): shows a DrivingRouteLine on a BaiduMap (see RouteLineOverlay).
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.DrivingRouteLine;

public class DrivingRouteOverlay extends RouteLineOverlay {

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(DrivingRouteLine line) {
        setRoute(line);
    }
}
