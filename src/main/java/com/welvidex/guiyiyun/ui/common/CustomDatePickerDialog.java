/*
 * Year-and-month picker built as an AlertDialog. It inflates a CustomDatePicker, starts it at the
 * given date, caps it at the current time, and hides the platform's day column when that column
 * can be found. The positive button reports the picker's current year, month and day to the
 * listener; the negative button only closes the dialog.
 */
package com.welvidex.guiyiyun.ui.common;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;

import com.welvidex.guiyiyun.R;

/**
 * 选择年月的对话框：CustomDatePicker 去掉日，确定后以所选年、月（及原来的日）回调。
 */
public class CustomDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private final CustomDatePicker datePicker;
    private final DatePickerDialog.OnDateSetListener listener;

    public CustomDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener listener, int year,
                                  int month, int day) {
        super(context);
        this.listener = listener;
        View view = View.inflate(context, R.layout.common_date_picker_dialog, null);
        datePicker = (CustomDatePicker) view.findViewById(R.id.dataPicker);
        datePicker.updateDate(year, month, day);
        datePicker.setMaxDate(System.currentTimeMillis());
        // Looks up the platform's internal view id named "day". If the picker has no view with
        // that id, the day column stays visible.
        View dayField = datePicker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
        if (dayField != null) {
            dayField.setVisibility(View.GONE);
        }
        setView(view);
        setButton(BUTTON_POSITIVE, "确定", this);
        setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            // Clearing focus commits any value still being edited in a picker field before the
            // values are read.
            datePicker.clearFocus();
            listener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }
    }
}
