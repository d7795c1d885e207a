/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption: the options a
 * LocationClient is given. The stand-in uses the scan span (repeat interval; under 1000 ms means
 * one fix per start or request) and the address type ("all" adds the address to each fix); the
 * others are kept as set.
 */
package com.baidu.location;

public class LocationClientOption {
    public static final int GpsFirst = 1;
    public static final int NetWorkFirst = 2;

    private boolean openGps;
    private String addrType = "noaddr";
    private String coorType = "gcj02";
    private int priority = NetWorkFirst;
    private int scanSpan;
    private int poiNumber = 3;
    private String prodName;
    private boolean cacheDisabled;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setPoiNumber(int poiNumber) {
        this.poiNumber = poiNumber;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    public void disableCache(boolean disable) {
        this.cacheDisabled = disable;
    }

    int getScanSpan() {
        return scanSpan;
    }

    String getAddrType() {
        return addrType;
    }
}
