package com.welvidex.guiyiyun.ui.mydoctor;

import android.support.v4.view.ViewPager;

/**
 * Turning a page of the signed doctors keeps the current page and shows the arrows that lead on from it.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {
    private final PrivateDoctorActivity activity;

    PageChangeListener(PrivateDoctorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        activity.currentPage = position;
        activity.updateArrows(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
