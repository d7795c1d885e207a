package com.welvidex.guiyiyun.ui.main.region;

import android.view.View;
import android.widget.AdapterView;

import com.welvidex.business.model.City;

/**
 * A tapped city of the list is the chosen city; the header rows (location, hot cities) are not
 * cities.
 */
class LetterTouchTask implements AdapterView.OnItemClickListener {
    private final CityListActivity activity;

    LetterTouchTask(CityListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof City) {
            CitySearchAdapter.choose(activity, (City) item);
        }
    }
}
