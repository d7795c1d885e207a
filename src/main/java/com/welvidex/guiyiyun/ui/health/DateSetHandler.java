/*
 * Writes the date picked in the dialog into the activity's time field and its text view.
 */
package com.welvidex.guiyiyun.ui.health;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * The picked date becomes the visit time, "yyyy-MM-dd".
 */
class DateSetHandler implements DatePickerDialog.OnDateSetListener {
    private final AddHealthDocActivity activity;

    DateSetHandler(AddHealthDocActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Months arrive counting from 0, so 1 is added; the zero padding makes month 0, day 5 read
        // "01-05".
        activity.time = String.format("%04d-%02d-%02d", year, month + 1, day);
        activity.timeText.setText(activity.time);
    }
}
