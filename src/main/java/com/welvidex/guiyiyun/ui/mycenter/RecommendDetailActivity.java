/*
 * Shows one recommendation in detail, found by the busiId passed under "consultRecordId". onCreate
 * hides the option area and both buttons, then starts a single AsyncTask that fetches a
 * RecommendDetail2. Its onPostExecute fills the header text views, chooses the buttons by detail
 * type, keeps the detail's id in consId and appends the drugs to RecommendDetailAdapter. The
 * buttons open the consult record or DrugToBuyActivity with consId, tapping a drug opens
 * MedicineDetailActivity with its id, and onDestroy cancels a pending load.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvidex.appclient.app.RecommendDetail2;
import com.welvidex.appclient.app.RecommendDrug;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.NoScrollListView;
import com.welvidex.guiyiyun.ui.medicine.MedicineDetailActivity;
import com.welvidex.guiyiyun.ui.order.DrugToBuyActivity;
import com.welvidex.widget.LoadView;

public class RecommendDetailActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

    private static final String TAG = "RecommendDetailActivity";
    public static final String KEY_RECOMMENDID = "recommendId";
    public static final String KEY_STOREID = "storeId";

    private NoScrollListView listView;
    private LoadView loadView;
    private ScrollView scrollView;
    private LinearLayout linearLayout;
    private LinearLayout optionLL;
    private Button btnConsRecord;
    private Button btnToOrder;
    private RecommendDetailAdapter adapter;
    private AsyncTask getRecommendDetailTask;
    /**
     * Taken from the intent, with 0 when the extra is absent.
     */
    private long busiId;
    /**
     * Set only by a successful load; the buttons that use it stay hidden until then.
     */
    private long consId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(isInitialized()){
            getActivityActionBar("推荐详情");
            setContentView(R.layout.mycenter_recommend_detail_activity);
            busiId = getIntent().getLongExtra("consultRecordId", 0);
            listView = (NoScrollListView) findViewById(R.id.listView);
            scrollView = (ScrollView) findViewById(R.id.scrollview);
            linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
            optionLL = (LinearLayout) findViewById(R.id.optionLL);
            btnConsRecord = (Button) findViewById(R.id.btnConsRecord);
            btnToOrder = (Button) findViewById(R.id.btnToOrder);
            loadView = (LoadView) findViewById(R.id.loadView);
            loadView.setVisibility(View.GONE);
            optionLL.setVisibility(View.GONE);
            btnConsRecord.setVisibility(View.GONE);
            btnToOrder.setVisibility(View.GONE);
            btnConsRecord.setOnClickListener(this);
            btnToOrder.setOnClickListener(this);
            scrollView.requestChildFocus(linearLayout,linearLayout);

            adapter = new RecommendDetailAdapter(this,getAppClient());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            // Starts the one load for this screen; the task begins executing as soon as it is
            // built.
            if (getRecommendDetailTask == null) {
                getRecommendDetailTask = getRecommendDetailAsyncTask(busiId);
            }
        }
    }

    private void setButtonAction(int id) {
        Button button = (Button) findViewById(id);
        button.setOnClickListener(this);
    }

    private void setTextViewString(int id, String data) {
        TextView textView = (TextView) findViewById(id);
        textView.setText(data);
    }

    private AsyncTask getRecommendDetailAsyncTask(final long busiId) {
        return new AsyncTask<Void, Void, RecommendDetail2>() {
            Exception e;

            @Override
            protected void onPreExecute() {
                loadView.startLoad();
            }

            @Override
            protected RecommendDetail2 doInBackground(Void... params) {
                RecommendDetail2 recommendDetail2 = null;
                try {
                    // Runs off the main thread; an exception is kept in e so the main thread can
                    // report it.
                    recommendDetail2 = getAppClient().getRecommendDetail2(busiId);
                } catch (Exception e) {
                    this.e = e;
                }
                return recommendDetail2;
            }

            @Override
            protected void onPostExecute(RecommendDetail2 recommendDetail) {
                // Cleared first so onDestroy does not cancel a task that has already finished.
                getRecommendDetailTask = null;
                if (e == null) {
                    loadView.completeLoad();
                    optionLL.setVisibility(View.VISIBLE);
                    consId = recommendDetail.getId();
                    // Types 0 and 2 offer only the consult record, type 1 adds ordering, and any
                    // other type leaves both buttons hidden as set in onCreate.
                    if (recommendDetail.getType() == 0 || recommendDetail.getType() == 2) {
                        btnConsRecord.setVisibility(View.VISIBLE);
                        btnToOrder.setVisibility(View.GONE);
                    } else if (recommendDetail.getType() == 1) {
                        btnToOrder.setVisibility(View.VISIBLE);
                        btnConsRecord.setVisibility(View.VISIBLE);
                    }
                    // An empty dmpt labels the recommender as a pharmacist, otherwise as a doctor.
                    if(recommendDetail.getDmpt().equals("") || recommendDetail.getDmpt().length() ==0){
                        setTextViewString(R.id.txtPharName,"推荐药师："+recommendDetail.getPharmacistName());
                    } else {
                        setTextViewString(R.id.txtPharName,"推荐医生："+recommendDetail.getPharmacistName());
                    }
                    setTextViewString(R.id.txtJobTitle, recommendDetail.getJobTitle());
                    // showConsultAddress substitutes a placeholder when the address is null or
                    // empty.
                    setTextViewString(R.id.txtCurrentAddress, "咨询定位："+showConsultAddress(recommendDetail));
                    setTextViewString(R.id.txtDrugStoreName,"配送药店："+recommendDetail.getDrugStoreName());
                    setTextViewString(R.id.txtConsultTime,"推荐时间："+recommendDetail.getDate());
                    adapter.appendList(recommendDetail.getDrugs());

                } else {
                    // On failure the option area stays hidden, so neither button can be used.
                    loadView.setError(e.getMessage());
                }
            }
        }.execute();
    }

    private String showConsultAddress(RecommendDetail2 consult) {
        if (consult.getConsultAddress() == null || consult.getConsultAddress().equals("")) {
            return "暂无定位地址";
        } else {
            return consult.getConsultAddress();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        /* 监听顶部actionBar事件 */
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (getRecommendDetailTask != null) {
            getRecommendDetailTask.cancel(true);
            getRecommendDetailTask = null;
        }
        // loadView is null when onCreate skipped setup.
        if (loadView != null) {
            loadView.completeLoad();
        }
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnConsRecord) {
            Intent intentConsRecord = new Intent(this, ConsultDetailActivity.class);
            intentConsRecord.putExtra("consultRecordId", consId);
            startActivity(intentConsRecord);
        }
        if (v.getId() == R.id.btnToOrder) {
            Intent intentToOrder = new Intent(this, DrugToBuyActivity.class);
            // The purchase screen receives type 2 together with the consult id taken from the
            // loaded detail.
            intentToOrder.putExtra("type", 2);
            intentToOrder.putExtra("consId", consId);
            startActivity(intentToOrder);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked item comes from the list's own adapter and is cast to RecommendDrug; its id
        // selects the medicine to show.
        RecommendDrug item = (RecommendDrug) parent.getAdapter().getItem(position);
        long drugId = item.getId();
        Intent intent = new Intent();
        intent.setClass(this, MedicineDetailActivity.class);
        intent.putExtra("id", drugId);
        startActivity(intent);
    }
}
