/*
 * Stand-in for com.baidu.mapapi.overlayutil.TransitRouteOverlay, sample code that Baidu ships beside
 * its map SDK (not part of the SDK): shows a TransitRouteLine on a BaiduMap (see RouteLineOverlay).
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.TransitRouteLine;

public class TransitRouteOverlay extends RouteLineOverlay {

    public TransitRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(TransitRouteLine line) {
        setRoute(line);
    }
}
