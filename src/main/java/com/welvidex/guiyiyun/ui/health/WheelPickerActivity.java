/*
 * Shows one NumberPicker for a single health-habit value, such as smoking years, drinking habit or
 * exercise time, and starts a save task for the chosen value. onCreate reads the extras "type",
 * "min", "max" and "value", which default to 0 when missing. setupPicker then uses type to choose
 * the title and any text labels. The OK button turns the picker position back into a value and
 * starts SaveValueTask once. Cancel finishes the screen, and onDestroy cancels any save that is
 * still pending. Type 7 is the only type whose picker positions stand for multiples of ten minutes
 * rather than the value itself.
 */
package com.welvidex.guiyiyun.ui.health;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.widget.ProgressDialog.MyProgress;

public class WheelPickerActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private NumberPicker numberPicker;
    /**
     * Selects the title, the labels and the ten-minute mapping used in both setupPicker and
     * onClick.
     */
    private int type;
    private int min;
    private int max;
    private int value;

    /**
     * Holds the running save; while it is set, further OK taps start nothing.
     */
    AsyncTask saveTask;
    MyProgress progressDialog;

    private AsyncTask startSaveTask(int type, int value) {
        return new SaveValueTask(this, type, value).execute();
    }

    /**
     * Builds a new MyProgress, wired to a ProgressCancelListener for this activity, and keeps it
     * in progressDialog so code holding the activity can reach it.
     */
    final void showSavingProgress() {
        ProgressCancelListener listener = new ProgressCancelListener(this);
        progressDialog = new MyProgress(this, listener);
        progressDialog.showDialog("提交中");
    }

    private void setupPicker(int type, int min, int max) {
        String title = "";
        String[] values = new String[0];
        switch (type) {
            case 0:
                title = "选择吸烟年限";
                break;
            case 1:
                title = "选择吸烟频次(支/天)";
                break;
            case 2:
                title = "选择饮酒习惯";
                values = new String[]{
                        "不饮酒",
                        "偶尔饮酒",
                        "经常饮酒",
                        "每天饮酒"};
                break;
            case 3:
                title = "选择饮酒数量(两/次)";
                break;
            case 4:
                title = "选择劳动强度";
                values = new String[]{
                        "轻体力",
                        "中体力",
                        "重体力",
                        "卧床"};
                break;
            case 5:
                title = "选择运动强度";
                values = new String[]{
                        "不运动",
                        "轻",
                        "中",
                        "重"
                };
                break;
            case 6:
                title = "选择运动频次(次/周)";
                break;
            case 7:
                title = "选择运动时长(分钟)";
                // One label per position, each ten times its index plus one. For example, min 0
                // and max 5 give "10", "20", … "60".
                values = new String[max - min + 1];
                for (int i = 0; i < max - min + 1; ++i) {
                    values[i] = "" + (i + 1) * 10;
                }
                break;
        }
        titleView.setText(title);
        // NumberPicker indexes the labels by position minus min. Types without labels show the raw
        // numbers, and types 2, 4 and 5 supply four labels each.
        if (values.length > 0)
            numberPicker.setDisplayedValues(values);
        numberPicker.setMinValue(min);
        numberPicker.setMaxValue(max);
        // Inverse of the label formula. With min 0, a value of 30 selects position 2, whose label
        // is "30".
        if (type == 7)
            numberPicker.setValue(value / 10 - 1);
        else
            numberPicker.setValue(value);
        // Makes the picker's first child view non-focusable; together with the hidden soft input
        // this keeps the entry from taking focus for typing.
        numberPicker.getChildAt(0).setFocusable(false);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnOK) {
            // Turns the position back into minutes for type 7; position 2 becomes (2+1)*10 = 30.
            // Every other type sends the position unchanged.
            int value = type == 7 ? (numberPicker.getValue() + 1) * 10 : numberPicker.getValue();
            // Skips the start when a task is already stored, so a double tap does not submit
            // twice.
            if (saveTask == null) {
                saveTask = startSaveTask(type, value);
            }
        } else if (view.getId() == R.id.btnCancle) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_wheel_picker_activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        max = intent.getIntExtra("max", 0);
        min = intent.getIntExtra("min", 0);
        value = intent.getIntExtra("value", 0);

        titleView = (TextView) findViewById(R.id.txtTitle);
        numberPicker = (NumberPicker) findViewById(R.id.numberPicker);

        setupPicker(type, min, max);

        findViewById(R.id.btnOK).setOnClickListener(this);
        findViewById(R.id.btnCancle).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Cancels with interruption and clears the field, so a save left running does not outlive
        // the screen.
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        super.onDestroy();
    }
}
