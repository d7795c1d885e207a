/*
 * Writes the date chosen in the picker into the history editor's time field.
 */
package com.welvidex.guiyiyun.ui.health;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * The picked date becomes the history's time, "yyyy-MM-dd".
 */
class HistoryDateSetListener implements DatePickerDialog.OnDateSetListener {
    private final EditMedicalHistoryActivity activity;

    HistoryDateSetListener(EditMedicalHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker months count from 0, so month 0 becomes "01" and day 5 becomes "05" in the
        // zero-padded text.
        activity.timeText.setText(String.format("%04d-%02d-%02d", year, month + 1, day));
    }
}
