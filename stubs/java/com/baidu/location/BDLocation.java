/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocation: one position fix, in
 * bd09ll coordinates. A failed fix has latitude and longitude Double.MIN_VALUE, as in the SDK.
 * Address fields are filled only when the option's address type is "all".
 */
package com.baidu.location;

public class BDLocation {
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private float radius;
    private String province;
    private String city;
    private String district;
    private String addrStr;

    BDLocation() {
    }

    BDLocation(double latitude, double longitude, float radius, String province, String city,
               String district, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.province = province;
        this.city = city;
        this.district = district;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return radius;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
