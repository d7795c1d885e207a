/*
 * Weight step of the profile-completion flow. A horizontal ruler covering 0 to 200, preset to 20,
 * writes into a value TextView and a unit TextView. Next is handled by WeightNextClickListener,
 * which receives the value TextView. saveWeight runs one background save at a time under saveTask,
 * and onDestroy cancels it. Title-bar back and skip, and the stop-or-continue dialog, use listener
 * classes built with this activity.
 */
package com.welvidex.guiyiyun.ui.myextra;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidex.appclient.app.UserInfo;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.CommonDialog;
import com.welvidex.guiyiyun.ui.common.CommonDialogBuilder;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.widget.ProgressDialog.MyProgress;
import com.welvidex.widget.Ruler.HorizontalRulerView;

public class WeightActivity extends BaseActivity {
    /**
     * Non-null while a save is tracked; saveWeight ignores calls while it is set.
     */
    AsyncTask saveTask;
    MyProgress progressDialog;
    UserInfo userInfo;
    private TitleView titleBar;
    private String weight = "";

    private AsyncTask startSaveTask(String weight) {
        return new WeightSaveTask(this, weight).execute();
    }

    /**
     * Offers stopping or continuing the flow; a touch outside dismisses it without a choice.
     */
    final void showIncompleteInfoDialog() {
        CommonDialogBuilder builder = new CommonDialogBuilder(this);
        builder.setMessage("是否结束信息完善");
        builder.setMessageGravity(17);
        builder.setNegativeButton("不再提醒", new WeightStopRemindListener(this));
        builder.setPositiveButton("继续填写", new WeightContinueListener(this));
        CommonDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Package-visible, and does nothing while a save is tracked; the progress dialog is created
     * first so its cancel listener can reach the task.
     */
    final void saveWeight(String weight) {
        if (saveTask == null) {
            progressDialog = new MyProgress(this, new WeightProgressCancelListener(this));
            progressDialog.showDialog("保存中");
            saveTask = startSaveTask(weight);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_extra_weight_activity);
        ImageView imgSex = (ImageView) findViewById(R.id.imgSex);
        ImageView imgBir = (ImageView) findViewById(R.id.imgBir);
        ImageView imgHei = (ImageView) findViewById(R.id.imgHeight);
        ImageView imgWei = (ImageView) findViewById(R.id.imgWeight);
        titleBar = (TitleView) findViewById(R.id.title_bar);
        titleBar.showLeftTextRightText("完善资料", "跳过", new WeightBackListener(this), new WeightSkipListener(this));
        // Marks all four step indicators (sex, birthday, height, weight) as reached.
        imgSex.setSelected(true);
        imgBir.setSelected(true);
        imgHei.setSelected(true);
        imgWei.setSelected(true);
        final HorizontalRulerView ruler = (HorizontalRulerView) findViewById(R.id.custom_hor_view);
        final TextView weight = (TextView) findViewById(R.id.textView3);
        final TextView kg = (TextView) findViewById(R.id.textView4);
        // The range is 0 to 200, and the preset 20 lies inside it.
        ruler.setMaxValue(200);
        ruler.setMinValue(0);
        // The ruler takes both the number view and the unit view.
        ruler.addTextView(weight, kg);
        ruler.setInitialValue(20);
        final Button btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new WeightNextClickListener(this, weight));
        // Next is enabled from the start, since the ruler always holds a value.
        btnNext.setEnabled(true);
        userInfo = getLoginInfo().getUserInfo();
    }

    @Override
    protected void onDestroy() {
        // The save is cancelled before super.onDestroy.
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        super.onDestroy();
    }
}
