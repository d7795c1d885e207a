package com.welvidex.guiyiyun.ui.main.region;

import android.view.View;

/**
 * A touched letter scrolls the city list to that letter's first city and shows the letter large in
 * the overlay for a second.
 */
class LetterTouchListener implements LetterChangeListener {
    private final CityListActivity activity;
    private final Runnable hideOverlay = new Runnable() {
        @Override
        public void run() {
            activity.overlayView.setVisibility(View.INVISIBLE);
        }
    };

    LetterTouchListener(CityListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTouchingLetterChanged(String letter) {
        Integer position = (Integer) activity.indexMap.get(letter);
        if (position != null) {
            activity.cityListView.setSelection(position + activity.cityListView.getHeaderViewsCount());
        }
        activity.overlayView.setText(letter);
        activity.overlayView.setVisibility(View.VISIBLE);
        activity.handler.removeCallbacks(hideOverlay);
        activity.handler.postDelayed(hideOverlay, 1000);
    }
}
