/*
 * Shows a NumberPicker limited to 0–100 that starts at the incoming "number_picker_value" extra,
 * or 0 if it is absent. onComfirmClick returns the chosen value under the same key with RESULT_OK
 * and closes.
 */
package com.welvidex.guiyiyun.ui.textchat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

public class AgeSelectActivity extends BaseActivity {
	private NumberPicker agePicker;
	
	public void onComfirmClick(View v) {
		
		Intent i = new Intent().putExtra("number_picker_value", agePicker.getValue()) ;
		setResult(RESULT_OK, i) ;
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState) ;
		setContentView(R.layout.consult_by_text_age_select_activity) ;
		agePicker = (NumberPicker) findViewById(R.id.numberPicker);
		agePicker.setMaxValue(100);
		agePicker.setMinValue(0);
		// Blocking descendant focus stops the picker's inner text field from taking focus, so
		// values change by scrolling rather than by the keyboard.
		agePicker.setDescendantFocusability(
				NumberPicker.FOCUS_BLOCK_DESCENDANTS) ;
		agePicker.setValue(getIntent().getIntExtra("number_picker_value",0));
	}
	
}
