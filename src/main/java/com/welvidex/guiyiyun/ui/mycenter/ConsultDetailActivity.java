/*
 * Loads one consultation record, by the id passed in the intent, on a background AsyncTask and
 * fills the screen from it in setDate. Setting up the views must come before the load, because
 * setDate writes into them. The symptom text shows as a short or a long TextView: an on-draw
 * height check decides whether the more button and the tap-to-expand toggle are needed. The
 * recorded audio plays through HttpAudioPlayer, driven by the btnPlay check state, and its
 * progress is reported back through onPercent to the circular bar. Taps on the doctor's name or
 * photo, or on the again button, start other screens.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welvidex.appclient.app.ConsultRecordDetail2;
import com.welvidex.appclient.app.DoctorCard;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.common.HttpAudioPlayer;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.NoScrollGridView;
import com.welvidex.guiyiyun.ui.consult.DoctorDetailActivity;
import com.welvidex.widget.CircularProgressBar;
import com.welvidex.widget.LoadView;

import java.util.List;

public class ConsultDetailActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, HttpAudioPlayer.OnStatusListener {
    private static final String TAG=ConsultDetailActivity.class.getSimpleName();
    private ConsultRecordDetail2 consultRecordDetail;
    private ConsultDetailPictureAdapter adapter;
    private NoScrollGridView myGridView;
    private ImageLoader imageLoader;
    private CircularProgressBar circularProgressBar;
    private CheckBox btnPlay;
    private TextView txtDate;
    private TextView txtTimeLong;
    private TextView txtPharName;
    private TextView txtDpmt;
    private TextView txtJobTitle;
    private TextView txtSymptomShort;
    private TextView txtSymptomLong;
    private TextView txtPicCount;
    private NetworkImageView pharPic;
    private Button btnAgain;
    private ImageView btnMore;
    private LinearLayout descLL;
    private FrameLayout descFL;
    /**
     * Record id from the intent; 0 when the extra is missing.
     */
    private long id;
    private HttpAudioPlayer player;
    private AsyncTask<Void, Void, ConsultRecordDetail2> getConsultRecordDetailTask;
    private LinearLayout linearLayout;
    private String audioUrl;
    private String pharAccount;
    /**
     * Consultation length in milliseconds, as getTimeString and the 5000 ms playback check treat
     * it.
     */
    private int timeLong;
    private LoadView loadView;//加载控件
    private ScrollView scroll;
    /**
     * True while the short symptom view is the one shown; the descLL click handler flips it.
     */
    private boolean isShowShortText=true;// 是否显示的是短文本
    private int type;
    /**
     * Makes the pre-draw height check run only once, even though its listener stays registered.
     */
    private boolean isInit=false;
    private LinearLayout syptomLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing is loaded when isInitialized() is false, so the view fields and the task stay
        // null.
        if(isInitialized()){
            getActivityActionBar("咨询详情");
            setContentView(R.layout.mycenter_consult_detail_activity);
            id = getIntent().getLongExtra("consultRecordId", 0);
            getViewData();
            if(getConsultRecordDetailTask==null){
             // The factory already calls execute(), so assigning the task here also starts the
             // load.
             getConsultRecordDetailTask =getConsultRecordDetailAsyncTask(id);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getViewData() {
        linearLayout= (LinearLayout) findViewById(R.id.aa) ;
        descLL= (LinearLayout) findViewById(R.id.descLL) ;
        syptomLL= (LinearLayout) findViewById(R.id.syptomLL) ;
        descFL= (FrameLayout) findViewById(R.id.descFL);
        scroll= (ScrollView) findViewById(R.id.scoll);
        myGridView= (NoScrollGridView) findViewById(R.id.mygridview);
        txtTimeLong= (TextView) findViewById(R.id.txtTimeLong);
        txtDate= (TextView) findViewById(R.id.txtDate);
        txtPharName= (TextView) findViewById(R.id.txtPharName);
        txtJobTitle= (TextView) findViewById(R.id.txtJobTitle);
        txtDpmt= (TextView) findViewById(R.id.txtDpmt);
        txtSymptomLong = (TextView) findViewById(R.id.txtSymptomLong);
        txtSymptomShort = (TextView) findViewById(R.id.txtSymptomShort);
        txtPicCount= (TextView) findViewById(R.id.txtPicCount);
        pharPic= (NetworkImageView) findViewById(R.id.pharPic);
        btnAgain= (Button) findViewById(R.id.btnAgain);
        btnMore= (ImageView) findViewById(R.id.btnMore);
        btnPlay= (CheckBox) findViewById(R.id.btnPlay);
        circularProgressBar= (CircularProgressBar) findViewById(R.id.circularProgressBar);
        loadView = (LoadView) findViewById(R.id.loadView);
        loadView.setVisibility(View.GONE);
        imageLoader = getImageLoader();
        btnAgain.setOnClickListener(this);
        descLL.setOnClickListener(this);
        pharPic.setOnClickListener(this);
        txtPharName.setOnClickListener(this);
        // Asks the scroll view to bring the container with id aa into focus and view.
        scroll.requestChildFocus(linearLayout,null);
       btnPlay.setOnCheckedChangeListener(this);
    }

    private AsyncTask<Void, Void, ConsultRecordDetail2> getConsultRecordDetailAsyncTask(final long id) {
        return new AsyncTask<Void, Void, ConsultRecordDetail2>() {
            // Holds any exception from the background call so onPostExecute can show it instead of
            // the data.
            Exception e;
            @Override
            protected void onPreExecute() {
                loadView.startLoad();
            }
            @Override
            protected ConsultRecordDetail2 doInBackground(Void... params) {
                ConsultRecordDetail2 consultRecordDetail = null;
                try {
                    consultRecordDetail = getAppClient().getConsultRecordDetail2(id);
                } catch (Exception e) {
                    this.e = e;
                }
                return consultRecordDetail;
            }

            @Override
            protected void onPostExecute(ConsultRecordDetail2 result) {
                // Clearing the reference once the task ends stops onDestroy from cancelling a task
                // that has already finished.
                getConsultRecordDetailTask = null;
                if (e != null) {
                    loadView.setError(e.getMessage());
                } else {
                    loadView.completeLoad();
                    consultRecordDetail = result;
                    // The record is stored in the field before the views are filled; the click and
                    // playback handlers check that field for null to know if loading is done.
                    setDate(consultRecordDetail);
                }
            }
        }.execute();
    }

    private void setDate(ConsultRecordDetail2 consultRecordDetail2) {
        txtDate.setText(consultRecordDetail2.getStartTime());
        timeLong = consultRecordDetail2.getConsultTime();
        txtTimeLong.setText(getTimeString(timeLong));
        // If both symptom fields are empty, the section is hidden. If one is empty, both views
        // show the other one. If neither is empty, the short view gets the two fields joined by a
        // newline, and the long view gets HTML with the symptom in grey and the detail on the next
        // line.
        if (consultRecordDetail2.getSymptom().equals("") && consultRecordDetail2.getSymptomDetail().equals("")) {
            syptomLL.setVisibility(View.GONE);
        } else {
            syptomLL.setVisibility(View.VISIBLE);
         if (consultRecordDetail2.getSymptomDetail().equals("")) {
             txtSymptomShort.setText(consultRecordDetail2.getSymptom());
             txtSymptomLong.setText(consultRecordDetail2.getSymptom());
         } else if (consultRecordDetail2.getSymptom().equals("")) {
             txtSymptomShort.setText(consultRecordDetail2.getSymptomDetail());
             txtSymptomLong.setText(consultRecordDetail2.getSymptomDetail());
         } else {
             txtSymptomShort.setText(consultRecordDetail2.getSymptom()+"\n"+consultRecordDetail2.getSymptomDetail());
             txtSymptomLong.setText(Html.fromHtml("<font color=\"#4f4f4f\">"+consultRecordDetail2.getSymptom()+"</font><br>"+consultRecordDetail2.getSymptomDetail()));
           }
            final ViewTreeObserver vto = descFL.getViewTreeObserver();
            // Heights are only valid once layout has run, so the comparison waits for the first
            // pre-draw. Returning true lets that frame draw as normal.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if(!isInit){
                    boolean b=  mesureDescription(txtSymptomShort, txtSymptomLong);
                        if (b) {
                            btnMore.setVisibility(View.VISIBLE);
                        } else {
                            btnMore.setVisibility(View.GONE);
                            // When the full text fits, the toggle is turned off so tapping descLL
                            // does nothing.
                            descLL.setEnabled(false);
                        }
                        isInit=true;
                    }
                    return true;
                }
            });
        }
        setPharInfo(consultRecordDetail2.getDoctorCard());
        audioUrl = consultRecordDetail2.getAudioUrl();
        List<String> pictureUrls = consultRecordDetail2.getPictureUrls();
        adapter = new ConsultDetailPictureAdapter(this, myGridView, pictureUrls, getAppClient());
        myGridView.setAdapter(adapter);
        txtPicCount.setText("我的图片(" + adapter.getCount() + "张)");
        pharAccount = consultRecordDetail2.getAccount();
        // Department-less records get type 1 here for consulting again, while gotoDoctorDetail
        // maps the same condition to 0.
        type=consultRecordDetail2.getDpmtName().equals("")?1:2;
    }

    /**
     * Compares the laid-out heights of the two views. If the long one is taller, it shows the
     * short one and returns true; otherwise it shows the long one and returns false. Both views
     * must have been laid out first, or both heights read 0 and the result is false.
     */
    private boolean mesureDescription(TextView shortText,TextView longText ) {
       boolean isMoreThan2lines=false;
        int hShort=shortText.getHeight();
        int hLong=longText.getHeight();
        if(hLong>hShort){
            shortText.setVisibility(View.VISIBLE);
            longText.setVisibility(View.GONE);
            isMoreThan2lines=true;
        }else{
            shortText.setVisibility(View.GONE);
            longText.setVisibility(View.VISIBLE);
        }
        return isMoreThan2lines;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When request 1012 returns, this screen reports RESULT_OK to its own caller, whatever
        // resultCode came back.
        if (requestCode == 1012) {
            setResult(Activity.RESULT_OK);
        }
    }

    private void gotoConsultAgain(String pharAccount, int tupe) {
        startConsult(tupe, pharAccount, true);
    }

    private void setPharInfo(DoctorCard doctorCard) {
        txtPharName.setText(doctorCard.getName());
        txtJobTitle.setText(doctorCard.getJobTitle());
        if (doctorCard.getDpmt().equals("") || TextUtils.isEmpty(doctorCard.getDpmt())) {
            txtDpmt.setVisibility(View.GONE);
        } else {
            txtDpmt.setVisibility(View.VISIBLE);
            txtDpmt.setText(doctorCard.getDpmt());
        }
        pharPic.setErrorImageResId(R.drawable.default_img_phar);
        pharPic.setDefaultImageResId(R.drawable.default_img_phar);
        pharPic.setImageUrl(getAppClient().getImageHttpAbsoluteUrl(doctorCard.getAvatarUrl(), 0), imageLoader);
    }

    @Override
    public void onPause() {
        super.onPause();
        System.gc();
    }


    /**
     * Turns milliseconds into minutes and seconds, for example 125000 gives min 2 and sec 5, so
     * "02分05秒". Minutes are not wrapped into hours, so 3600000 gives "60分00秒".
     */
    public String getTimeString(int time) {
        int min=time/1000/60;
        int sec=time/1000%60;
        return String.format("%02d分%02d秒",min,sec);
    }

    public void stopMediaPlayer() {
        // If the box was checked, unchecking it fires onCheckedChanged, which already releases the
        // player and nulls it. The check below covers the case where the box was already
        // unchecked.
        btnPlay.setChecked(false);
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        // Resets the progress ring, which onPercent draws as 0 once the box is unchecked.
        onPercent(0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnReturn) {
            finish();
        }
        if (v.getId() == R.id.btnAgain) {
            // Playback is stopped before leaving to start a new consultation.
            stopMediaPlayer();
            if (pharAccount != null) {
                gotoConsultAgain(pharAccount, type);
            }
        }
        if (v.getId() == R.id.descLL) {
            switch (v.getId()) {
                case R.id.descLL:
                    // This block runs only when expanded; it collapses back to the short view and
                    // shows the expand icon.
                    if(!isShowShortText){
                        txtSymptomShort.setVisibility(View.VISIBLE);
                        txtSymptomLong.setVisibility(View.GONE);
                        btnMore.setImageDrawable(getResources().getDrawable(R.drawable.icon_208));//展开
                    }
                    // This block runs only when collapsed. mesureDescription re-checks the
                    // heights, and only if the text overflows does it switch to the long view with
                    // the collapse icon.
                    if (isShowShortText&&mesureDescription(txtSymptomShort, txtSymptomLong)) {
                        txtSymptomShort.setVisibility(View.GONE);
                        txtSymptomLong.setVisibility(View.VISIBLE);
                        btnMore.setImageDrawable(getResources().getDrawable(R.drawable.icon_207));//收起
                    }
                    isShowShortText=!isShowShortText;//在收起和展开时改变状态
                    break;
            }
        }
        if (v.getId() == R.id.pharPic) {
            // The doctor screen needs the loaded record, so taps before loading finishes are
            // ignored.
            if(consultRecordDetail!=null) {
              gotoDoctorDetail();
            }
        }
        if (v.getId() == R.id.txtPharName) {
            if(consultRecordDetail!=null) {
               gotoDoctorDetail();
            }
        }
    }

    private void gotoDoctorDetail() {
        String dpmtName = consultRecordDetail.getDpmtName();
        // Type is 0 when the record has no department name and 1 otherwise; this value goes to
        // DoctorDetailActivity.
        int type = dpmtName.equals("") ? 0 : 1;
        Intent intent = new Intent(this, DoctorDetailActivity.class);
        intent.putExtra("account", consultRecordDetail.getAccount());
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.btnPlay) {
            // Playback starts only when a record with a non-empty audio URL is loaded. Otherwise,
            // or for audio shorter than 5000 ms, the box is unchecked again. That re-enters this
            // listener on the unchecked path, where player is still null, so only the progress is
            // reset.
            if (btnPlay.isChecked()) {
                if(consultRecordDetail!=null&&!TextUtils.isEmpty(consultRecordDetail.getAudioUrl())){
                    if(timeLong<5000){
                        btnPlay.setChecked(false);
                        toastShortInfo("录音时间太短，无法播放");
                    }else {
                        player = new HttpAudioPlayer();
                        player.setOnStatusListener(this);
                        // start() returning false means playback did not begin; the player is torn
                        // down at once, and the box is unchecked so it matches.
                        boolean b = player.start(getAppClient().getHttpAbsoluteUrl(consultRecordDetail.getAudioUrl()));
                        if (!b) {
                            player.stop();
                            player.release();
                            player = null;
                            btnPlay.setChecked(false);
                        }
                    }
                }else{
                    btnPlay.setChecked(false);
                      }
            } else {
                // Unchecking, whether by the user or by code, is the one place besides
                // stopMediaPlayer that releases the player.
                if (player != null) {
                    player.stop();
                    player.release();
                    player = null;
                }
                onPercent(0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the audio first, then cancels an unfinished load. A cancelled AsyncTask does not
        // call onPostExecute, so no views are filled after this point.
        stopMediaPlayer();
        if (getConsultRecordDetailTask != null) {
            getConsultRecordDetailTask.cancel(true);
            getConsultRecordDetailTask = null;
        }
        if (loadView != null) {
            loadView.completeLoad();
        }
        super.onDestroy();
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onError(int what, int extra) {
        toastShortInfo("播放失败");
        // Unchecking releases the player through the listener; the stopMediaPlayer call that
        // follows then finds player null and only resets the progress.
        if(btnPlay.isChecked()){
            btnPlay.setChecked(false);
        }
        stopMediaPlayer();
    }

    @Override
    public void onCompletion() {
        toastShortInfo("播放完成");
        // Unchecking hands the finished player to onCheckedChanged for release.
        btnPlay.setChecked(false);
        onPercent(0);
    }

    @Override
    public void onPercent(int percent) {
        // Percent 0–100 becomes a 0–1 fraction, for example 45 gives 0.45. While the box is
        // unchecked, the bar is held at 0, so late callbacks cannot redraw old progress.
        if(btnPlay.isChecked()){
            double v = (double) percent / 100;
            Log.e(TAG, String.valueOf(v));
            circularProgressBar.setProgress((float) (v));
        }else{
            circularProgressBar.setProgress(0);
        }
    }
}
