/*
 * Shows one health assessment report. onCreate binds all the views, reads origin_id from the
 * intent and starts HealthAssessDetailLoadTask, keeping it in loadTask so onDestroy can cancel it.
 * bindDetail fills the views from a HealthAssessDetailInfo and picks a colour from the grade.
 * updateScore then applies that colour to both the circular score gauge and the health label. The
 * doctor's name is shown a second time in a view that uses a font from the app's assets.
 */
package com.welvidex.guiyiyun.ui.mydoctor;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvidex.client.model.HealthAssessDetailInfo;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.ProgressView;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.widget.LoadView;

public class HealthAssessDetailActivity extends BaseActivity {

    private TitleView titleBar;
    private TextView titleText;
    private TextView numberText;
    private TextView userNameText;
    private TextView genderText;
    private TextView ageText;
    private TextView doctorNameText;
    private TextView doctorSignText;
    private TextView healthText;
    private TextView assessUnitText;
    private TextView detailText;
    private TextView summaryText;
    private TextView timeText;
    private TextView detailTitleText;
    private TextView resultTitleText;

    private ProgressView scoreProgress;
    private View gradeLayout;
    long originId;
    AsyncTask loadTask;
    LoadView loadView;

    /**
     * The task receives this activity, and originId is package-private and set in onCreate before
     * this call.
     */
    final AsyncTask startLoad(){

        return new HealthAssessDetailLoadTask(this).execute();

    }

    // Scores from 1 to 10 are shown; otherwise the grade area is hidden
    private void  updateScore(int score, int colorResouce){

        // colorResouce is already a resolved colour int, not a resource id, because bindDetail
        // passes getResources().getColor(...). For example, score 10 with grade 1 animates the
        // gauge to 10 in green_12. When the grade area is hidden, the health label keeps its
        // earlier colour.
        if (score>0&&score<11) {
            scoreProgress.setProgressAnimatedWithColor(score, true, colorResouce);
            healthText.setTextColor(colorResouce);
        } else {
            gradeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Package-private, so classes in this package such as the load task can call it. It touches
     * views and so belongs on the UI thread.
     */
    void bindDetail(HealthAssessDetailInfo info){

        titleText.setText(info.getTitle());
        // The number is prefixed, so 12 becomes "No.12".
        numberText.setText("No."+info.getNumber());
        userNameText.setText(info.getUserName());
        genderText.setText(info.getGender());
        // Concatenating "" turns the age into a string. Passing a bare int to setText would make
        // Android treat it as a string resource id.
        ageText.setText(info.getAge()+"");
        doctorNameText.setText(info.getDoctorName());
        assessUnitText.setText(info.getAssessUnit());
        detailText.setText(info.getDetail());
        summaryText.setText(info.getSummary());
        timeText.setText(info.getTime());
        resultTitleText.setText(info.getResultTitle());
        detailTitleText.setText(info.getDetailTitle());

        showDoctorSign(info.getDoctorName());
        // Grades 0 to 3 map to black_03, green_12, red_11 and red_03. Any other grade skips
        // updateScore entirely, so the gauge is neither set nor hidden.
        switch (info.getGrade()){
            case 0:
                updateScore(info.getScore(),
                        getResources().getColor(R.color.black_03));
                break;
            case 1:
                updateScore(info.getScore(),
                        getResources().getColor(R.color.green_12));
                break;
            case 2:
                updateScore(info.getScore(),
                        getResources().getColor(R.color.red_11));
                break;
            case 3:
                updateScore(info.getScore(),
                        getResources().getColor(R.color.red_03));
                break;
            default:
                break;
        }
    }
    private void showDoctorSign(String signText){
        // The typeface is loaded from assets on every call, and createFromAsset throws if the font
        // file is absent.
        Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/font_1.ttf");
        doctorSignText.setText(signText);
        doctorSignText.setTypeface(typeFace);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_assess_detail_activity_layout);

        titleBar = (TitleView) findViewById(R.id.title_bar);
        titleText = (TextView) findViewById(R.id.title);
        numberText = (TextView) findViewById(R.id.txt_num);
        userNameText = (TextView) findViewById(R.id.txt_username);
        genderText = (TextView) findViewById(R.id.txt_gender);
        ageText = (TextView) findViewById(R.id.txt_age);
        doctorNameText = (TextView) findViewById(R.id.txt_docname);
        doctorSignText = (TextView) findViewById(R.id.txt_doc_sign);
        healthText = (TextView) findViewById(R.id.txt_health);
        assessUnitText = (TextView) findViewById(R.id.txt_assess_unit);
        detailText = (TextView) findViewById(R.id.txt_detail);
        summaryText = (TextView) findViewById(R.id.txt_summry);
        timeText = (TextView) findViewById(R.id.time);
        scoreProgress = (ProgressView) findViewById(R.id.circle_pro);
        gradeLayout = findViewById(R.id.grade_layout);
        loadView = (LoadView) findViewById(R.id.loadView);
        resultTitleText = (TextView) findViewById(R.id.resultTitle);
        detailTitleText = (TextView) findViewById(R.id.detailTitle);
        scoreProgress.setWithText(true);
        titleBar.showLeftImageTitle("报告详情", new DetailTitleListener(this));
        // Defaults to 0 when the extra is missing. The list screen stores it as a long, which
        // matches getLongExtra.
        originId = getIntent().getLongExtra("origin_id", 0);

        loadTask = startLoad();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Requests cancellation with interruption and clears the field.
        if(null!=loadTask){
            loadTask.cancel(true);
            loadTask=null;
        }
    }



}
