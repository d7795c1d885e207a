/*
 * Runs the self-monitoring screen: the latest blood pressure, heart rate, TP and ANS figures, a
 * level band picked from systolic pressure, and two pager pages of trend charts for recent
 * measurements. onCreate starts the chart load and the latest-measure load, and onResume restarts
 * the latest load whenever none is pending. The measure button checks for a birthday, then
 * launches the measuring app, which is found by action and matching signature and is given the
 * profile and session token. The result comes back through onNewIntent, is built into a
 * MeasureResult and shown by MeasureResultActivity under request 1021. An OK result from that
 * screen reloads the charts.
 */
package com.welvidex.guiyiyun.ui.health;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvidex.data.model.HealthRecord;
import com.welvidex.data.model.MeasureResult;
import com.welvidex.appclient.app.UserInfo;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.AnsView;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.CommonDialog;
import com.welvidex.guiyiyun.ui.common.CommonDialogBuilder;
import com.welvidex.guiyiyun.ui.common.DismissClickListener;
import com.welvidex.guiyiyun.ui.common.FinishClickListener;
import com.welvidex.guiyiyun.ui.common.OnRightClickListener;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.guiyiyun.ui.common.TpView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.achartengine.LineChartView2;

/**
 * 自我检测页面
 */
public class HealthMeasureActivity extends BaseActivity implements View.OnClickListener {

    private TitleView titleView;

    private TextView bpText;
    private TextView hrText;

    private AnsView ansView;
    private TpView tpView;

    LineChartView2 bpChart;
    LineChartView2 prChart;
    private LinearLayout bpLayout;
    private LinearLayout prLayout;

    LinearLayout bpCard;
    LinearLayout prCard;

    PopupWindow popupWindow;

    private TextView recentDateText;

    /**
     * Latest records from LoadLatestMeasureTask; element 0 is the one displayed.
     */
    List records;
    /**
     * Most recent chart load result; null after a failed load.
     */
    List pendingRecords;

    /**
     * Non-null while the chart load runs; checked before starting another so loads never overlap.
     */
    AsyncTask resultTask;
    /**
     * Non-null while the latest-measure load runs; checked in onCreate and onResume against
     * duplicate starts.
     */
    AsyncTask latestTask;

    private Button measureButton;

    ImageView leftArrow;
    ImageView rightArrow;

    MeasurePagerAdapter pagerAdapter;
    boolean measuring = false;

    public HealthMeasureActivity() {
    }

    /**
     * Also binds the three text views, so it must run before showLatestMeasure or showNoData can
     * write to them.
     */
    private void setupTypeface() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTPro-Th.otf");
        bpText = (TextView) findViewById(R.id.txtBP);
        hrText = (TextView) findViewById(R.id.txtHR);
        recentDateText = (TextView) findViewById(R.id.txtRecentDate);
        bpText.setTypeface(typeface);
        hrText.setTypeface(typeface);
    }

    /**
     * 显示血压等级
     */
    private void showLevelLayout(int resId) {
        // Exactly one band is visible afterwards when resId is one of these ids; any other value
        // hides all six.
        int[] ids = new int[]{R.id.dyLL, R.id.zcLL, R.id.gzLL, R.id.gy1LL, R.id.gy2LL, R.id.gy3LL};
        for (int i = 0; i < ids.length; i++) {
            LinearLayout layout = (LinearLayout) findViewById(ids[i]);
            if (resId == ids[i]) {
                layout.setVisibility(View.VISIBLE);
            } else {
                layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Element 0 is treated as the latest measurement; LoadLatestMeasureTask calls this only with a
     * non-empty list.
     */
    private void showLatestMeasure(List records) {
        HealthRecord lastRecord = (HealthRecord) records.get(0);
        bpText.setText(lastRecord.getHighPressure() + "/" + lastRecord.getLowPressure());
        hrText.setText(lastRecord.getHeartRate() + "");
        tpView.setTp(lastRecord.getTp());
        ansView.update(lastRecord.getAge(), lastRecord.getAnsAge(), lastRecord.getAnsBalance());

        recentDateText.setText("最近一次:" + lastRecord.getMeasureTime());
        updateBpLevel(lastRecord.getHighPressure());
    }

    public static boolean isWmeInstalled(Context context) {
        return getWmePackage(context) != null;
    }

    /**
     * The installed app for the measure action that is signed like this one, or null: the measure
     * intent carries the session token, so no other app that registers the action may get it.
     */
    static String getWmePackage(Context context) {
        // The first signature-matching activity in query order wins; the method returns null when
        // none matches, including when no app handles the action at all.
        Intent intent = new Intent("com.welvidex.guiyiyun.wme.measure");
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : resList) {
            if (packageManager.checkSignatures(context.getPackageName(), info.activityInfo.packageName) == PackageManager.SIGNATURE_MATCH) {
                return info.activityInfo.packageName;
            }
        }
        return null;
    }

    private void initCharts() {
        bpLayout = (LinearLayout) findViewById(R.id.layoutBP);
        prLayout = (LinearLayout) findViewById(R.id.layoutPR);
        bpCard = (LinearLayout) findViewById(R.id.bpLL);
        prCard = (LinearLayout) findViewById(R.id.prLL);
        // The series keys must match the map keys built in LoadMeasureResultTask: hdp and ldp
        // here, pr below.
        bpChart = new LineChartView2(this, bpLayout, new String[]{"hdp", "ldp"});
        prChart = new LineChartView2(this, prLayout, new String[]{"pr"});
    }

    /**
     * Bands are half-open ranges of systolic pressure. For example, 135 falls in [120,140) and
     * shows gzLL, 89 shows dyLL, and 180 or more shows gy3LL.
     */
    private void updateBpLevel(int hdp) {
        if (hdp < 90) {
            showLevelLayout(R.id.dyLL);
        } else if (hdp >= 90 && hdp < 120) {
            showLevelLayout(R.id.zcLL);
        } else if (hdp >= 120 && hdp < 140) {
            showLevelLayout(R.id.gzLL);
        } else if (hdp >= 140 && hdp < 160) {
            showLevelLayout(R.id.gy1LL);
        } else if (hdp >= 160 && hdp < 180) {
            showLevelLayout(R.id.gy2LL);
        } else if (hdp >= 180) {
            showLevelLayout(R.id.gy3LL);
        }
    }

    /**
     * Placeholders replace the figures, both trend cards are hidden, and 90 selects the zcLL band.
     */
    final void showNoData() {
        bpText.setText("0/0");
        hrText.setText("0");
        recentDateText.setText("你还没有进行测量");

        bpCard.setVisibility(View.GONE);
        prCard.setVisibility(View.GONE);
        updateBpLevel(90);
    }

    private AsyncTask loadLatestMeasure() {
        AsyncTask task = new LoadLatestMeasureTask(this).execute();
        return task;
    }

    private AsyncTask loadMeasureResult() {
        AsyncTask task = new LoadMeasureResultTask(this).execute();
        return task;
    }

    private void initPopup() {
        View popupView = getLayoutInflater().inflate(R.layout.health_measure_pop, null);
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);

        final TextView item1 = (TextView) popupView.findViewById(R.id.item1);
        final TextView item2 = (TextView) popupView.findViewById(R.id.item2);
        final TextView item3 = (TextView) popupView.findViewById(R.id.item3);
        item1.setOnClickListener(this);
        item2.setOnClickListener(this);
        item3.setOnClickListener(this);

        // A tap on the popup's own area outside the three items closes it.
        popupView.setOnClickListener(new PopupDismissListener(this));
    }

    /**
     * Does nothing when no user is logged in. A negative age is sent as 0, and the timestamp
     * records when measuring was requested.
     */
    private void startMeasure() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = format.format(new Date());
        UserInfo userInfo = getLoginInfo().getUserInfo();
        if (userInfo != null) {
            String wmePackage = getWmePackage(this);
            if (wmePackage != null) {
                Intent intent = new Intent("com.welvidex.guiyiyun.wme.measure");
                // setPackage pins delivery to the signature-matched package, so the token below
                // reaches only that app.
                intent.setPackage(wmePackage);
                intent.putExtra("resource", "com.welvidex.gophar");
                Bundle bundle = new Bundle();
                bundle.putString("nickname", userInfo.getNickname());
                bundle.putInt("age", userInfo.getAge() < 0 ? 0 : userInfo.getAge());
                bundle.putInt("stature", userInfo.getHeight());
                bundle.putInt("weight", userInfo.getWeight());
                bundle.putString("tokenid", getLoginInfo().getToken());
                bundle.putString("time", time);
                bundle.putString("updataUrl", getAppClient().getUploadDataUrl());
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                // No matching app is installed: offer to download it, or cancel.
                CommonDialogBuilder builder = new CommonDialogBuilder(this);
                builder.setMessage("测量需要安装WME2应用，是否下载?");
                builder.setMessageGravity(19);
                builder.setPositiveButton("下载Wme2", new WmeDownloadListener(this));
                builder.setNegativeButton("取消", new WmeCancelListener(this));
                CommonDialog dialog = builder.create();
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }


    //测量前判断出生日期是否存在
    private void checkBirthdayThenMeasure() {
        // Without a logged-in user nothing happens. Without a birthday the user is offered the
        // profile screen, whose return (1022) resumes measuring in onActivityResult.
        if (getLoginInfo().getUserInfo() != null) {
            if (TextUtils.isEmpty(getLoginInfo().getUserInfo().getBirthday())) {
                CommonDialogBuilder builder = new CommonDialogBuilder(this);
                builder.setMessage("您还没有设置您的生日信息，为了测量数据的准确，建议设置您的生日");
                builder.setMessageGravity(19);
                builder.setPositiveButton("去设置", new BirthdaySettingListener(this));
                builder.setNegativeButton("取消", new BirthdayCancelListener(this));
                CommonDialog dialog = builder.create();
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {//生日存在
                startMeasure();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1021 is MeasureResultActivity returning OK; the charts reload unless a load is already
        // pending. 1022 is the return from the profile screen, and measuring proceeds only if a
        // birthday is now set, whatever the result code.
        if (requestCode == 1021 && resultCode == RESULT_OK) {
            if (resultTask == null) {
                resultTask = loadMeasureResult();
            }
        } else if (requestCode == 1022 && !TextUtils.isEmpty(getLoginInfo().getUserInfo().getBirthday())) {
            startMeasure();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnToMeasure:
                measuring = true;
                checkBirthdayThenMeasure();
                break;
            case R.id.item1:
                startActivity(new Intent(this, HealthHistoryDataActivity.class));
                popupWindow.dismiss();
                break;
            case R.id.item2:
                startActivity(new Intent(this, FamilyNumManagerActivity.class));
                popupWindow.dismiss();
                break;
            case R.id.item3:
                startActivity(new Intent(this, FriendsListActivity.class));
                popupWindow.dismiss();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        setContentView(R.layout.health_measure_activity);
        titleView = (TitleView) findViewById(R.id.title_bar);
        titleView.showDoubleImageTitle("自我监测", R.drawable.icon_health_08, new TitleLeftClickListener(this), new TitleRightClickListener(this));

        measureButton = (Button) findViewById(R.id.btnToMeasure);
        measureButton.setOnClickListener(this);

        ansView = (AnsView) findViewById(R.id.ansLayout);
        tpView = (TpView) findViewById(R.id.tpLayout);
        tpView.initView(this);
        ansView.initView(this);

        ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
        leftArrow = (ImageView) findViewById(R.id.imgLeft);
        rightArrow = (ImageView) findViewById(R.id.imgRight);

        pagerAdapter = new MeasurePagerAdapter(this, viewpager);
        viewpager.setAdapter(pagerAdapter);
        viewpager.setOnPageChangeListener(new PageChangeListener(this));
        setupTypeface();
        initCharts();
        initPopup();

        if (resultTask == null) {
            resultTask = loadMeasureResult();
        }
        if (latestTask == null) {
            latestTask = loadLatestMeasure();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (resultTask != null) {
            resultTask.cancel(true);
            resultTask = null;
        }
        if (latestTask != null) {
            latestTask.cancel(true);
            latestTask = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            //跳转至测量结果页面
            MeasureResult measureResult = new MeasureResult();
            measureResult.setHr(intent.getIntExtra("hr", -1));
            measureResult.setAnsAge(intent.getIntExtra("ansAge", -1));
            measureResult.setAge(getLoginInfo().getUserInfo().getAge() < 0 ? 0 : getLoginInfo().getUserInfo().getAge());
            measureResult.setTime(intent.getStringExtra("time"));
            measureResult.setBdad(intent.getStringExtra("bdad"));
            // The float goes to Double through its string form, so 0.1f becomes 0.1 rather than
            // the widened 0.10000000149011612.
            measureResult.setAnsBalance(Double.valueOf(String.valueOf(intent.getFloatExtra("ansBalance", -1))));
            // Rounded to two places with Locale.US so the decimal point parses back: 3.14159f
            // gives 3.14, and a missing value gives -1.0.
            measureResult.setVlf(Double.valueOf(String.format(Locale.US, "%.2f", (intent.getFloatExtra("vlf", -1)))));
            measureResult.setLf(Double.valueOf(String.format(Locale.US, "%.2f", (intent.getFloatExtra("lf", -1)))));
            measureResult.setHf(Double.valueOf(String.format(Locale.US, "%.2f", (intent.getFloatExtra("hf", -1)))));
            measureResult.setTp(Double.valueOf(String.format(Locale.US, "%.2f", (intent.getFloatExtra("tp", -1)))));
            measureResult.setSdnn((int) intent.getFloatExtra("sdnn", -1));
            // The branch depends on whether any of sdnn, vlf, lf or tp was sent. With one of them,
            // bpHigh 120 is stored as 120 and hdp as 60. Without, bpHigh is stored as 240 and hdp
            // as 120.
            if (intent.hasExtra("sdnn") || intent.hasExtra("vlf") || intent.hasExtra("lf") || intent.hasExtra("tp")) {
                measureResult.setBpLow(intent.getIntExtra("bpLow", -1));
                measureResult.setBpHigh(intent.getIntExtra("bpHigh", -1));
                measureResult.setHdp(intent.getIntExtra("bpHigh", -1) / 2);
                measureResult.setLdp(intent.getIntExtra("bpLow", -1) / 2);
            } else {
                measureResult.setBpLow(intent.getIntExtra("bpLow", -1) * 2);
                measureResult.setBpHigh(intent.getIntExtra("bpHigh", -1) * 2);
                measureResult.setHdp(intent.getIntExtra("bpHigh", -1));
                measureResult.setLdp(intent.getIntExtra("bpLow", -1));
            }
            measureResult.setRawData(intent.getStringExtra("rawData"));
            Log.e("measureResult", "bp:" + intent.getIntExtra("bpLow", 0) + "/" + intent.getIntExtra("bpHigh", 0) + ",hr:" + intent.getIntExtra("hr", 0));
            Intent measureIntent = new Intent(this, MeasureResultActivity.class);
            measureIntent.putExtra("measureResult", measureResult);
            // Request 1021 is matched in onActivityResult to reload the trend charts after an OK.
            startActivityForResult(measureIntent, 1021);
        } else {
            toastShortInfo("接收测量数据失败");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (latestTask == null) {
            latestTask = loadLatestMeasure();
        }
    }

    static class TitleLeftClickListener extends FinishClickListener {
        TitleLeftClickListener(HealthMeasureActivity activity) {
            super(activity);
        }
    }

    /**
     * 标题栏右侧：弹出历史数据、亲情号、关心的人
     */
    static class TitleRightClickListener implements OnRightClickListener {
        private final HealthMeasureActivity activity;

        TitleRightClickListener(HealthMeasureActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRightClick(View view) {
            // The popup drops down below the tapped title button.
            activity.popupWindow.showAsDropDown(view);
        }
    }

    static class PopupDismissListener implements View.OnClickListener {
        private final HealthMeasureActivity activity;

        PopupDismissListener(HealthMeasureActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.popupWindow.dismiss();
        }
    }

    /**
     * 血压和脉搏两页趋势图：页面就是ViewPager在布局里的子视图
     */
    static class MeasurePagerAdapter extends PagerAdapter {
        /**
         * Pages are the children the pager holds at construction. instantiateItem only returns
         * them, since they are already attached, and destroyItem leaves them in place.
         */
        private final List<View> pages = new ArrayList<View>();

        MeasurePagerAdapter(HealthMeasureActivity activity, ViewPager pager) {
            for (int i = 0; i < pager.getChildCount(); i++) {
                pages.add(pager.getChildAt(i));
            }
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    /**
     * 翻页时只显示还能翻去的方向的箭头
     */
    static class PageChangeListener implements ViewPager.OnPageChangeListener {
        private final HealthMeasureActivity activity;

        PageChangeListener(HealthMeasureActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageSelected(int position) {
            activity.leftArrow.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
            activity.rightArrow.setVisibility(position < activity.pagerAdapter.getCount() - 1 ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * 加载最近一次测量
     */
    static class LoadLatestMeasureTask extends AsyncTask<Void, Void, List<HealthRecord>> {
        private final HealthMeasureActivity activity;
        private String error;

        LoadLatestMeasureTask(HealthMeasureActivity activity) {
            this.activity = activity;
        }

        @Override
        protected List<HealthRecord> doInBackground(Void... params) {
            try {
                return activity.getAppClient().getLatestMeasure();
            } catch (Exception e) {
                error = e.getMessage();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<HealthRecord> list) {
            // Cleared first, so onResume can start a new load even after a failure.
            activity.latestTask = null;
            if (list == null) {
                activity.toastShortInfo(error);
            } else if (list.isEmpty()) {
                // An empty list also hides both trend cards, through showNoData.
                activity.showNoData();
            } else {
                activity.records = list;
                activity.showLatestMeasure(list);
            }
        }
    }

    /**
     * 加载最近几次测量，画血压和脉搏趋势图；没有测量时不显示图
     */
    static class LoadMeasureResultTask extends AsyncTask<Void, Void, List<MeasureResult>> {
        private final HealthMeasureActivity activity;
        private String error;

        LoadMeasureResultTask(HealthMeasureActivity activity) {
            this.activity = activity;
        }

        @Override
        protected List<MeasureResult> doInBackground(Void... params) {
            try {
                // Asks for the 7 most recent measurements.
                return activity.getAppClient().getRecentMeasures(7);
            } catch (Exception e) {
                error = e.getMessage();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<MeasureResult> list) {
            activity.resultTask = null;
            if (list == null) {
                // After a failure the method still continues: pendingRecords becomes null and both
                // cards are hidden.
                activity.toastShortInfo(error);
            }
            activity.pendingRecords = list;
            boolean some = list != null && !list.isEmpty();
            activity.bpCard.setVisibility(some ? View.VISIBLE : View.GONE);
            activity.prCard.setVisibility(some ? View.VISIBLE : View.GONE);
            if (some) {
                List<Map<String, Integer>> bp = new ArrayList<Map<String, Integer>>();
                List<Map<String, Integer>> pr = new ArrayList<Map<String, Integer>>();
                for (MeasureResult result : list) {
                    Map<String, Integer> point = new HashMap<String, Integer>();
                    // Systolic is plotted under hdp and diastolic under ldp, one point per
                    // measurement in list order.
                    point.put("hdp", result.getSbp());
                    point.put("ldp", result.getDbp());
                    bp.add(point);
                    point = new HashMap<String, Integer>();
                    point.put("pr", result.getHr());
                    pr.add(point);
                }
                activity.bpChart.init(bp);
                activity.prChart.init(pr);
            }
        }
    }

    /**
     * 下载测量应用WME2
     */
    static class WmeDownloadListener implements DialogInterface.OnClickListener {
        private final HealthMeasureActivity activity;

        WmeDownloadListener(HealthMeasureActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Opens the download address in whichever app handles VIEW for that URL.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(activity.getAppClient().getHttpAbsoluteUrl("download/wme2.apk"))));
        }
    }

    static class WmeCancelListener extends DismissClickListener {
        WmeCancelListener(HealthMeasureActivity activity) {
        }
    }

    /**
     * 去个人档案设置生日，回来后（1022）再测量
     */
    static class BirthdaySettingListener implements DialogInterface.OnClickListener {
        private final HealthMeasureActivity activity;

        BirthdaySettingListener(HealthMeasureActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Request 1022 brings control back to onActivityResult, which measures once a birthday
            // exists.
            activity.startActivityForResult(new Intent(activity, UserArchivesActivity.class), 1022);
        }
    }

    static class BirthdayCancelListener extends DismissClickListener {
        BirthdayCancelListener(HealthMeasureActivity activity) {
        }
    }
}
