/*
 * Runs the consultation screen against a bound ConsultService. onCreate builds the views, the
 * camera capture and the GL renderer and then binds the service; onServiceConnected registers this
 * activity for status callbacks and rebuilds the screen from the service's current status. That
 * status number drives the screen: status 0 shows the service message and any pharmacist card,
 * status 1 shows the call controls, starts handlerTimer and may open video, and status 2 leads to
 * processFinish, which ends the talk, stops the service and may open follow-up screens. Pausing
 * closes video and may show the service notification, and resuming hides the notification and may
 * reopen video. The isClick flag is shared by every panel animation, so background taps cannot
 * start a second toggle while one is running.
 */
package com.welvidex.guiyiyun.ui.consult;

import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.Volley;
import com.welvidex.appclient.app.DoctorCard;
import com.welvidex.appclient.app.DrugToBuy;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.common.BitmapUtil;
import com.welvidex.guiyiyun.common.HandlerTimer;
import com.welvidex.guiyiyun.service.ConsultService;
import com.welvidex.guiyiyun.ui.album.PhotoAlbumActivity;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.CircleImageView;
import com.welvidex.guiyiyun.ui.order.AddOrderData;
import com.welvidex.guiyiyun.ui.order.DrugToBuyActivity;
import com.welvidex.talker.VideoCapture;
import com.welvidex.talker.VideoRenderer;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Acts as its own service connection, status callback, timer callback, click listener and capture
 * error callback, so registerCallback(this) and unbindService(this) refer to this one object.
 */
public class Consult2Activity extends BaseActivity implements ServiceConnection, ConsultService.StatusCallback, HandlerTimer.Callback
        , View.OnClickListener, VideoCapture.ErrorCallback {
    private static final String TAG = "Consult2Activity";

    private CheckBox btnMute;
    private CheckBox btnVideo;
    private Button btnPrescription;
    private Button btnRecommend;


    private TextView txtTitle;
    private TextView txtRecommend;
    private TextView txtName;
    private TextView txtType;
    private SurfaceView viewEncoder;
    private GLSurfaceView viewDecoder;
    private CircleImageView imgPharmacist;
    private ImageLoader imageLoader;
    private RequestQueue requestQueue;

    private FrameLayout frameVideo;
    private LinearLayout layoutBtn;
    private RelativeLayout layoutCtrl;
    private ImageView iconNetStatus;

    private VideoRenderer videoRenderer;
    private VideoCapture videoCapture;

    private ImageListener listener;
    /**
     * Starts true so that status callbacks arriving before the first onResume do not open video or
     * finish the screen; processFinish is instead reached from onResume.
     */
    private boolean isPaused = true;
    /**
     * Guards processFinish so the talk is finished, the service stopped and follow-up screens
     * started only once, even if the finish button, onFinishTask and onResume all reach it.
     */
    private boolean processFinished = false;
    /**
     * True while a panel or recommend animation is running; onClick and showRecommend read it to
     * avoid starting overlapping animations.
     */
    private boolean isClick = false;

    /**
     * Null until onServiceConnected runs, so every button handler checks it before use.
     */
    private ConsultService service;

    private HandlerTimer handlerTimer;

    /**
     * Holds the media type: btnVideoClick sets 0 when the camera is turned on and 1 when it is
     * off, and only type 0 lets onResume and onLaunchTask reopen video.
     */
    private ConsultConfig config;

    /**
     * Must run after setContentView because it looks up layoutView and surfaceFL. layoutView's top
     * margin is replaced by the status bar height, while surfaceFL's is increased by it, keeping
     * whatever margin the layout gave it.
     */
    private void setWidows() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        RelativeLayout layoutView = (RelativeLayout) findViewById(R.id.layoutView);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutView.getLayoutParams();
        params.topMargin = getStatusBarHeight();
        layoutView.setLayoutParams(params);
        LinearLayout surfaceFL = (LinearLayout) findViewById(R.id.surfaceFL);
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) surfaceFL.getLayoutParams();
        params1.topMargin += getStatusBarHeight();
        surfaceFL.setLayoutParams(params1);

    }

    /**
     * Reads the status bar height by reflection on the platform's internal dimen class and
     * converts the resource id to pixels. If any step throws, sbar stays 0 and the fallback below
     * returns 38 px; a resolved height of 0 or less also becomes 38.
     */
    private int getStatusBarHeight() {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, sbar = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            sbar = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (sbar <= 0) {
            sbar = 38;
        }
        return sbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns early when the base activity is not set up, so no view or field below is
        // initialized and onDestroy must allow for a null handlerTimer.
        if (!isInitialized()) {
            return;
        }
        Log.e(TAG, "onCreate");

        // The assert is not checked on a normal device run, so a missing action bar would fail at
        // hide().
        ActionBar actionBar = getActionBar();
        assert actionBar != null;
        actionBar.hide();
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.consult2_activity);

        // The config starts from the current network status; its type is later used to decide
        // whether video is opened.
        config = new ConsultConfig(this, getNetStatus());


        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        imageView.setImageBitmap(BitmapUtil.readBitMap(Consult2Activity.this, R.drawable.bg_consult));

        frameVideo = (FrameLayout) findViewById(R.id.frameVideo);
        layoutBtn = (LinearLayout) findViewById(R.id.layoutBtn);
        layoutCtrl = (RelativeLayout) findViewById(R.id.layoutCtrl);
        viewEncoder = (SurfaceView) findViewById(R.id.viewEncoder);
        viewDecoder = (GLSurfaceView) findViewById(R.id.viewDecoder);
        imgPharmacist = (CircleImageView) findViewById(R.id.imgPharmacist);
        txtName = (TextView) findViewById(R.id.txtName);
        txtName.setText("");
        txtType = (TextView) findViewById(R.id.txtType);
        txtType.setText("");
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("");
        txtRecommend = (TextView) findViewById(R.id.txtRecommend);
        txtRecommend.setText("");
        txtRecommend.setOnClickListener(this);
        btnVideo = (CheckBox) findViewById(R.id.btnVideo);
        btnMute = (CheckBox) findViewById(R.id.btnMute);
        btnPrescription = (Button) findViewById(R.id.btnPrescription);
        btnRecommend = (Button) findViewById(R.id.btnRecommend);
        iconNetStatus = (ImageView) findViewById(R.id.iconNetStatus);
        findViewById(R.id.layoutView).setOnClickListener(this);
        iconNetStatus.setEnabled(true);

        frameVideo.setVisibility(View.GONE);
        imgPharmacist.setBorderWidth(1);
        imgPharmacist.setBorderColor(getResources().getColor(R.color.gray_02));
        // Keeps the local camera preview drawn above the remote GL surface that shares the same
        // frame.
        viewEncoder.setZOrderOnTop(true);
        // The renderer needs an OpenGL ES 2 context, and setEGLContextClientVersion has to be set
        // before setRenderer.
        viewDecoder.setEGLContextClientVersion(2);
        videoRenderer = new VideoRenderer(viewDecoder);
        viewDecoder.setRenderer(videoRenderer);
        videoCapture = new VideoCapture(viewEncoder.getHolder());
        // Capture errors come back through OnErrorCallback and are shown as a long toast.
        videoCapture.setOnErrorCallback(this);

        setWidows();

        // Call controls stay hidden until the service reports status 1 through onLaunchTask or
        // onServiceConnected.
        hideView();
        bindService(new Intent(this, ConsultService.class), this, BIND_AUTO_CREATE);
        handlerTimer = new HandlerTimer(1000, this);
        requestQueue = Volley.newRequestQueue(this);
        // The cache never returns or stores a bitmap, so every avatar request goes to the network.
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {

            @Override
            public Bitmap getBitmap(String s) {
                return null;
            }

            @Override
            public void putBitmap(String s, Bitmap bitmap) {
            }
        });
        imgPharmacist.setImageDrawable(getResources().getDrawable(R.drawable.default_img_phar));

    }

    @Override
    protected void onDestroy() {
        // The timer is null when onCreate returned early, and the service is null if binding never
        // completed.
        if (handlerTimer != null) {
            handlerTimer.stop();
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
        if (service != null) {
            // Unregisters before unbinding so the service does not call back into a destroyed
            // activity.
            service.unregisterCallback();
            unbindService(this);
        }
        Log.e(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1005: photo album request, status 1: consultation in progress
        if (1005 == requestCode && resultCode == RESULT_OK && service != null && service.getStatus() == 1) {
            // PhotoAlbumActivity is expected to return the chosen file paths as a string array
            // under the key "data".
            String[] paths = data.getStringArrayExtra("data");
            service.uploadPictures(paths);
        }
    }

    @Override
    public void onPause() {
        // Set before super so that any callback during the pause already sees the activity as not
        // in front.
        this.isPaused = true;
        super.onPause();
        if (service != null) {
            //launch notification & change to audio
            if (service.getStatus() != 2) {
                service.showNotify();
            }
            // Video is closed on every pause while bound; onResume reopens it only for status 1
            // with type 0.
            closeVideo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        this.isPaused = false;
        if (service != null) {
            //reset notify status & change to video
            service.hideNotify();
            // Only reopens video when the user has not turned the camera off, since btnVideoClick
            // set the type to 1 in that case.
            if (service.getStatus() == 1 && config.getType() == 0) {
                openVideo();
            }
            // Completes a finish that onFinishTask skipped because the activity was paused when
            // the status changed.
            if (service.getStatus() == 2) {
                processFinish();
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.e(TAG, "onServiceConnected");
        this.service = ((ConsultService.ServiceBinder) service).getService();
        // A service that reports it was not created has nothing to show, so the screen closes
        // straight away.
        if (!this.service.isCreated()) {
            finish();
        } else {
            this.service.registerCallback(this);
            this.service.setContext(this);

            // The capture settings are applied before any status branch below, because
            // onLaunchTask may open video with this capture object at once.
            videoCapture.setResolution(this.service.getVideoWidth(), this.service.getVideoHeigth());
            videoCapture.setOrientation(this.service.getVideoOrientation());
            videoCapture.setFrameRate(15);
            videoCapture.setFrontCamera(this.service.isFrontCamera());


            if (this.service.getStatus() == 0) {
                txtTitle.setText(this.service.getMessage());
                if (this.service.getPharmacistCard() != null)
                    onShowPharmacist(this.service.getPharmacistCard());
            } else if (this.service.getStatus() == 1) {
                btnMute.setChecked(this.service.isMute());
                onShowRecommend();
                if (this.service.getPharmacistCard() != null)
                    onShowPharmacist(this.service.getPharmacistCard());
                onLaunchTask();
            } else if (this.service.getStatus() == 2) {
                onFinishTask();
            }
            // onResume ran before the binding finished while service was still null, so the
            // notification is hidden here instead.
            if (!isPaused) {
                this.service.hideNotify();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    @Override
    public void onMessage(String msg) {
        txtTitle.setText(msg);
    }

    @Override
    public void onOffline() {
        // Disabling the icon switches its drawable state; the timer stops so the title keeps the
        // offline text instead of being overwritten with the elapsed time.
        iconNetStatus.setEnabled(false);
        txtTitle.setText("连接已断开...");
        handlerTimer.stop();
        // Brings the controls back if the user had hidden them, so the finish button can still be
        // reached.
        if (layoutBtn.getVisibility() == View.GONE) {
            showBtnOption();
        }
    }

    @Override
    public void onLaunchTask() {
        showView();
        if (!isPaused && config.getType() == 0) {
            openVideo();
        }

        // From here onTimer rewrites the title on each tick; onOffline and onDestroy stop it.
        handlerTimer.start(true);
    }

    @Override
    public void onFinishTask() {
        // When paused, finishing waits for onResume, which checks for status 2; finishActivity
        // still closes the photo album if it is open under request code 1005.
        if (!isPaused) {
            processFinish();
        }
        finishActivity(1005);
    }

    @Override
    public void onShowPharmacist(DoctorCard doctorCard) {
        findViewById(R.id.txtName).setVisibility(View.VISIBLE);
        findViewById(R.id.txtType).setVisibility(View.VISIBLE);
        txtName.setText(doctorCard.getName());
        txtType.setText(doctorCard.getJobTitle());


        // The default pharmacist drawable serves both while the image loads and when the request
        // fails.
        listener = ImageLoader.getImageListener(imgPharmacist, R.drawable.default_img_phar, R.drawable.default_img_phar);
        imageLoader.get(getAppClient().getImageHttpAbsoluteUrl(doctorCard.getAvatarUrl(), 0), listener);

    }

    @Override
    public void onShowRecommend() {
        // Does nothing when the shared order list is null or empty, so earlier recommend text and
        // count stay as they were.
        ArrayList<DrugToBuy> list = AddOrderData.getInstance().getDrugToBuyList();
        if (list != null && list.size() > 0) {
            btnRecommend.setText(list.size() + "");
            String txt = "";
            // Each entry goes on its own tab-indented line; for two items A with count 2 and B
            // with count 1 the text becomes a tab, A(x2), a newline, a tab and B(x1).
            for (DrugToBuy item : list) {
                if (txt.length() > 0) {
                    txt += "\n" + "\t";
                } else {
                    txt = txt + "\t";
                }
                txt += item.getCnName() + "(x" + item.getCount() + ")";
            }
            txtRecommend.setText(txt);
            showRecommend();
        }
    }

    @Override
    public void onUpdatePercent(int percent) {
        // A negative percent signals a failed upload and 100 or more a finished one; both clear
        // the button text, while values in between show as, for example, 42%.
        if (percent < 0) {
            toastLongInfo("上传处方失败");
            btnPrescription.setText("");
        } else if (percent >= 100) {
            toastLongInfo("上传处方完成");
            btnPrescription.setText("");
        } else {
            btnPrescription.setText(percent + "%");
        }
    }

    @Override
    public void onTimer(HandlerTimer handlerTimer) {
        // Converts elapsed milliseconds to mm:ss; for 125000 ms the seconds are 125, giving minute
        // 2, second 5 and the title 02:05.
        long timeLong = service.getCurrentTimeLong();
        long minute = (timeLong / 1000) / 60;
        long second = (timeLong / 1000) % 60;
        txtTitle.setText(String.format("%02d:%02d", minute, second));
    }

    private void showRecommend() {
        // Skipped while there is no recommend text yet, so nothing animates before onShowRecommend
        // has filled it.
        if (!TextUtils.isEmpty(txtRecommend.getText())) {
            Animation in = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
            Animation rcdin = AnimationUtils.loadAnimation(this, R.anim.push_bottom_right_in);
            // When both panels are hidden and idle, the panels slide in and the text is made
            // visible when that animation ends; otherwise only the recommend text slides in.
            if (layoutBtn.getVisibility() == View.GONE && layoutCtrl.getVisibility() == View.GONE && !isClick) {
                layoutBtn.startAnimation(in);
                layoutCtrl.startAnimation(in);
            } else {
                txtRecommend.startAnimation(rcdin);
            }
            in.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isClick = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    layoutBtn.setVisibility(View.VISIBLE);
                    layoutCtrl.setVisibility(View.VISIBLE);
                    isClick = false;
                    txtRecommend.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            rcdin.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    isClick = true;

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    txtRecommend.setVisibility(View.VISIBLE);
                    isClick = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {


                }
            });

        }
    }

    private void hideRecommend() {
        txtRecommend.setVisibility(View.GONE);
    }

    private void openVideo() {
        frameVideo.setVisibility(View.VISIBLE);
        // The service drives both capture and rendering; this activity only makes the frame and
        // preview visible and keeps the checkbox in step.
        service.openVideo(videoCapture, videoRenderer);
        viewEncoder.setVisibility(View.VISIBLE);
        btnVideo.setChecked(true);
    }

    private void closeVideo() {
        // Closed in the service first, then the frame and preview are hidden and the checkbox
        // unchecked, so the UI matches the service when a pause or button turns video off.
        service.closeVideo();
        frameVideo.setVisibility(View.GONE);
        viewEncoder.setVisibility(View.GONE);
        btnVideo.setChecked(false);
    }

    private void hideView() {
        findViewById(R.id.btnMute).setVisibility(View.GONE);
        findViewById(R.id.btnVideo).setVisibility(View.GONE);
        findViewById(R.id.btnPrescription).setVisibility(View.GONE);
        findViewById(R.id.btnRecommend).setVisibility(View.GONE);
        findViewById(R.id.txtName).setVisibility(View.GONE);
        findViewById(R.id.txtType).setVisibility(View.GONE);
    }

    private void showView() {
        findViewById(R.id.btnMute).setVisibility(View.VISIBLE);
        findViewById(R.id.btnVideo).setVisibility(View.VISIBLE);
        findViewById(R.id.btnPrescription).setVisibility(View.VISIBLE);
        findViewById(R.id.btnRecommend).setVisibility(View.VISIBLE);
    }

    private void processFinish() {
        if (!processFinished) {
            processFinished = true;
            // Order matters: the talk ends and the service stops before follow-up screens open and
            // this activity finishes.
            service.finishTalk();
            stopService(new Intent(this, ConsultService.class));
            // A positive talk time opens the evaluation screen with the duration and pharmacist
            // card, and a non-empty drug list also opens the purchase screen with type 1; a zero
            // time just closes the screen.
            if (service.getTimeLong() > 0) {
                startActivity(new Intent(this, EvaluateActivity.class).putExtra("timeLong", service.getTimeLong()).putExtra("PharmacistCard", service.getPharmacistCard()));
                if (AddOrderData.getInstance().getDrugToBuyList() != null &&
                        AddOrderData.getInstance().getDrugToBuyList().size() > 0) {
                    Intent intent = new Intent(this, DrugToBuyActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
            }
            finish();
        }
    }

    public void btnPrescriptionClick(View view) {
        // Opening the album is skipped while service.isUpload() is true, so a new selection cannot
        // start during an upload.
        if (null != service && !service.isUpload()) {
            Intent intent = new Intent(this, PhotoAlbumActivity.class);
            startActivityForResult(intent, 1005);
        }

    }

    public void btnRecommendClick(View view) {
        if (service != null) {
            if (txtRecommend.getVisibility() == View.VISIBLE) {
                hideRecommend();
            } else {
                showRecommend();
            }
        }
    }

    public void btnMuteClick(View view) {
        if (service != null) {
            // The checkbox state has already toggled when this runs, so isChecked gives the new
            // mute setting.
            if (btnMute.isChecked()) {
                toastShortInfo("启动静音");
            } else {
                toastShortInfo("取消静音");
            }
            service.setMute(btnMute.isChecked());
        }
    }

    public void btnFinishClick(View view) {
        if (service != null) {
            processFinish();
        }
    }

    /**
     * Back is swallowed, so the consultation can only be left through the finish button or the
     * service reaching status 2.
     */
    public void onBackPressed() {

    }

    public void btnVideoClick(View view) {
        if (service != null) {
            // The new checkbox state picks the action, and the type stored in config lets later
            // resumes repeat the user's choice.
            if (btnVideo.isChecked()) {
                toastShortInfo("开启摄像头");
                openVideo();
                config.setType(0);
            } else {
                toastShortInfo("关闭摄像头");
                closeVideo();
                config.setType(1);
            }
        }
    }

    /**
     * Shows both control panels; visibility is set only at the end of the animation, so onClick
     * reads them as gone until then.
     */
    private void showBtnOption() {
        Animation in = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        layoutBtn.startAnimation(in);
        layoutCtrl.startAnimation(in);
        in.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isClick = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layoutBtn.setVisibility(View.VISIBLE);
                layoutCtrl.setVisibility(View.VISIBLE);
                isClick = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void hideBtnOption() {
        Animation out = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
        layoutBtn.startAnimation(out);
        layoutCtrl.startAnimation(out);
        out.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The recommend text is hidden at once when the panels start sliding out.
                hideRecommend();
                isClick = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layoutBtn.setVisibility(View.GONE);
                layoutCtrl.setVisibility(View.GONE);
                isClick = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A background tap toggles the control panels only during status 1 and only when no
        // animation is running; a tap on the recommend text hides it.
        if (v.getId() == R.id.layoutView) {
            if (service != null && service.getStatus() == 1 && !isClick) {
                if (layoutBtn.getVisibility() == View.GONE) {
                    showBtnOption();
                } else {
                    hideBtnOption();
                }
            }
        } else if (v.getId() == R.id.txtRecommend) {
            hideRecommend();
        }
    }

    @Override
    public void OnErrorCallback(String message) {
        toastLongInfo(message);
    }
}
