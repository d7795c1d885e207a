/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Polyline: a line on a BaiduMap.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.List;

public final class Polyline extends Overlay {
    private final List<LatLng> points;
    final int color;
    final int width;

    Polyline(BaiduMap map, int zIndex, List<LatLng> points, int color, int width) {
        super(map, zIndex);
        this.points = points;
        this.color = color;
        this.width = width;
    }

    public List<LatLng> getPoints() {
        return Collections.unmodifiableList(points);
    }
}
