/*
 * Shows one stored measurement, fetched by the id passed in the intent extra "health_measure".
 * onCreate binds the views, wires the consult button and the ECG row, then starts LoadDetailTask.
 * That task fetches a MeasureDetail in the background. Its onPostExecute fills in blood pressure
 * and heart rate, the autonomic and tension views, the indicator list, the doctor's suggestion,
 * the ECG chart and the address. The loadTask field is shared by the activity and the task:
 * onCreate sets it, onPostExecute clears it, and onDestroy cancels it if it is still running.
 */
package com.welvidex.guiyiyun.ui.health;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidex.appclient.app.DoctorCard;
import com.welvidex.data.model.MeasureDetail;
import com.welvidex.data.model.MeasureResult;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.AnsView;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.FinishClickListener;
import com.welvidex.guiyiyun.ui.common.MyScrollView;
import com.welvidex.guiyiyun.ui.common.NoScrollListView;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.guiyiyun.ui.common.TpView;
import com.welvidex.guiyiyun.ui.consult.ConsultDoctorActivity;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.HeartChartView;
import org.json.JSONArray;
import org.json.JSONException;

/**测量结果详情页*/
public class MeasureDetailActivity extends BaseActivity {
    private AsyncTask pendingTask;
    /**标题栏*/
    private TitleView titleBar;
    private TpView tpView;
    private AnsView ansView;
    /**收缩压和舒张压*/
    TextView bpText;
    /**心率*/
    TextView hrText;
    /**位置位置信息*/
    TextView addrText;

    /**显示心电图*/
    HeartChartView heartChart;
    /**指标列表*/
    NoScrollListView listView;
    /**指标适配器*/
    private MeasureIndicatorAdapter adapter;
    /**咨询医生按钮*/
    private Button consultButton;


    LinearLayout docSuggestionLayout;
    private TextView doctorNameText;
    private TextView doctorDeptText;
    private TextView doctorTitleText;
    private TextView suggestionText;
    private TextView consultTimeText;

    //位置图标
    private LinearLayout locationLayout;

    /**心电预览图片*/
    ImageView ecgIcon;

    /**
     * Holds the running LoadDetailTask so onDestroy can cancel it. The null check in onCreate
     * keeps a second load from starting while one is tracked.
     */
    AsyncTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_measure_detail_activity);
        //获取测量id
        long measureId = getIntent().getLongExtra("health_measure", 0);

        // This typeface is applied to the blood pressure and heart rate numbers further down.
        Typeface tFace = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTPro-Th.otf");
        //标题栏
        titleBar = (TitleView) findViewById(R.id.title_bar);
        titleBar.showLeftImageTitle("测量详情", new BackClickListener(this));

        LinearLayout chartLayout = (LinearLayout) findViewById(R.id.chart);


        docSuggestionLayout = (LinearLayout) findViewById(R.id.docSuggestionLL);

        //位置图标
        locationLayout = (LinearLayout) findViewById(R.id.locationLL);

        ecgIcon = (ImageView) findViewById(R.id.ecgIcon);
        listView = (NoScrollListView) findViewById(R.id.listView);


        bpText = (TextView) findViewById(R.id.txtBP);
        hrText = (TextView) findViewById(R.id.txtHR);
        addrText = (TextView) findViewById(R.id.txtAddr);

        //咨询医生按钮
        consultButton = (Button) findViewById(R.id.btnConsult);
        // The listener keeps the measurement id; if the intent had no extra, that id is 0.
        consultButton.setOnClickListener(new ConsultClickListener(this, measureId));
        //心电详情按钮
        LinearLayout ecgLayout = (LinearLayout) findViewById(R.id.ecgLL);
        ecgLayout.setOnClickListener(new EcgDetailClickListener(this));

        bpText.setTypeface(tFace);
        hrText.setTypeface(tFace);

        //心电图
        heartChart = new HeartChartView(this, chartLayout);
        //紧张图
        tpView = (TpView) findViewById(R.id.tpLayout);
        //自律图
        ansView = (AnsView) findViewById(R.id.ansLayout);

        // Both views are initialised here because onPostExecute later calls ansView.update and
        // tpView.setTp on them.
        ansView.initView(this);
        tpView.initView(this);

        // The doctor text views must exist before LoadDetailTask finishes and showDoctorSuggestion
        // writes into them.
        findDoctorViews();

        //设置焦点
        MyScrollView mSView = (MyScrollView) findViewById(R.id.scroll);
        // Asks the scroll view to bring the blood pressure block into focus.
        mSView.requestChildFocus((LinearLayout) findViewById(R.id.numBp), null);


        //加载数据
        if (loadTask == null) {
            loadTask = loadDetail(measureId);
        }
    }

    /**
     * 加载测量详细数据
     */
    private AsyncTask loadDetail(long measureId) {
        // AsyncTask.execute returns the task itself, so the caller can store it and cancel it
        // later.
        return new LoadDetailTask(this, measureId).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pendingTask is only cleared here; nothing in this class starts it.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        if (loadTask != null) {
            // With cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so a
            // destroyed activity gets no UI updates.
            loadTask.cancel(true);
            loadTask = null;
        }
    }


    /**
     * 格式化数字
     */
    private String formatNumber(Number number) {
        // Any negative value shows as "--" (for example -1 gives "--"). Other values use the
        // Number's own toString, so 72 shows as "72" and a Double 72.0 shows as "72.0".
        return number.doubleValue() < 0 ? "--" : (number + "");
    }

    /**
     * 查找医生信息控件
     */
    private void findDoctorViews() {
        doctorNameText = (TextView) findViewById(R.id.txtDoctorName);
        doctorDeptText = (TextView) findViewById(R.id.txtDoctorDmpt);
        doctorTitleText = (TextView) findViewById(R.id.txtDoctorTitle);
        suggestionText = (TextView) findViewById(R.id.txtSuggestion);
        consultTimeText = (TextView) findViewById(R.id.txtConsultTime);
    }

    /**
     * 只显示指定id的布局，其它隐藏
     */
    private void showOnlyLayout(int visibleId) {
        // There are six blood pressure category blocks. Exactly one is shown when visibleId is
        // among them; otherwise all six are hidden.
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

        // The order of these adds sets the order of the rows in the indicator list.
        dataList.add(new Pair<>("AGE", formatNumber(result.getAge())));
        dataList.add(new Pair<>("SDNN", formatNumber(result.getSdnn())));
        dataList.add(new Pair<>("HR", formatNumber(result.getHr())));
        dataList.add(new Pair<>("Ans Age", formatNumber(result.getAnsAge())));


        dataList.add(new Pair<>("VLF", formatNumber(result.getVlf())));
        dataList.add(new Pair<>("LF", formatNumber(result.getLf())));
        dataList.add(new Pair<>("HF", formatNumber(result.getHf())));

        // -1 marks a missing LF or HF, so the ratio becomes "--". Otherwise it is formatted to two
        // decimals; for example, a ratio of 1.5 shows as "1.50".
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
     * 显示测量结果
     */
    private void showResult(MeasureDetail result) {
        // The values are written as they are, without formatNumber, so a negative value is not
        // replaced by "--" here.
        bpText.setText(result.getResult().getSbp() + "/" + result.getResult().getDbp());
        hrText.setText(result.getResult().getHr() + "");
        ansView.update(result.getResult().getAge(), result.getResult().getAnsAge(), result.getResult().getBalance());
        tpView.setTp(result.getResult().getTp());
        showBpCategory(result.getResult().getSbp());
    }

    /**
     * 显示血压分类
     */
    private void showBpCategory(int sbp) {
        // The bands are: under 90, 90 to 119, 120 to 139, 140 to 159, 160 to 179, and 180 and up.
        // Every int falls into exactly one band; for example, 135 selects gzLL.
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
     * 显示医师建议
     */
    private void showDoctorSuggestion(MeasureDetail detail) {
        DoctorCard info = detail.getDoctor();
        // An empty suggestion hides the whole doctor block. The doctor card's fields are read only
        // when there is a suggestion.
        if (detail.getSuggestion().equals("")) {
            docSuggestionLayout.setVisibility(View.GONE);
        } else {
            docSuggestionLayout.setVisibility(View.VISIBLE);
            this.doctorNameText.setText(info.getName());
            this.doctorDeptText.setText(info.getDpmt());
            this.doctorTitleText.setText(info.getJobTitle());
            consultTimeText.setText(detail.getConsultTime());
            suggestionText.setText(detail.getSuggestion());
        }
    }

    /**
     * 将以‘，’分隔的整数列表字符串转换成List[Integer]
     */
    public List parseIntList(String str) {
        List<Integer> result;
        // A null or empty string gives an empty list. Text without a leading "[" is wrapped, so
        // "1,2,3" becomes "[1,2,3]" and parses as a JSON array. Entries that are not numbers
        // become 0 through optInt. If the JSON is malformed, the exception is logged and an empty
        // list is returned.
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

    static class BackClickListener extends FinishClickListener {
        BackClickListener(MeasureDetailActivity activity) {
            super(activity);
        }
    }

    /**
     * 就这次测量咨询医生
     */
    static class ConsultClickListener implements View.OnClickListener {
        private final MeasureDetailActivity activity;
        private final long measureId;

        ConsultClickListener(MeasureDetailActivity activity, long measureId) {
            this.activity = activity;
            this.measureId = measureId;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, ConsultDoctorActivity.class);
            // The consult screen receives a fixed origin type of 3 together with this
            // measurement's id.
            intent.putExtra("origin_type", 3);
            intent.putExtra("origin_id", measureId);
            activity.startActivity(intent);
        }
    }

    /**
     * 展开或收起测量指标
     */
    static class EcgDetailClickListener extends IndicatorFoldListener {
        EcgDetailClickListener(MeasureDetailActivity activity) {
            // listView and ecgIcon are read at construction time, so this listener must be created
            // after onCreate has found them.
            super(activity.listView, activity.ecgIcon);
        }
    }

    /**
     * 加载测量详情：结果、指标、心电图、测量地点和医生建议
     */
    static class LoadDetailTask extends AsyncTask<Void, Void, MeasureDetail> {
        private final MeasureDetailActivity activity;
        private final long measureId;
        private String error;

        LoadDetailTask(MeasureDetailActivity activity, long measureId) {
            this.activity = activity;
            this.measureId = measureId;
        }

        @Override
        protected MeasureDetail doInBackground(Void... params) {
            try {
                // Any exception is caught. Its message is kept for the toast, and null is returned
                // to mark the failure.
                return activity.getAppClient().getMeasureDetail(measureId, null);
            } catch (Exception e) {
                error = e.getMessage();
                return null;
            }
        }

        @Override
        protected void onPostExecute(MeasureDetail detail) {
            // The field is cleared first, so onDestroy does not try to cancel a task that has
            // already finished.
            activity.loadTask = null;
            if (detail == null) {
                // On failure, the only feedback is a toast; the message can be null if the
                // exception carried none.
                activity.toastShortInfo(error);
                return;
            }
            activity.showResult(detail);
            activity.showIndicators(detail.getResult());
            activity.showDoctorSuggestion(detail);
            // ECG data that is missing or cannot be parsed reaches the chart as an empty list.
            activity.heartChart.init(activity.parseIntList(detail.getResult().getEcgData()));
            activity.addrText.setText(detail.getResult().getAddress());
        }
    }
}
