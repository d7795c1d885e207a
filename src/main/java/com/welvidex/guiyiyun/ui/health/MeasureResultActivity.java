/*
 * Shows a measurement just taken, passed in as a serialized MeasureResult. It fills every view
 * during onCreate and starts location lookup. When the first location arrives, onLocationResult
 * stores the coordinates and city on the result and uploads it with UploadMeasureTask behind a
 * cancellable progress dialog. The upload outcome sets the text of one button to free signing,
 * consult, or retry upload, and onClick chooses its action by comparing that text. The uploadTask
 * field is set in onPreExecute and cleared on finish or cancel, and it stops a second upload from
 * starting while one is running. The share helpers draw the result values onto a background image
 * and pass it, with a tip text, to ShareActivity.
 */
package com.welvidex.guiyiyun.ui.health;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidex.data.model.MeasureResult;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.common.BitmapUtil;
import com.welvidex.guiyiyun.ui.common.AnsView;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.ClickListener;
import com.welvidex.guiyiyun.ui.common.MyScrollView;
import com.welvidex.guiyiyun.ui.common.NoScrollListView;
import com.welvidex.guiyiyun.ui.common.ShareImageBuilder;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.guiyiyun.ui.common.TpView;
import com.welvidex.guiyiyun.ui.consult.ConsultDoctorActivity;
import com.welvidex.guiyiyun.ui.mydoctor.DoctorListActivity;
import com.welvidex.share.ShareActivity;
import com.welvidex.share.ShareConfig;
import com.welvidex.widget.ProgressDialog.MyProgress;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.HeartChartView;
import org.json.JSONArray;
import org.json.JSONException;

/**测量结果页*/
public class MeasureResultActivity extends BaseActivity implements View.OnClickListener {

    /**标题栏*/
    TitleView titleBar;
    /**上传*/
    AsyncTask uploadTask;
    /**进度*/
    MyProgress progressDialog;
    /**测量结果*/
    private MeasureResult measureResult;
    /**收缩压和舒张压*/
    private TextView bpText;
    /**心率*/
    private TextView hrText;
    /**位置位置信息*/
    private TextView addrText;
    /**显示心电图*/
    private HeartChartView heartChart;
    /**签约医生布局*/
    private View signLayout;
    /**签约按钮*/
    Button signButton;

    /**
     * Made visible by updateSignButton, by a failed upload, or by cancelling the progress dialog.
     */
    View btnLayout;

    private TpView tpView;
    private AnsView ansView;
    private AsyncTask pendingTask;
    /**指标列表*/
    NoScrollListView listView;
    /**指标适配器*/
    private MeasureIndicatorAdapter adapter;
    /**心电预览图片*/
    ImageView ecgIcon;

    boolean shareRequested = false;

    /**
     * 格式化数字
     */
    private String formatNumber(Number number) {
        // A negative value such as -1 shows as "--"; any other value uses its toString.
        return number.doubleValue() < 0 ? "--" : (number + "");
    }

    /**
     * 显示提交进度框
     */
    final void showSubmitProgress() {
        // Cancelling this dialog goes to UploadProgressCallback, which cancels the upload and
        // offers a retry. The dialog is kept in a field so onPostExecute and onDestroy can dismiss
        // it.
        progressDialog = new MyProgress(this, new UploadProgressCallback(this));
        progressDialog.showDialog("提交中");
    }

    /**
     * 只显示指定id的布局，其它隐藏
     */
    private void showOnlyLayout(int visibleId) {
        // Shows the block whose id matches and hides the other five; an id outside the list hides
        // all six.
        int[] ids = new int[]{R.id.dyLL, R.id.zcLL, R.id.gzLL, R.id.gy1LL,
                R.id.gy2LL, R.id.gy3LL};
        for (int i = 0; i < ids.length; i++) {
            LinearLayout linearLayout = (LinearLayout) findViewById(ids[i]);
            if (visibleId == ids[i]) {
                linearLayout.setVisibility(View.VISIBLE);
            } else {
                linearLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示各种指标信息
     */
    private void showIndicators(MeasureResult result) {
        //SDNN, HR,age, VLF, LF, LF/HF, and TP
        List<Pair<String, String>> dataList = new ArrayList<>();
        dataList.add(new Pair<>("AGE", formatNumber(result.getAge())));
        dataList.add(new Pair<>("SDNN", formatNumber(result.getSdnn())));
        dataList.add(new Pair<>("HR", formatNumber(result.getHr())));
        dataList.add(new Pair<>("Ans Age", formatNumber(result.getAnsAge())));

        dataList.add(new Pair<>("VLF", formatNumber(result.getVlf())));
        dataList.add(new Pair<>("LF", formatNumber(result.getLf())));
        dataList.add(new Pair<>("HF", formatNumber(result.getHf())));

        // -1 marks a missing LF or HF. Otherwise the ratio is printed with two decimals; for
        // example, a ratio of 1.5 shows as "1.50".
        if (result.getLf() == -1 || result.getHf() == -1) {
            dataList.add(new Pair<>("LF/HF", "--"));
        } else {
            dataList.add(new Pair<>("LF/HF", String.format("%.2f", result.getLf() / result.getHf())));
        }
        dataList.add(new Pair<>("TP", formatNumber(result.getTp())));
        adapter = new MeasureIndicatorAdapter(this, dataList);
        listView.setAdapter(adapter);
    }

    /**
     * 更新签约按钮
     */
    private void updateSignButton(boolean canFree) {
        // The button text set here is compared exactly in onClick, so changing these strings means
        // changing onClick and onActivityResult too. canFree true shows the sign block with the
        // free-signing label; false hides it and shows the consult label.
        btnLayout.setVisibility(View.VISIBLE);
        if (canFree) {
            signLayout.setVisibility(View.VISIBLE);
            signButton.setText("免费签约医生");
        } else {
            signLayout.setVisibility(View.GONE);
            signButton.setText("咨询医生");
        }
    }

    /**
     * 打开咨询医生
     */
    private void openConsultDoctor() {
        Intent intent = new Intent(this, ConsultDoctorActivity.class);
        intent.putExtra("origin_type", 3);
        // The consult screen gets origin type 3 and the id of this result.
        intent.putExtra("origin_id", measureResult.getId());
        startActivity(intent);
    }


    @Override
    public void onLocationResult(double latitude, double longitude, String city) {
        //找地址失败
        if (TextUtils.isEmpty(city)) {
            // An empty city shows the failure text, but the coordinates and the empty city are
            // still stored and the upload still runs.
            addrText.setText("定位失败");
        } else {
            addrText.setText(city);
        }
        measureResult.setLatitude(latitude);
        measureResult.setLongitude(longitude);
        measureResult.setAddress(city);
        // uploadTask is set in onPreExecute, so a running upload is not started again.
        // stopLocation then ends further location updates.
        if (uploadTask == null) {
            uploadMeasure(measureResult);
        }
        stopLocation();
    }

    /**
     * 显示测量结果
     */
    private void showMeasureResult(MeasureResult result) {
        if (result != null) {
            // Both values go through formatNumber; for example, sbp 120 and dbp -1 show as
            // "120/--".
            bpText.setText(formatNumber(result.getSbp()) + "/" + formatNumber(result.getDbp()));
            hrText.setText(formatNumber(result.getHr()));
            showBpCategory(result.getSbp());

            List<Integer> ecgDatas = parseIntList(result.getEcgData());
            // An empty ECG list only raises a toast; the chart is still initialised with that
            // empty list.
            if (ecgDatas.size() == 0) {
                toastShortInfo("无心电图数据");
            }
            if (heartChart != null)
                heartChart.init(ecgDatas);
            // This placeholder stays until onLocationResult replaces it with the city or the
            // failure text.
            addrText.setText("定位中...");


        }
    }

    /**
     * 显示血压分类
     */
    private void showBpCategory(int sbp) {
        if (sbp < 90) {
            showOnlyLayout(R.id.dyLL);
        } else if (sbp >= 90 && sbp < 120) {
            showOnlyLayout(R.id.zcLL);
        } else if (sbp >= 120 && sbp < 140) {
            showOnlyLayout(R.id.gzLL);
        } else if (sbp >= 140 && sbp < 160) {
            showOnlyLayout(R.id.gy1LL);
        } else if (sbp >= 160 && sbp < 180) {
            showOnlyLayout(R.id.gy2LL);
        } else if (sbp >= 180) {
            showOnlyLayout(R.id.gy3LL);
        }
    }

    /**
     * 开始上传测量结果
     */
    private AsyncTask uploadMeasure(MeasureResult result) {
        // execute runs onPreExecute on the calling thread first, so uploadTask is set before the
        // background work starts.
        return new UploadMeasureTask(this, result).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 333 && resultCode == RESULT_OK) {
            if (data == null || data.getStringExtra("finish") == null) {
                signLayout.setVisibility(View.GONE);
                signButton.setText("咨询医生");
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sign) {
            Button btn = (Button) v;
            // The action follows the current button text. A retry starts only when no upload is in
            // progress.
            if (btn.getText().toString().equals("免费签约医生")) {
                Intent intent = new Intent(this, DoctorListActivity.class);
                intent.putExtra("FREE", true);
                intent.putExtra("type", 1);
                intent.putExtra("ROOTI_ID", measureResult.getRootId());
                startActivityForResult(intent, 333);
            } else if (btn.getText().toString().equals("咨询医生")) {
                openConsultDoctor();
            } else if (btn.getText().toString().equals("重试上传") && uploadTask == null) {
                uploadMeasure(measureResult);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_measure_result_activity);
        startLocation();
        initLocation();


        Typeface tFace = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTPro-Th.otf");
        measureResult = (MeasureResult) getIntent().getSerializableExtra("measureResult");
        titleBar = (TitleView) findViewById(R.id.title_bar);
        titleBar.showLeftImageTitle("测量结果", new ResultBackClickListener(this));

        LinearLayout chartLayout = (LinearLayout) findViewById(R.id.chart);


        bpText = (TextView) findViewById(R.id.txtBP);
        hrText = (TextView) findViewById(R.id.txtHR);
        addrText = (TextView) findViewById(R.id.txtAddr);

        signLayout = findViewById(R.id.sign_a_doctor_layout);
        btnLayout = findViewById(R.id.btn_layout);

        signButton = (Button) findViewById(R.id.btn_sign);


        ansView = (AnsView) findViewById(R.id.ansLayout);
        tpView = (TpView) findViewById(R.id.tpLayout);


        ecgIcon = (ImageView) findViewById(R.id.ecgIcon);
        listView = (NoScrollListView) findViewById(R.id.listView);

        ansView.initView(this);
        tpView.initView(this);

        // These calls come after initView above.
        tpView.setTp(measureResult.getTp());
        ansView.update(measureResult.getAge(), measureResult.getAnsAge(), measureResult.getBalance());
        showIndicators(measureResult);
        bpText.setTypeface(tFace);
        hrText.setTypeface(tFace);
        signButton.setOnClickListener(this);

        //心电图
        heartChart = new HeartChartView(this, chartLayout);

        //设置焦点
        MyScrollView mSView = (MyScrollView) findViewById(R.id.scroll);
        mSView.requestChildFocus((LinearLayout) findViewById(R.id.numBp), null);

        showMeasureResult(measureResult);

        LinearLayout ecgLayout = (LinearLayout) findViewById(R.id.ecgLL);
        ecgLayout.setOnClickListener(new EcgResultClickListener(this));


    }

    @Override
    protected void onDestroy() {
        // Location updates stop and any running upload is cancelled before the dialog is
        // dismissed, so no callback updates the screen after it is destroyed.
        stopLocation();
        if (uploadTask != null) {
            uploadTask.cancel(true);
            uploadTask = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        super.onDestroy();
    }

    /**
     * 分享功能
     */
    private void shareResult(String localImagePath) {
        //生成分享图片
        String imgUrl = buildShareImage();
        // If building the share image fails, the saved launcher icon file is shared instead; that
        // fallback can also return null.
        if (imgUrl == null) {
            imgUrl = saveScreenshot();
        }
        ShareConfig config = new ShareConfig();
        // A tension value above 0 makes the tension tip the share text; otherwise the autonomic
        // balance tip is used. The same tip fills all three text fields.
        if (measureResult.getTp() > 0) {
            config.setContent(tpView.getTpLevelTip());
            config.setSummary(tpView.getTpLevelTip());
            config.setWbDefaultText(tpView.getTpLevelTip());
        } else {
            config.setContent(ansView.getAnsBalLevelTip());
            config.setSummary(ansView.getAnsBalLevelTip());
            config.setWbDefaultText(ansView.getAnsBalLevelTip());
        }

        // The link target is the given path turned into an absolute URL by the app client, while
        // the image comes from the local file path.
        config.setTargetUrl(getAppClient().getHttpAbsoluteUrl(localImagePath));
        config.setTitle("我正在使用FT-HEALTH");
        config.setImgShare(1);

        config.setImgUrl(imgUrl);
        config.setAppName(getString(R.string.app_name));
        config.setLogo(R.drawable.ic_launcher);

        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("shareConfig", config);
        startActivity(intent);
    }

    /**
     * 构建自动分享图片
     *
     * @return 分享图片本地路径，如果构建失败，则返回null
     */
    private String buildShareImage() {
        // Values are drawn onto the share background. The heart rate and blood pressure share one
        // row; the tension value and its level text form a second row; the autonomic age and
        // balance text form a third. The level icon and the level text image are drawn last.
        ShareImageBuilder shareImageBuilder = new ShareImageBuilder(this,
                R.drawable.bg_share_measure);
        //绘制心率
        shareImageBuilder.drawText(measureResult.getHr() + "", 32,
                Color.parseColor("#ff5245"), 281, 131);
        //绘制血压
        shareImageBuilder.drawText(measureResult.getSbp() + "/" + formatNumber(measureResult.getDbp()), 32,
                Color.parseColor("#339c00"), 71, 131);

        //绘制紧张等级
        shareImageBuilder.drawCenteredText(measureResult.getTp() + "", 18,
                Color.WHITE, false, 35, 258, 129, 274, Paint.Align.CENTER);

        //绘制紧张评估文本
        shareImageBuilder.drawCenteredText(getTpLevelText(), 18,
                Color.WHITE, false, 232, 258, 326, 274, Paint.Align.CENTER);
        //绘制自主神经年龄
        shareImageBuilder.drawCenteredText(measureResult.getAnsAge() + "岁", 18,
                Color.WHITE, false, 35, 316, 129, 332, Paint.Align.CENTER);

        //绘制自主神经平衡文本
        shareImageBuilder.drawCenteredText(getAnsLevelText(), 18,
                Color.WHITE, false, 232, 316, 326, 332, Paint.Align.CENTER);

        //绘制紧张分级图标
        shareImageBuilder.drawImage(getTpLevelIcon(), 147, 254);
        // The tension-level text image is drawn at the left edge.
        shareImageBuilder.drawImage(getTpLevelTextImage(), 0, 64);

        return shareImageBuilder.build();
    }


    /**
     * 获取自主神经等级描述
     */
    private String getAnsLevelText() {
        String strLevel = "";
        // Levels 1 to 5 map to a label; any other level returns an empty string.
        switch (ansView.getAnsLevel()) {
            case 1:
                strLevel = "平和";
                break;
            case 2:
                strLevel = "疲劳";
                break;
            case 3:
                strLevel = "超疲惫";
                break;
            case 4:
                strLevel = "亢奋";
                break;
            case 5:
                strLevel = "超兴奋";
                break;
        }
        return strLevel;
    }

    /**
     * 获取当前紧张等级用于分享的图标
     */
    private int getTpLevelIcon() {
        int res = 0;
        // Levels 1 to 5 map to an icon; any other level leaves the resource id at 0.
        switch (tpView.getTpLevel()) {
            case 1:
                res = R.drawable.icon_share_measure_1;
                break;
            case 2:
                res = R.drawable.icon_share_measure_2;
                break;
            case 3:
                res = R.drawable.icon_share_measure_3;
                break;
            case 4:
                res = R.drawable.icon_share_measure_4;
                break;
            case 5:
                res = R.drawable.icon_share_measure_5;
                break;
        }
        return res;
    }

    /**
     * 获取当前紧张等级用于分享的文字图片
     */
    private int getTpLevelTextImage() {
        int res = 0;
        // Same mapping as getTpLevelIcon, but for the text images; an unmatched level gives 0.
        switch (tpView.getTpLevel()) {
            case 1:
                res = R.drawable.txt_share_measure_1;
                break;
            case 2:
                res = R.drawable.txt_share_measure_2;
                break;
            case 3:
                res = R.drawable.txt_share_measure_3;
                break;
            case 4:
                res = R.drawable.txt_share_measure_4;
                break;
            case 5:
                res = R.drawable.txt_share_measure_5;
                break;
        }
        return res;
    }


    /**
     * 获取当前紧张等级用于分享的图标文本
     */
    private String getTpLevelText() {
        String strLevel = "";
        // Levels 1 to 5 map to a label; any other level gives an empty string.
        switch (tpView.getTpLevel()) {
            case 1:
                strLevel = "虚弱";
                break;
            case 2:
                strLevel = "健康";
                break;
            case 3:
                strLevel = "运动达人";
                break;
            case 4:
                strLevel = "钢铁侠";
                break;
            case 5:
                strLevel = "超人";
                break;
        }
        return strLevel;
    }

    /**
     * 将应用图标保存到临时文件，并返回图片路径
     */
    private String saveScreenshot() {
        // The external cache is tried first and the internal cache is the fallback. A temp file
        // named screen…png is created there, and the launcher logo is written into it through
        // BitmapUtil. Its path is returned, or null if there is no directory or the file cannot be
        // created.
        File cacheDir = getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = getCacheDir();
        }
        if (cacheDir == null) {
            Log.e("ads", "获取临时目录失败");
        } else {
            File imageFile = null;
            try {
                imageFile = File.createTempFile("screen", ".png", cacheDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (imageFile == null) {
                Log.e("ads", "创建截屏文件失败");
            } else {
                BitmapUtil.setLogoBitmap(this, R.drawable.ic_launcher3, imageFile.getAbsolutePath());
                return imageFile.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * 将以‘，’分隔的整数列表字符串转换成List[Integer]
     */
    public List parseIntList(String str) {
        // Null or empty input gives an empty list. Unbracketed text is wrapped, so "5,6" becomes
        // "[5,6]". Non-numeric entries become 0, and malformed JSON is logged and gives an empty
        // list.
        List<Integer> result;
        if (TextUtils.isEmpty(str)) {
            result = new ArrayList<>();
        } else {
            if (!str.startsWith("[")) {
                str = String.format("[%s]", str);
            }
            result = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(str);
                for (int i = 0; i < jsonArray.length(); i++) {
                    int value = jsonArray.optInt(i, 0);
                    result.add(value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 返回：测量页重新加载趋势图
     */
    static class ResultBackClickListener implements ClickListener {
        private final MeasureResultActivity activity;

        ResultBackClickListener(MeasureResultActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick() {
            // Going back always reports RESULT_OK, whether or not the upload has finished.
            activity.setResult(RESULT_OK);
            activity.finish();
        }
    }

    static class UploadProgressCallback implements DialogInterface.OnCancelListener {
        private final MeasureResultActivity activity;

        UploadProgressCallback(MeasureResultActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // This acts only while an upload is running. It cancels the upload and switches the
            // button to retry, which onClick then handles.
            if (activity.uploadTask != null) {
                activity.uploadTask.cancel(true);
                activity.uploadTask = null;
                activity.btnLayout.setVisibility(View.VISIBLE);
                activity.signLayout.setVisibility(View.GONE);
                activity.signButton.setText("重试上传");
            }
        }
    }

    /**
     * 上传测量结果：成功后按能否免费签约显示按钮，失败时按钮为"重试上传"
     */
    static class UploadMeasureTask extends AsyncTask<Void, Void, Boolean> {
        private final MeasureResultActivity activity;
        private final MeasureResult result;
        private String error;

        UploadMeasureTask(MeasureResultActivity activity, MeasureResult result) {
            this.activity = activity;
            this.result = result;
        }

        @Override
        protected void onPreExecute() {
            // Set on the UI thread before the background work starts, so both onLocationResult and
            // the retry branch in onClick see that an upload is running.
            activity.uploadTask = this;
            activity.showSubmitProgress();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The client returns whether free signing is available. Any exception is caught
                // and returns null, which onPostExecute treats as a failure.
                return activity.getAppClient().uploadMeasure(result);
            } catch (Exception e) {
                error = e.getMessage();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Boolean canFree) {
            activity.uploadTask = null;
            // progressDialog was created in onPreExecute through showSubmitProgress, so it is set
            // by the time this runs.
            activity.progressDialog.dismiss();
            if (canFree == null) {
                activity.toastShortInfo(error);
                activity.btnLayout.setVisibility(View.VISIBLE);
                activity.signLayout.setVisibility(View.GONE);
                activity.signButton.setText("重试上传");
            } else {
                // RESULT_OK is set here only after a successful upload, and then the button is
                // updated for free signing or consult.
                activity.setResult(RESULT_OK);
                activity.updateSignButton(canFree);
            }
        }
    }

    /**
     * 展开或收起测量指标
     */
    static class EcgResultClickListener extends IndicatorFoldListener {
        EcgResultClickListener(MeasureResultActivity activity) {
            // Built in onCreate after listView and ecgIcon are found, because both are read here.
            super(activity.listView, activity.ecgIcon);
        }
    }
}
