/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.search.core.PoiInfo: a place (name, address,
 * phone number, location).
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public String phoneNum;
    public LatLng location;
}
