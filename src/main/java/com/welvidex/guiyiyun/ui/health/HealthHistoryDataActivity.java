/*
 * Shows one month of measurements as a bar chart, either for the signed-in user or, when a
 * USER_INFO extra is present, for a cared-for person identified by their account. onCreate sets
 * the month text to the current yyyy-MM and calls loadData, which starts a month task. That task's
 * result fills records and draws one bar per measurement. Tapping a bar starts a detail load that
 * fills the indicator list, ECG chart, time and address, and picking a month in the date dialog
 * reloads. Each background task sits in a field that is cleared when it finishes and cancelled in
 * onDestroy; the nested static classes reach the activity through the reference passed to them.
 */
package com.welvidex.guiyiyun.ui.health;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.welvidex.data.model.MeasureResult;
import com.welvidex.appclient.app.UserInfo;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.CircleImageView;
import com.welvidex.guiyiyun.ui.common.CustomDatePickerDialog;
import com.welvidex.guiyiyun.ui.common.FinishClickListener;
import com.welvidex.guiyiyun.ui.common.MyScrollView;
import com.welvidex.guiyiyun.ui.common.NoScrollListView;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.widget.ProgressDialog.MyProgress;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.BarChartView;
import org.achartengine.HeartChartView;
import org.json.JSONArray;
import org.json.JSONException;

public class HealthHistoryDataActivity extends BaseActivity implements View.OnClickListener {

    TitleView titleView;
    BarChartView barChartView;
    HeartChartView heartChartView;

    TextView nameText;

    TextView dateText;
    TextView timeText;
    TextView addrText;

    /**
     * Measurements of the loaded month, in the order their bars were built, so a bar index from
     * BarClickListener indexes straight into this list.
     */
    List records;

    /**
     * Pending month load for the user's own data, or null when none runs; LoadHistoryDataTask.done
     * clears it.
     */
    AsyncTask historyTask;
    /**
     * Pending month load for a cared-for person; LoadUserRecordsTask.done clears it.
     */
    private AsyncTask userTask;
    /**
     * Non-null while a remark save runs; RemarkSaveListener ignores further presses until
     * onPostExecute clears it.
     */
    AsyncTask saveTask;
    /**
     * Pending single-measurement detail load; a new bar click cancels it before starting another.
     */
    AsyncTask recordTask;
    private ImageLoader imageLoader;
    private ImageLoader.ImageListener avatarListener;

    /**
     * Cared-for person from the intent; null selects the user's own history, which decides the
     * title, the task type and the relation sent to the server.
     */
    private UserInfo userInfo;
    MyProgress progressDialog;
    private NoScrollListView listView;
    ImageView ecgIcon;
    MeasureIndicatorAdapter adapter;
    LinearLayout locationLayout;
    List items = new ArrayList();

    public HealthHistoryDataActivity() {
    }

    /**
     * Negative numbers mean "no value" and print as "--"; anything else goes through string
     * concatenation, so an Integer 72 shows "72" and a Double 1.5 shows "1.5".
     */
    private String formatValue(Number value) {
        return value.doubleValue() < 0 ? "--" : "" + value;
    }

    public static String formatDate(Calendar calendar, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(calendar.getTime());
    }

    /**
     * Input that does not match the pattern falls back to the current time instead of throwing, so
     * the date picker then opens on today.
     */
    public static Date parseDate(String format, String input) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date ret;
        try {
            ret = formatter.parse(input);
        } catch (ParseException e) {
            e.printStackTrace();
            ret = new Date();
        }
        return ret;
    }

    /**
     * Rebuilds the label/value rows in a fixed order and installs a fresh adapter each time,
     * replacing the rows of any bar shown before.
     */
    private void showMeasureResult(MeasureResult measureResult) {
        List<Pair<String, String>> items = new ArrayList<Pair<String, String>>();
        items.add(new Pair<String, String>("AGE", formatValue(measureResult.getAge())));
        items.add(new Pair<String, String>("SDNN", formatValue(measureResult.getSdnn())));
        items.add(new Pair<String, String>("HR", formatValue(measureResult.getHr())));
        items.add(new Pair<String, String>("Ans Age", formatValue(measureResult.getAnsAge())));

        items.add(new Pair<String, String>("VLF", formatValue(measureResult.getVlf())));
        items.add(new Pair<String, String>("LF", formatValue(measureResult.getLf())));
        items.add(new Pair<String, String>("HF", formatValue(measureResult.getHf())));
        // The ratio is computed only when both parts are present (not -1); for example LF 300 and
        // HF 150 give "2.00". If either part is missing, the row shows "--".
        if (measureResult.getLf() != -1 && measureResult.getHf() != -1) {
            double lfpHfp = measureResult.getLf() / measureResult.getHf();
            items.add(new Pair<String, String>("LF/HF", String.format("%.2f", lfpHfp)));
        } else {
            items.add(new Pair<String, String>("LF/HF", "--"));
        }
        items.add(new Pair<String, String>("TP", formatValue(measureResult.getTp())));

        adapter = new MeasureIndicatorAdapter(this, items);
        listView.setAdapter(adapter);
    }


    /**
     * With no cared-for person only the title is set. Otherwise the title carries the nickname,
     * the user panel is shown, the avatar loads with the default head image as both placeholder
     * and error image, and the edit button is wired to onClick. imageLoader must already be
     * assigned.
     */
    private void showUserInfo(UserInfo userInfo) {
        titleView = (TitleView) findViewById(R.id.title_bar);
        if (userInfo == null) {
            titleView.showLeftImageTitle("历史数据", new HistoryTitleClickListener(this));
        } else {
            titleView.showLeftImageTitle(userInfo.getNickname() + "的数据", new UserTitleClickListener(this));

            LinearLayout llRelation = (LinearLayout) findViewById(R.id.userLayout);
            llRelation.setVisibility(View.VISIBLE);
            CircleImageView imageView = (CircleImageView) findViewById(R.id.imageView);
            avatarListener = ImageLoader.getImageListener(imageView, R.drawable.icon_head_default, R.drawable.icon_head_default);
            imageLoader.get(userInfo.getHeadUrl(), avatarListener);

            ImageButton btnEdit = (ImageButton) findViewById(R.id.btnEdit);
            btnEdit.setOnClickListener(this);
            nameText = (TextView) findViewById(R.id.txt_name);
            nameText.setText(userInfo.getNickname());
        }
    }

    private AsyncTask loadUserRecords(String date, String relation) {
        return new LoadUserRecordsTask(this, date, relation).execute();
    }

    /**
     * Runs after every month's bars are drawn, so taps map onto the current records list.
     */
    final void setBarClickListener() {
        if (barChartView != null) {
            barChartView.getmChartView().addBarClickListener(barChartView.getmChartView(), new BarClickListener(this));
        }
    }

    /**
     * Cancels any running month load of the same kind before starting a new one. A cancelled
     * AsyncTask skips onPostExecute, so an earlier month's result is dropped rather than drawn
     * over the newer month.
     */
    final void loadData(String date) {
        if (userInfo == null) {
            if (historyTask != null) {
                historyTask.cancel(true);
            }
            historyTask = loadHistoryData(date);
        } else {
            if (userTask != null) {
                userTask.cancel(true);
                userTask = null;
            }
            userTask = loadUserRecords(date, userInfo.getAccount());
        }
    }

    final AsyncTask loadRecord(String measureId, String relation) {
        AsyncTask task = new LoadRecordTask(this, measureId, relation).execute();
        return task;
    }

    /**
     * Each call creates a new dialog in progressDialog; LoadRecordTask dismisses whatever dialog
     * this field holds when it finishes.
     */
    final void showProgress() {
        progressDialog = new MyProgress(this, new ProgressCancelListener(this));
        progressDialog.showDialog("加载中");
    }

    private AsyncTask loadHistoryData(String date) {
        return new LoadHistoryDataTask(this, date).execute();
    }

    /**
     * 备注
     */
    private void showRemarkDialog(final String relation) {
        // The typed text is read by RemarkSaveListener when 确定 is pressed; 取消 has no listener and
        // only closes the dialog.
        final EditText inputServer = new EditText(this);
        new AlertDialog.Builder(this).setTitle("修改备注")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage("为您关心的人备注一个亲切的名字!").setView(inputServer)
                .setPositiveButton("确定", new RemarkSaveListener(this, inputServer, relation)).setNegativeButton("取消", null).show();
    }

    /**
     * Accepts either a JSON array or a bare comma list: "1,2,3" is wrapped as "[1,2,3]" and yields
     * [1,2,3]. Entries that are not numbers become 0. Malformed text fails in the JSONArray
     * constructor and returns an empty list, and empty or null input also returns an empty list.
     */
    public List<Integer> parseIntList(String s) {
        if (TextUtils.isEmpty(s)) {
            return new ArrayList<Integer>();
        }

        if (!s.startsWith("[")) {
            s = String.format("[%s]", s);
        }
        List<Integer> list = new ArrayList<Integer>();
        try {
            JSONArray jsonArray = new JSONArray(s);
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.optInt(i, 0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Opens on the month shown in dateText; because that month is parsed with yyyy-MM, the day is
     * the 1st. The same Calendar is handed to DateSetListener, which overwrites it with the chosen
     * month.
     */
    public void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        Date date = parseDate("yyyy-MM", dateText.getText().toString());
        calendar.setTime(date);
        CustomDatePickerDialog dialog = new CustomDatePickerDialog(this, new DateSetListener(this, calendar), calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnEdit:
                // btnEdit only gets this listener when userInfo is non-null, so the account is
                // available here.
                showRemarkDialog(userInfo.getAccount());
                break;
            case R.id.ecgLL:
                // Toggles the indicator list, and the ECG icon's enabled state follows, so the
                // icon reads as expanded or collapsed.
                if (listView.getVisibility() == View.VISIBLE) {
                    ecgIcon.setEnabled(false);
                    listView.setVisibility(View.GONE);
                } else {
                    ecgIcon.setEnabled(true);
                    listView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        setContentView(R.layout.health_history_data_activity);
        imageLoader = getImageLoader();

        Intent intent = getIntent();
        // Absent for the user's own history, which leaves userInfo null.
        userInfo = (UserInfo) intent.getSerializableExtra("USER_INFO");
        showUserInfo(userInfo);

        listView = (NoScrollListView) findViewById(R.id.listView);
        locationLayout = (LinearLayout) findViewById(R.id.locationLL);

        ecgIcon = (ImageView) findViewById(R.id.ecgIcon);

        timeText = (TextView) findViewById(R.id.txtTime);
        dateText = (TextView) findViewById(R.id.txtDate);
        addrText = (TextView) findViewById(R.id.txtAddr);

        // The month text doubles as state: loadData and showDatePicker both read it back as
        // yyyy-MM.
        dateText.setText(formatDate(Calendar.getInstance(), "yyyy-MM"));
        dateText.setOnClickListener(new DateClickListener(this));

        MyScrollView scrollView = (MyScrollView) findViewById(R.id.scroll);
        LinearLayout barLayout = (LinearLayout) findViewById(R.id.barLL);
        LinearLayout ecgLayout = (LinearLayout) findViewById(R.id.ecgLL);
        // Asks the scroll view to bring the bar chart area into view when the screen opens.
        scrollView.requestChildFocus(barLayout, null);
        ecgLayout.setOnClickListener(this);

        barChartView = new BarChartView(this, (LinearLayout) findViewById(R.id.layout));
        heartChartView = new HeartChartView(this, (LinearLayout) findViewById(R.id.heartView));
        loadData(dateText.getText().toString());
    }

    @Override
    protected void onDestroy() {
        if (historyTask != null) {
            historyTask.cancel(true);
            historyTask = null;
        }
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        if (userTask != null) {
            userTask.cancel(true);
            userTask = null;
        }
        if (recordTask != null) {
            recordTask.cancel(true);
            recordTask = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    static class HistoryTitleClickListener extends FinishClickListener {
        HistoryTitleClickListener(HealthHistoryDataActivity activity) {
            super(activity);
        }
    }

    static class UserTitleClickListener extends FinishClickListener {
        UserTitleClickListener(HealthHistoryDataActivity activity) {
            super(activity);
        }
    }

    /**
     * 加载一个月（yyyy-MM）的测量：每次测量一根柱条（日期，收缩压）
     */
    static class LoadHistoryDataTask extends AsyncTask<Void, Void, List<MeasureResult>> {
        final HealthHistoryDataActivity activity;
        final String date;
        /**
         * null for the user's own data; otherwise the cared-for person's account, passed to the
         * server with the month.
         */
        private final String relation;
        /**
         * Set in the background when the call throws, and shown by onPostExecute when the list is
         * null.
         */
        private String error;

        LoadHistoryDataTask(HealthHistoryDataActivity activity, String date) {
            this(activity, date, null);
        }

        LoadHistoryDataTask(HealthHistoryDataActivity activity, String date, String relation) {
            this.activity = activity;
            this.date = date;
            this.relation = relation;
        }

        @Override
        protected List<MeasureResult> doInBackground(Void... params) {
            try {
                return activity.getAppClient().getMonthMeasures(date, relation);
            } catch (Exception e) {
                error = e.getMessage();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<MeasureResult> list) {
            // The task field is cleared before the result is checked, so a failed load also lets
            // the next loadData start cleanly.
            done();
            if (list == null) {
                activity.toastShortInfo(error);
                return;
            }
            activity.records = list;
            List<String> days = new ArrayList<String>();
            List<Integer> values = new ArrayList<Integer>();
            for (MeasureResult result : list) {
                // A bar's label is characters 8–9 of the time, which is the dd part of a
                // yyyy-MM-dd prefix; times shorter than 10 characters are used whole.
                days.add(result.getTime().length() >= 10 ? result.getTime().substring(8, 10) : result.getTime());
                // Bar height is the systolic pressure of that measurement.
                values.add(result.getSbp());
            }
            // The chart is re-initialised even for an empty month, so the empty lists replace the
            // previous month's bars before the toast.
            activity.barChartView.init(days, values);
            activity.setBarClickListener();
            if (list.isEmpty()) {
                activity.toastShortInfo("本月没有测量数据");
            }
        }

        /**
         * Clears the field that holds this task; LoadUserRecordsTask overrides it to clear
         * userTask instead.
         */
        void done() {
            activity.historyTask = null;
        }
    }

    /**
     * 加载关心的人（relation为其账号）一个月的测量
     */
    static class LoadUserRecordsTask extends LoadHistoryDataTask {
        LoadUserRecordsTask(HealthHistoryDataActivity activity, String date, String relation) {
            super(activity, date, relation);
        }

        @Override
        void done() {
            activity.userTask = null;
        }
    }

    /**
     * 点击柱条：加载那次测量
     */
    static class BarClickListener implements BarChartView.OnBarClickListener {
        private final HealthHistoryDataActivity activity;

        BarClickListener(HealthHistoryDataActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onBarClick(int index) {
            // index is the bar position, which matches the order in which LoadHistoryDataTask
            // added records.
            MeasureResult result = (MeasureResult) activity.records.get(index);
            if (activity.recordTask != null) {
                activity.recordTask.cancel(true);
            }
            activity.showProgress();
            // Relation is null for the user's own data, and the cared-for account otherwise,
            // matching the month load.
            activity.recordTask = activity.loadRecord(String.valueOf(result.getId()),
                    activity.userInfo == null ? null : activity.userInfo.getAccount());
        }
    }

    /**
     * 加载一次测量：指标、心电图、时间和地点
     */
    static class LoadRecordTask extends AsyncTask<Void, Void, MeasureResult> {
        private final HealthHistoryDataActivity activity;
        private final String measureId;
        private final String relation;
        private String error;

        LoadRecordTask(HealthHistoryDataActivity activity, String measureId, String relation) {
            this.activity = activity;
            this.measureId = measureId;
            this.relation = relation;
        }

        @Override
        protected MeasureResult doInBackground(Void... params) {
            try {
                // The id made a round trip through a String in BarClickListener and is parsed back
                // to a long here; a parse failure lands in the catch like a server error.
                return activity.getAppClient().getMeasureDetail(Long.parseLong(measureId), relation).getResult();
            } catch (Exception e) {
                error = e.getMessage();
                return null;
            }
        }

        @Override
        protected void onPostExecute(MeasureResult result) {
            // The field is cleared and the spinner dismissed before the result is checked, so a
            // failure also ends the loading dialog.
            activity.recordTask = null;
            activity.progressDialog.dismiss();
            if (result == null) {
                activity.toastShortInfo(error);
                return;
            }
            activity.showMeasureResult(result);
            // ECG samples arrive as text and are turned into ints by parseIntList; unparsable text
            // draws an empty trace.
            activity.heartChartView.init(activity.parseIntList(result.getEcgData()));
            activity.timeText.setText(result.getTime());
            activity.addrText.setText(result.getAddress());
            // The time and address row stays hidden until the first detail has loaded.
            activity.locationLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 保存给关心的人的备注
     */
    static class RemarkSaveListener implements DialogInterface.OnClickListener {
        private final HealthHistoryDataActivity activity;
        private final EditText input;
        private final String relation;

        RemarkSaveListener(HealthHistoryDataActivity activity, EditText input, String relation) {
            this.activity = activity;
            this.input = input;
            this.relation = relation;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            final String remark = input.getText().toString().trim();
            // A blank remark, or a save already in flight, does nothing; the dialog still closes,
            // because an AlertDialog button press dismisses it.
            if (TextUtils.isEmpty(remark) || activity.saveTask != null) {
                return;
            }
            activity.saveTask = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    try {
                        activity.getAppClient().updateFriendRemark(relation, remark);
                        return null;
                    } catch (Exception e) {
                        // Falls back to toString when the exception has no message, so the toast
                        // has text to show.
                        return e.getMessage() != null ? e.getMessage() : e.toString();
                    }
                }

                @Override
                protected void onPostExecute(String error) {
                    activity.saveTask = null;
                    if (error != null) {
                        activity.toastShortInfo(error);
                    } else {
                        activity.nameText.setText(remark);
                        // RESULT_OK tells the activity that opened this screen that the remark
                        // changed.
                        activity.setResult(RESULT_OK);
                    }
                }
            }.execute();
        }
    }

    static class DateClickListener implements View.OnClickListener {
        private final HealthHistoryDataActivity activity;

        DateClickListener(HealthHistoryDataActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.showDatePicker();
        }
    }

    /**
     * 选了月份：显示并加载那个月
     */
    static class DateSetListener implements DatePickerDialog.OnDateSetListener {
        private final HealthHistoryDataActivity activity;
        private final Calendar calendar;

        DateSetListener(HealthHistoryDataActivity activity, Calendar calendar) {
            this.activity = activity;
            this.calendar = calendar;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The day is forced to 1 and the month index is Calendar's 0-based value, so picking
            // month index 2 formats as "-03".
            calendar.set(year, month, 1);
            activity.dateText.setText(formatDate(calendar, "yyyy-MM"));
            // Reloads from the freshly written text, so the shown month and the loaded month stay
            // the same.
            activity.loadData(activity.dateText.getText().toString());
        }
    }
}
