/*
 * Stand-in for com.baidu.mapapi.overlayutil.WalkingRouteOverlay, sample code that Baidu ships beside
 * its map SDK (not part of the SDK): shows a WalkingRouteLine on a BaiduMap (see RouteLineOverlay).
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.WalkingRouteLine;

public class WalkingRouteOverlay extends RouteLineOverlay {

    public WalkingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(WalkingRouteLine line) {
        setRoute(line);
    }
}
