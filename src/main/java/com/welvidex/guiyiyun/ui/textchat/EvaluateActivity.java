/*
 * Shows the doctor of a consult and collects a star rating with optional text for it. onCreate
 * reads the consult id and account from the intent and starts LoadDoctorInfoTask, whose result is
 * displayed by showDoctorInfo. The commit button starts SubmitEvaluateTask. Leaving by the title's
 * left button or Back reports RESULT_OK, which makes the chat screen empty and reload its
 * messages.
 */
package com.welvidex.guiyiyun.ui.textchat;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.welvidex.appclient.app.DoctorDetail;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.CircleImageView;
import com.welvidex.guiyiyun.ui.common.ClickListener;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.widget.ProgressDialog.MyProgress;

public class EvaluateActivity extends BaseActivity implements ClickListener {
    long consultId;
    CircleImageView avatarView;
    private TitleView titleView;
    private TextView nameView;
    private TextView professionView;
    private TextView sourceView;
    private EditText evaluateEdit;
    private RatingBar ratingBar;
    MyProgress progressDialog;
    AsyncTask loadDoctorTask;
    AsyncTask submitTask;
    private ImageLoader imageLoader;
    String account;

    final void showLoading() {
        progressDialog = new MyProgress(this, new CancelEvaluateLoadingListener(EvaluateActivity.this));
        progressDialog.showDialog("请稍候");
    }

    /**
     * If the hospital is non-empty, it is shown with the department after two spaces. Otherwise
     * the placeholder clinic name is shown, alone when the department is empty; for example, an
     * empty hospital with department D shows "示例诊所  D".
     */
    final void showDoctorInfo(DoctorDetail result) {
        imageLoader.get(getAppClient().getImageHttpAbsoluteUrl(result.getAvatarUrl(), 0), new AvatarImageListener(EvaluateActivity.this));
        nameView.setText(result.getName());
        professionView.setText(result.getSkilled());
        String hospital = result.getHospital();
        if(!hospital.equals("")){
            sourceView.setText(hospital + "  " + result.getDpmt());
        } else if(TextUtils.isEmpty(result.getDpmt())) {
            sourceView.setText("示例诊所");
        } else {
            sourceView.setText("示例诊所" + "  " + result.getDpmt());
        }
    }

    private AsyncTask startLoadDoctor() {
        LoadDoctorInfoTask loader = new LoadDoctorInfoTask(this);
        return loader.execute();
    }

    private AsyncTask startSubmitEvaluate(String text, int score) {
        SubmitEvaluateTask sender = new SubmitEvaluateTask(this, score, text);
        return sender.execute();
    }

    /*
    * top bar click callbacks
     */

    @Override
    public void onClick() {
        setResult(RESULT_OK);
        finish();
    }

    public void onCommitClick(View button) {
        // Fractional ratings are truncated, so 3.5 stars submits 3.
        int score = (int) ratingBar.getRating();
        String evaluate = evaluateEdit.getText().toString().trim();
        // Empty text is allowed for a rating-only evaluation. Exactly one character, such as 好, is
        // rejected, and two or more are submitted.
        if (evaluate.length() > 0 && evaluate.length() < 2) {
            toastShortInfo("请至少输入2个字评价");
        } else {
            // A tap while submitTask is still set starts nothing.
            if(submitTask == null) {
                submitTask = startSubmitEvaluate(evaluate, score);
            }
        }
    }

    /**
     * building ui
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consult_by_text_evaluate_activity);
        // The id defaults to 0 and account to null when the extras are missing.
        consultId = getIntent().getLongExtra("key_id", 0);
        account = getIntent().getStringExtra("account");
        titleView = (TitleView) findViewById(R.id.title_bar);
        avatarView = (CircleImageView) findViewById(R.id.imgHead);
        nameView = (TextView) findViewById(R.id.txtName);
        professionView = (TextView) findViewById(R.id.txtProfession);
        sourceView = (TextView) findViewById(R.id.txtSource);
        evaluateEdit = (EditText) findViewById(R.id.editEvaluate);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        titleView.showLeftImageTitle("评价", this);
        avatarView.setBorderWidth(1);
        avatarView.setBorderColor(getResources().getColor(R.color.gray_02));
        imageLoader = getImageLoader();
        loadDoctorTask = startLoadDoctor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Outstanding loads and submissions are cancelled when the screen goes.
        if(loadDoctorTask != null) {
            loadDoctorTask.cancel(true);
        }
        if(submitTask != null) {
            submitTask.cancel(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back consumes the key and reports OK whether or not an evaluation was submitted.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
