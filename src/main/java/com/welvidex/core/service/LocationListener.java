package com.welvidex.core.service;

/**
 * Receives a location fix: latitude, longitude and address (on a failed fix the coordinates are
 * Double.MIN_VALUE). BaseActivity.onLocationResult has this form, so a screen implements it as is.
 */
public interface LocationListener {
    void onLocationResult(double latitude, double longitude, String address);
}
