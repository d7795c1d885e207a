/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Overlay: something drawn on a BaiduMap.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
    final BaiduMap map;
    final int zIndex;

    Overlay(BaiduMap map, int zIndex) {
        this.map = map;
        this.zIndex = zIndex;
    }

    /** Takes the overlay off its map. */
    public void remove() {
        map.removeOverlay(this);
    }
}
