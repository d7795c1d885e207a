/*
 * Lets the user pick a number of up to three digits, with one NumberPicker per digit, and returns
 * it to the caller. onCreate reads the mode from the "number_picker" extra and the starting value
 * from "number_picker_value2", then splits that value across the pickers. It also finds the
 * EditText inside each picker. On OK, onClick rebuilds the number from those text fields and
 * returns it as "number_picker_value" with RESULT_OK; Cancel just closes. In mode 1018 the
 * hundreds picker is hidden and only two digits are used.
 */
package com.welvidex.guiyiyun.ui.health;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

/**
 * 自制的NumberPicker
 */
public class NumberPickerActivity extends BaseActivity implements View.OnClickListener {
    private int type;
    private NumberPicker hundredsPicker; //百位
    private NumberPicker tensPicker; //十位
    private NumberPicker unitsPicker; //个位
    private EditText hundredsEdit;
    private EditText tensEdit;
    private EditText unitsEdit;

    /**
     * Returns the first direct child at this level that is an EditText, or null when the loop
     * finds none.
     */
    private EditText findEditText(ViewGroup v) {
        final int count = v.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = v.getChildAt(i);
            if (child instanceof ViewGroup) {
                findEditText((ViewGroup) child);
            } else if (child instanceof EditText) {
                return (EditText) child;
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancle:
                finish();
                break;
            case R.id.btnOk:
                int value = 0;
                // Digits are read from the pickers' text fields. In mode 1018, tens "4" and units
                // "7" give 47. In any other mode the hundreds digit counts 100, so "1", "2", "5"
                // give 125.
                if (type == 1018) {
                    value = Integer.parseInt(tensEdit.getText().toString()) * 10 + Integer.parseInt(unitsEdit.getText().toString());
                } else {
                    value = Integer.parseInt(hundredsEdit.getText().toString()) * 100 + Integer.parseInt(tensEdit.getText().toString()) * 10 + Integer.parseInt(unitsEdit.getText().toString());
                }
                // The result goes back under a different key ("number_picker_value") from the one
                // the start value came in ("number_picker_value2").
                setResult(Activity.RESULT_OK, new Intent().putExtra("number_picker_value", value));
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.number_picker_activity);
        type = getIntent().getIntExtra("number_picker", 0);
        int value = getIntent().getIntExtra("number_picker_value2", 0);
        hundredsPicker = (NumberPicker) findViewById(R.id.numberPicker1);
        tensPicker = (NumberPicker) findViewById(R.id.numberPicker2);
        unitsPicker = (NumberPicker) findViewById(R.id.numberPicker3);
        // The hundreds digit runs 0 to 2, so three-digit values go up to 299; tens and units run 0
        // to 9.
        hundredsPicker.setMaxValue(2);
        hundredsPicker.setMinValue(0);
        tensPicker.setMaxValue(9);
        tensPicker.setMinValue(0);
        unitsPicker.setMaxValue(9);
        unitsPicker.setMinValue(0);
        // Blocks focus on each picker's inner widgets so the embedded text fields do not take
        // focus.
        hundredsPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        tensPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        unitsPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Splits the start value into digits: 173 in mode 1019 or 1017 gives 1, 7, 3, and 65 in
        // mode 1018 gives 6 and 5. Any other mode leaves every picker at its initial value.
        if (type == 1018) {
            hundredsPicker.setVisibility(View.GONE);
            tensPicker.setValue(value / 10);
            unitsPicker.setValue(value % 10);
        } else if (type == 1019) {
            hundredsPicker.setValue(value / 100);
            tensPicker.setValue(value % 100 / 10);
            unitsPicker.setValue(value % 100 % 10);
        } else if (type == 1017) {
            hundredsPicker.setValue(value / 100);
            tensPicker.setValue(value % 100 / 10);
            unitsPicker.setValue(value % 100 % 10);
        }
        // Looked up after the values are set. The number input type limits typing in each field to
        // digits.
        hundredsEdit = findEditText(hundredsPicker);
        tensEdit = findEditText(tensPicker);
        unitsEdit = findEditText(unitsPicker);
        // An assert is checked only when assertions are enabled in the runtime.
        assert (hundredsEdit != null && tensEdit != null && unitsEdit != null);
        hundredsEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        tensEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        unitsEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        Button btnOk = (Button) findViewById(R.id.btnOk);
        Button btnCancle = (Button) findViewById(R.id.btnCancle);
        btnOk.setOnClickListener(this);
        btnCancle.setOnClickListener(this);
    }
}
