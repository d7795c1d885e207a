package com.welvidex.guiyiyun.ui.main.region;

import com.welvidex.guiyiyun.R;

/**
 * The hot cities' grid above the city list.
 */
class HotCityAdapter extends CityNameAdapter {
    HotCityAdapter(CityListActivity activity) {
        super(activity, R.layout.common_region_hot_city_item);
    }
}
