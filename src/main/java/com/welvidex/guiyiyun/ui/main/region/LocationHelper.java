package com.welvidex.guiyiyun.ui.main.region;

/**
 * Starts locating the user for the city list: the fix comes to CityListActivity.onLocationResult,
 * which looks up the located city. The activity stops the location client when it is destroyed.
 */
class LocationHelper {

    LocationHelper(CityListActivity activity) {
        activity.startLocation();
    }
}
