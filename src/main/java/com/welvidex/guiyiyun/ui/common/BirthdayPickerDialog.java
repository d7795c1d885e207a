/*
 * Date picker dialog whose latest selectable date is the moment the dialog is constructed, so a
 * dialog kept open past midnight does not allow the new day.
 */
package com.welvidex.guiyiyun.ui.common;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 选择日期（生日、就诊时间）的对话框：不能选今天以后的日期。
 */
public class BirthdayPickerDialog extends DatePickerDialog {

    public BirthdayPickerDialog(Context context, OnDateSetListener listener, int year, int month, int day) {
        super(context, listener, year, month, day);
        getDatePicker().setMaxDate(System.currentTimeMillis());
    }
}
