/*
 * Shows one hospital-visit record, chosen by the case_id extra, in sections that each open an
 * editor. onResume calls loadCase, which starts LoadCaseTask unless a load is already running. The
 * task swaps the load view for the data view and passes the record to showCaseDetail, which
 * reveals each section that has content, or every section when showAll is set. Editors and the
 * picture viewer are started with request 1; a RESULT_OK from any of them reloads the record and
 * sets this screen's own result to RESULT_OK.
 */
package com.welvidex.guiyiyun.ui.health;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welvidex.data.model.CaseDetail;
import com.welvidex.data.model.PicInfo;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.LoadPictureActivity;
import com.welvidex.guiyiyun.ui.common.NoScrollGridView;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.guiyiyun.ui.consult.ConsultDoctorActivity;
import com.welvidex.widget.LoadView;

//就医详情
public class GoToDoctorDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TitleView titleBar;
    private long caseId;
    private PicAdapter picAdapter;
    NoScrollGridView picGridView;
    View dataView;
    View loadView;
    /**
     * Set by LoadCaseTask.onPreExecute and cleared in its onPostExecute; loadCase does nothing
     * while it is set.
     */
    AsyncTask loadTask;
    private boolean loaded = false;
    /**
     * From the show_all extra, true when the extra is absent; when true, sections are shown even
     * when their content is empty.
     */
    private boolean showAll = false;
    int selectedIndex = 0;
    /**
     * The last loaded record, handed to the editors so they open on current values.
     */
    CaseDetail caseDetail;

    //帮定点击事件
    private void bindClickListener(int i) {
        // Views missing from the layout are skipped.
        View v = findViewById(i);
        if (v != null) {
            v.setOnClickListener(this);
        }
    }

    //显示文字
    private void setTextById(int id, String s) {
        // Ignores ids that are missing or that are not TextViews.
        View v = findViewById(id);
        if (v instanceof TextView) {
            ((TextView) v).setText(s);
        }
    }

    //加载详情
    private void loadCase(long caseId) {
        // startLoadTask does not store its task. The marker is set in onPreExecute, which runs
        // inside execute() on the main thread, so a call made right after still sees it. For
        // example, after an editor returns RESULT_OK, onActivityResult starts a load, and the
        // onResume that follows finds loadTask set and skips.
        if (loadTask == null) {
            loadView.setVisibility(View.VISIBLE);
            dataView.setVisibility(View.GONE);
            startLoadTask(caseId);
        }
    }

    //显示就诊详情
    private void showCaseDetail(CaseDetail caseDetail) {
        // A null record leaves every section as the layout has it.
        if (caseDetail != null) {
            if (!TextUtils.isEmpty(caseDetail.getDepartment()) || showAll) {
                // The visit time keeps only the text before its first space, so a date-and-time
                // value shows just the date part.
                showViewById(R.id.guahao_layout);
                //就诊日期
                setTextById(R.id.txt_time, "就医时间: " + caseDetail.getVisitTime().split(" ")[0]);
                //医院
                setTextById(R.id.txt_hospital, "医        院: " + caseDetail.getHospital());
                //科室
                setTextById(R.id.txt_departments, "科        室: " + caseDetail.getDepartment());
                //医生姓名
                setTextById(R.id.txt_doctor_name, "医生姓名: " + caseDetail.getDoctorName());
            }

            if (!TextUtils.isEmpty(caseDetail.getProsecution()) || showAll) {
                showViewById(R.id.prosecution_layout);
                //病情自述
                String prosecution = caseDetail.getProsecution();
                TextView txt_prosecution = (TextView) findViewById(R.id.txt_prosecution);
                // Filled-in text is shown in the normal gray; empty text is replaced by a red
                // prompt to complete it.
                if (prosecution != null && !prosecution.equals("")) {
                    txt_prosecution.setTextColor(getResources().getColor(R.color.gray_24));
                    setTextById(R.id.txt_prosecution, prosecution);
                } else {
                    txt_prosecution.setText("请完善病情自述");
                    txt_prosecution.setTextColor(getResources().getColor(R.color.red_06));
                }
            }

            if (!TextUtils.isEmpty(caseDetail.getDiagnosis()) || showAll) {
                showViewById(R.id.diagnose_layout);
                //医生诊断
                String disease = caseDetail.getDiagnosis();
                TextView txt_disease = (TextView) findViewById(R.id.txt_disease);
                // Same pattern as the self-description: green for a diagnosis, a red prompt when
                // it is empty.
                if (disease != null && !disease.equals("")) {
                    txt_disease.setTextColor(getResources().getColor(R.color.green_09));
                    setTextById(R.id.txt_disease, disease);
                } else {
                    txt_disease.setText("请完善诊断信息");
                    txt_disease.setTextColor(getResources().getColor(R.color.red_06));
                }
            }

            if (!TextUtils.isEmpty(caseDetail.getDiagnosis()) || showAll) {
                // This section uses the same diagnosis check as the one above. The adapter is
                // created on first display; later loads only notify it.
                showViewById(R.id.pic_layout);
                //处方
                picGridView = (NoScrollGridView) findViewById(R.id.gridView);
                picGridView.setOnItemClickListener(this);
                if (picAdapter == null) {
                    picAdapter = new PicAdapter(this);
                    picGridView.setAdapter(picAdapter);
                } else {
                    picAdapter.notifyDataSetChanged();
                }
            }

            // Shown only when the advice text is non-empty; showAll does not affect this section.
            if (!caseDetail.getAdvice().equals("")) {
                showViewById(R.id.wwz_advice_layout);
                //医生姓名
                setTextById(R.id.txt_name, caseDetail.getAdviceDoctorName());

                //医院+科室
                setTextById(R.id.txt_type, caseDetail.getAdviceHospital() + " " + caseDetail.getAdviceDepartment());

                //医生建议
                setTextById(R.id.txt_wwz_advice, caseDetail.getAdvice());

                //回复时间
                setTextById(R.id.txt_reply_time, caseDetail.getReplyTime());
            }
        }
    }

    private AsyncTask startLoadTask(long caseId) {
        return new LoadCaseTask(this, caseId).execute();
    }

    private void showViewById(int id) {
        View v = findViewById(id);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any screen started with request 1 that returns RESULT_OK refreshes the record, and this
        // screen's own result is set to RESULT_OK.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            loadCase(caseId);
            setResult(RESULT_OK);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Each editor gets the current record under its own extra key and uses request 1.
            case R.id.img1: {//就诊信息
                startActivityForResult(new Intent(this, AddHealthDocActivity.class).putExtra("caseDetail", caseDetail), 1);
                break;
            }
            case R.id.img2: {//病情描述
                startActivityForResult(new Intent(this, DiseaseDescribActivity.class).putExtra("detail", caseDetail), 1);
                break;
            }

            case R.id.img3: {//诊断信息
                startActivityForResult(new Intent(this, DiagnosisEditActivity.class).putExtra("case_detail", caseDetail), 1);
                break;
            }
            case R.id.img4: {//处方及诊断
                startActivityForResult(new Intent(this, PicEditActivity.class).putExtra("case_detail", caseDetail), 1);
                break;
            }
            case R.id.btn_consult: {
                Intent intent = new Intent(this, ConsultDoctorActivity.class);
                // Opens a consultation tied to this case by origin type 4 and the case id; it is
                // started without a result, so returning from it triggers no reload here.
                intent.putExtra("origin_type", 4);
                intent.putExtra("origin_id", caseId);
                startActivity(intent);
                break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_go_to_doctor_activity);
        titleBar = (TitleView) findViewById(R.id.title_bar);
        titleBar.showLeftImageTitle("就医详情", new TitleBackClickListener(this));
        bindClickListener(R.id.img1);
        bindClickListener(R.id.img2);
        bindClickListener(R.id.img3);
        bindClickListener(R.id.img4);
        bindClickListener(R.id.btn_consult);
        // 0 when the extra is absent.
        caseId = getIntent().getLongExtra("case_id", 0);

        showAll = getIntent().getBooleanExtra("show_all", true);
        dataView = findViewById(R.id.dataView);
        loadView = findViewById(R.id.loadView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a load in flight; a cancelled task skips onPostExecute, so the marker is cleared
        // here.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the tapped picture by its URL; because request 1 is used, a RESULT_OK from the
        // viewer also reloads the record.
        PicInfo picInfo = (PicInfo) parent.getAdapter().getItem(position);
        String picUrl = picInfo.getPicUrl();
        startActivityForResult(new Intent(this, LoadPictureActivity.class).putExtra("PicUrl", picUrl), 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads on every resume, including the first one after onCreate, so the record is
        // refreshed each time the screen comes back.
        loadCase(caseId);
    }

    /**
     * Loads the hospital-visit record and shows it in place of the load view; the load view shows
     * the error with its retry button when it fails.
     */
    static class LoadCaseTask extends AsyncTask<Void, Void, CaseDetail> {
        private final GoToDoctorDetailActivity activity;
        private final long caseId;
        /**
         * Holds the failure caught in doInBackground; onPostExecute reads it on the main thread to
         * choose the error path.
         */
        private Exception e;

        LoadCaseTask(GoToDoctorDetailActivity activity, long caseId) {
            this.activity = activity;
            this.caseId = caseId;
        }

        @Override
        protected void onPreExecute() {
            // Marks the load as running before the background work starts; see loadCase.
            activity.loadTask = this;
            ((LoadView) activity.loadView).startLoad();
        }

        @Override
        protected CaseDetail doInBackground(Void... params) {
            try {
                return activity.getAppClient().getCaseDetail(caseId);
            } catch (Exception e) {
                this.e = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(CaseDetail detail) {
            // Cleared first so a later loadCase can start a new load whatever the outcome.
            activity.loadTask = null;
            if (e == null) {
                ((LoadView) activity.loadView).completeLoad();
                activity.dataView.setVisibility(View.VISIBLE);
                // Stored before display so that editor clicks use this record.
                activity.caseDetail = detail;
                activity.loaded = true;
                activity.showCaseDetail(detail);
            } else {
                ((LoadView) activity.loadView).setError(e.getMessage());
            }
        }
    }

}
