package com.welvidex.guiyiyun.ui.myextra;

import android.widget.CalendarView;

import java.util.Locale;

/**
 * A day picked on the calendar is the birthday to save ("yyyy-MM-dd"), and "下一步" may be used.
 */
class BirthDateChangeListener implements CalendarView.OnDateChangeListener {
    private final BirthActivity activity;

    BirthDateChangeListener(BirthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
        activity.birthday = String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
        activity.nextButton.setEnabled(true);
    }
}
