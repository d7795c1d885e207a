/*
 * Runs one video consultation as an Android service: on the first start it sets up the video
 * talker, location tracking and the dispatch client, fetches server addresses in the background,
 * and logs in to the dispatch server. Replies from the dispatch client arrive on network callbacks
 * and are posted to a Handler. processRecvStats then moves status from waiting to talking to
 * finished, starts proxy streaming, and records the pharmacist, upload progress and
 * recommendations. A HandlerTimer sends heartbeats and ends the consultation when replies stop.
 * Bound activities read state through getters and get events through the single registered
 * StatusCallback.
 */
package com.welvidex.guiyiyun.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.welvidex.appclient.app.DoctorCard;
import com.welvidex.appclient.app.DrugToBuy;
import com.welvidex.appclient.app.ServerAddress;
import com.welvidex.appclient.store.DeliveryInfo;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.common.HandlerTimer;
import com.welvidex.guiyiyun.ui.common.CustomDialog;
import com.welvidex.guiyiyun.ui.consult.Consult2Activity;
import com.welvidex.guiyiyun.ui.order.AddOrderData;
import com.welvidex.netclient.ClientCommand;
import com.welvidex.netclient.NetClientCallback;
import com.welvidex.talker.VideoCapture;
import com.welvidex.talker.VideoRenderer;
import com.welvidex.talker.VideoTalker2;
import com.welvidex.talker.net.PenetrationStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 视频会诊服务
 *
 */

public class ConsultService extends BaseService implements NetClientCallback, BDLocationListener,HandlerTimer.Callback, PenetrationStream.OnConnectListener {

    //日志标签
    public static final String TAG = "ConsultService";
    // 视频会诊状态
    public static final int STATUS_WAITING = 0;//等待中
    public static final int STATUS_TALKING = 1;//视频会诊中
    public static final int STATUS_FINISH = 2;//视频会诊完成

    public static final String KEY_CONSULT_TYPE = "ConsultType"; //视频会诊类型
    public static final String KEY_ACCOUNT = "account";	//指定某个药剂师视频

    public static final int NOTIFICATION_REF = 1000;//前台通知ID

    private boolean created = false;//创建服务


    private boolean frontCamera = true;//前置摄像头
    private StatusCallback statusCallback;
    private HandlerTimer timer;
    /**
     * Wall-clock time of the last heartbeat reply (command 100), or of the first timer tick if no
     * reply has come yet. onTimer compares it with the current time to detect a lost connection.
     */
    private long recvHeartTime;

    /**
     * Becomes true once the location has been sent to the dispatch server, and is reset on each
     * new consultation. After that, onReceiveLocation stops overwriting the delivery info.
     */
    private boolean sendedCoordinate = false;

    /**
     * 视频会诊类型
     */
    private int consultType;
    /**
     * Account of a pharmacist chosen in the start intent. It is later replaced by the account the
     * dispatch server reports, so it always names the pharmacist whose card is fetched.
     */
    private String account;
    public boolean isCreated() {
        return created;
    }
    /**
     * Only one callback is held, so registering replaces any earlier one. Every notification to it
     * is guarded by a null check, so events raised while no activity is bound are dropped.
     */
    public void registerCallback(StatusCallback callback) {
        this.statusCallback = callback;
    }
    public void unregisterCallback() {
        this.statusCallback = null;
    }
    /**
     * Methods are called from work posted to clientHandler or from AsyncTask results, so
     * implementations run on the service's main looper and may touch views.
     */
    public interface StatusCallback {
        void onMessage(String msg);
        void onOffline();//服务端下线
        void onLaunchTask();
        void onFinishTask();
        void onShowPharmacist(DoctorCard doctorCard);
        void onShowRecommend();
        void onUpdatePercent(int percent);
    }
    /**
     * Returned from onBind so that a bound activity can call the public methods of this same
     * service instance directly.
     */
    public class ServiceBinder extends Binder {
        public ConsultService getService() {
            return ConsultService.this;
        }
    }
    private LocationClient locationClient;
    /**
     * Set by showNotify and cleared by hideNotify. While it is true, the accept and finish events
     * rebuild the notification so its status text stays current.
     */
    private boolean isShowNotify;

    private String dispatchIp;//调度主机
    private int dispatchPort;//调度端口
    private String penetrationIp;//视频主机
    private int penetrationPort;//视频端口
    private String proxyIp;//代理对讲地址
    private int proxyPort;//代理对讲端口

    /**
     * 视频会诊状态
     */
    private int status;
    /**
     * Session id returned by client.startTalk in launchTalk; it is passed to startProxyStream when
     * the proxy is granted.
     */
    private int clientId = 0;
    /**
     * Created together with the service object, so its looper is the service's main thread.
     * Network callbacks are re-posted here so that all state changes happen on one thread.
     */
    private Handler clientHandler = new Handler();
    /**
     * Talk duration in milliseconds, frozen by finishTalk. getCurrentTimeLong returns it whenever
     * the status is not talking.
     */
    private long timeLong;
    private Date startTime;

    private VideoTalker2 talker;
    public int getVideoWidth() {
        return videoWidth;
    }
    public int getVideoHeigth() {
        return videoHeigth;
    }
    public int getVideoOrientation() {
        return videoOrientation;
    }
    public boolean isFrontCamera() {
        return frontCamera;
    }
    /**
     * Filled by initTalker from the camera's fitted resolution. They stay 0 if the camera query
     * fails.
     */
    private int videoWidth, videoHeigth, videoOrientation;

    public int getStatus() {
        return status;
    }
    private String message = "连接中.";

    public String getMessage() {
        return message;
    }
    /**
     * Fourth "|" field of the accept message (command 4006). A talk is only launched when it is
     * non-empty.
     */
    private String tagetId;
    private ClientCommand client;
    private AudioManager audioManager;

    private DoctorCard doctorCard;

    public DoctorCard getPharmacistCard() {
        return doctorCard;
    }

    private AsyncTask getAddressTask;
    private AsyncTask getPharmacistInfoTask;

    /**
     * Last upload progress value from command 3003. It is reset to 0 when an upload starts or is
     * cancelled.
     */
    private int percent;

    public int getPercent() {
        return percent;
    }

    /**
     * Guards uploadPictures so only one batch runs at a time. It is cleared on cancel or when
     * progress reaches 100 or goes negative.
     */
    private boolean isUpload;

    public boolean isUpload() {
        return isUpload;
    }

    private boolean mAudioFocus = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // When the base class reports it is not initialized, the method stops here and leaves
        // audioManager and timer unset.
        if (!isInitialized()) {
            return;
        }
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // mAudioFocus starts false only if music is playing, so requestAudioFocus asks for focus
        // only in that case.
        mAudioFocus = !audioManager.isMusicActive();
        requestAudioFocus();
        // The timer is only created here. processSendStats starts it once the login send succeeds,
        // and finishTalk stops it.
        timer = new HandlerTimer(HEART_TIME,this);

        // Lifts every StrictMode thread restriction for the calling thread, which is the main
        // thread here, so blocking calls made on it are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }


    private SoundPool soundPool;
    private int music;

    private void playMusic() {
        // Avoids starting a second ring while one is loaded, and avoids ringing after the
        // consultation has ended. stopMusic nulls soundPool so a later call can ring again.
        if (soundPool != null || status == STATUS_FINISH) {
            return;
        }
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        music = soundPool.load(this, R.raw.music_6, 1);
        // Playback starts only after the sample has loaded. A loop count of -1 repeats it until
        // stopMusic stops and releases the pool.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (sampleId == music && soundPool != null) {
                    soundPool.play(music, 1.0f, 1.0f, 0, -1,1.0f);
                }
            }
        });
    }

    private void stopMusic() {
        if (soundPool!= null) {
            soundPool.stop(music);
            soundPool.release();
            soundPool = null;
        }
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId) {
        // The created flag makes repeated startService calls for a running consultation do
        // nothing. Only the first start reads the intent and builds the talker, location client
        // and dispatch client.
        if ( !created ) {
            created = true;
            status = STATUS_WAITING;
            consultType = intent.getIntExtra(KEY_CONSULT_TYPE, 0);
            account =intent.getStringExtra(KEY_ACCOUNT);
            // Clears order data from any earlier consultation so that the delivery info and drug
            // list filled later belong to this one.
            AddOrderData.releaseInstance();//清空
            sendedCoordinate = false;

            initTalker();
            initLocationClient();

            initClient();
        }
        return START_NOT_STICKY;

    }
    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder();
    }
    @Override
    public void onDestroy() {
        // finishTalk relies on talker, client and timer, which exist only after onStartCommand
        // ran, so it is skipped when the service was never started.
        if (created) {
            finishTalk();
        }
        clearLocation();
        if (getPharmacistInfoTask != null) {
            getPharmacistInfoTask.cancel(true);
            getPharmacistInfoTask = null;
        }
        hideNotify();
        abandonAudioFocus();
        super.onDestroy();
    }

    private boolean isShowDlgLocation = false;

    /**
     * 心跳定时时长（毫秒）
     */
    static final int  HEART_TIME = 8000;
    /**
     * 定时器方法：发送心跳并检查心跳超时
     */
    @Override
    public void onTimer(HandlerTimer handlerTimer) {
        if (status != STATUS_FINISH) {
            client.Heart();
            long now= GregorianCalendar.getInstance().getTimeInMillis();

            // Example: last reply at 10 000 ms, now 41 000 ms, gives a gap of 31 000 ms, which is
            // over 30 s, so the consultation ends and onOffline fires. When no reply has been
            // recorded yet (0), or the clock went backwards, the current time becomes the baseline
            // instead.
            if(recvHeartTime != 0 && now >= recvHeartTime){
                if(now - recvHeartTime > 30*1000){

                    Log.e(TAG, "调度服务返回心跳超时");
                    toastLongInfo("连接已断开...");
                    finishTalk();
                    if (statusCallback != null) {
                        statusCallback.onOffline();
                    }
                }
            } else {
                recvHeartTime = now;
            }
            // Shows the microphone warning at most once per service, because dlgNoVoice sets
            // isShowDlgVoice before building the dialog.
            if (!VideoTalker2.HAS_VOICE && !isShowDlgVoice) {//启动没有语音提示
                dlgNoVoice();
            }
        }
    }
    //地址、POI信息的回调
    @Override
    public void onReceiveLocation(BDLocation location) {

        if (location == null) {
            return;
        }
        // A Double.MIN_VALUE coordinate is treated as no fix. In that case only a one-time warning
        // toast is shown, guarded by isShowDlgLocation.
        if(location.getLatitude() != Double.MIN_VALUE && location.getLongitude()!= Double.MIN_VALUE){

            // Each fix overwrites the stored location until it has been sent. sendCoordinate is
            // then attempted, and it only sends once the talk has started.
            if(!sendedCoordinate ){
                DeliveryInfo info = AddOrderData.getInstance().getDeliveryInfo();
                info.setCounsultLatitude(location.getLatitude());
                info.setCounsultLongitude(location.getLongitude());
                info.setCounsultAddress(location.getAddrStr());
            }
            sendCoordinate();
        }else if (!isShowDlgLocation){
            isShowDlgLocation = true;
            toastLongInfo("无法定位到附近的药店，请尝试在手机“全部设置-系统设置-系统/安全-应用-贵医云-权限-定位”中开启权限。");
        }
    }
    //显示地址、POI信息的回调
    @Override
    public void onReceivePoi(BDLocation location) {
    }
    private Context context;
    /**
     * The context is used to build the no-voice dialog, so it must be set, normally by the bound
     * activity, before dlgNoVoice can run.
     */
    public void setContext(Context context) {
        this.context = context;
    }
    private Context getContext() {
        return context;
    }

    private boolean isShowDlgVoice = false;
    public void dlgNoVoice(){
        isShowDlgVoice = true;
        CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        builder.setMessage("麦克风没有声音，请尝试在手机“全部设置-系统设置-系统/安全-应用-贵医云-权限-录音”中开启权限。");
        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        CustomDialog dlg = builder.create();
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    /**
     * 接收调度服务的返回
     */
    @Override
    public void onRecvCallback(final int command, final String data, final int value) {

        // Called on the network client's thread; the work is moved to the main looper so that
        // status, callbacks and toasts are handled on one thread.
        clientHandler.post(new Runnable() {
            @Override
            public void run() {
                processRecvStats(command, data, value);
            }
        });
    }


    @Override
    public void onSendCallback(final int command, final boolean success, int errCode) {
        clientHandler.post(new Runnable() {
            @Override
            public void run() {
                processSendStats(command, success);
            }
        });
    }

    @Override
    public void onFail(int connectCode) {
        clientHandler.post(new Runnable() {
            @Override
            public void run() {
                processStreamFail();
            }
        });
    }

    /**
     * Fixes the encoder settings: 15 fps, 128 x 1024 bit/s video, 16 kHz sampling, 20 x 1024 bit/s
     * audio.
     */
    private void initTalker() {
        talker = new VideoTalker2();
        talker.setFrameRate(15);
        talker.setVideoBitRate(128*1024);
        talker.setSampleRate(16000);
        talker.setAudioBitRate(20*1024);
        int[] result = null;
        try {
            // Asks for the supported size closest to 352x288. The result holds width, height and
            // orientation in that order. On failure the talker keeps its own default resolution.
            result = VideoCapture.getFitResolution(frontCamera, 352, 288);
        }
        catch (Exception e) {
            Log.e(TAG, "获取摄像头参数失败", e);
        }
        if (result != null) {
            videoWidth = result[0];
            videoHeigth = result[1];
            videoOrientation = result[2];
            talker.setResolution(videoWidth, videoHeigth);
        }

    }

    private AsyncTask getAddressAsync() {
        // Fetches the server list off the main thread. onPostExecute runs on the main thread,
        // clears getAddressTask, and either reports failure or calls login.
        return new AsyncTask<Void, Void, List<ServerAddress>>() {
            Exception e;
            @Override
            protected List<ServerAddress> doInBackground(Void... voids) {
                try {
                    return getAppClient().getServerAddress();
                } catch (Exception e) {
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<ServerAddress> serverAddresses) {
                getAddressTask = null;
                if (e != null) {
                    onMessage("连接失败");
                    toastLongInfo(e.getMessage());
                    return;
                }

                // Later entries of the same type overwrite earlier ones, so the last address
                // listed for each of types 1, 4 and 5 is used.
                for (ServerAddress i : serverAddresses) {
                    if (i.getType() == 1) {//调度服务地址
                        dispatchIp = i.getAddress();
                        dispatchPort = i.getPort();
                    }
                    else if (i.getType() == 4) {//视频推流和拉流服务地址
                        penetrationIp = i.getAddress();
                        penetrationPort = i.getPort();
                    }
                    else if (i.getType() == 5) {//代理对讲地址
                        proxyIp = i.getAddress();
                        proxyPort = i.getPort();
                    }
                }

                // Login happens only when all three hosts are non-empty and all three ports are
                // positive. For example, a list without a type-5 entry leaves proxyPort at 0 and
                // shows the address error instead.
                if (TextUtils.isEmpty(dispatchIp) == false && TextUtils.isEmpty(penetrationIp) == false
                    &&  TextUtils.isEmpty(proxyIp) == false && dispatchPort > 0 && penetrationPort > 0
                    && proxyPort > 0) {
                    Log.e(TAG, String.format("dispatchIp:%s,dispatchPort:%d,penetrationIp:%s,penetrationPort:%d "
                       +",proxyIp:%s,proxyPort:%d", dispatchIp, dispatchPort, penetrationIp, penetrationPort, proxyIp, proxyPort));
                    //连接调度服务器
                    login();
                }
                else {
                    onMessage("连接失败");
                    toastLongInfo("无法获取正确的对讲地址");
                }
            }
        }.execute();

    }

    private void initClient() {
        client = new ClientCommand();
        client.SetCallBack(this);
        // The client's callback is set before Init so that replies cannot arrive before this
        // service is registered to receive them.
        client.Init();
        getAddressTask = getAddressAsync();
    }

    private void login() {
        // A logged-in user is identified by their account, otherwise by the device id. If neither
        // is available the login is skipped with a message.
        String drugAccount = null ;
        if (isUserLogin()) {
            drugAccount = getLoginInfo().getAccount();
        }
        else {
            drugAccount = getLoginInfo().getDeviceId();
        }
        if (drugAccount != null) {
            // With no chosen pharmacist the dispatch server assigns one. With a chosen account,
            // the five-argument login targets it and that pharmacist's card is fetched at the same
            // time.
            if(TextUtils.isEmpty(account)){
                client.login(dispatchIp, dispatchPort, consultType, drugAccount);
            } else {
                client.login(dispatchIp, dispatchPort, consultType, drugAccount,account);
                getPharmacistInfoTask = getPharmacistInfoAsync(account);
            }
        } else {
            onMessage("无法获取用户账户信息");
        }
    }

    private void initLocationClient() {
        locationClient = new LocationClient(this);
        LocationClientOption options = new LocationClientOption();
        options.setOpenGps(true);
        options.setAddrType("all"); // 返回的定位结果包含地址信息
        options.setCoorType("bd09ll");
        options.setPriority(LocationClientOption.NetWorkFirst); // 设置网络优先
        // Requests a new fix every 3000 ms until sendCoordinate or onDestroy calls clearLocation.
        options.setScanSpan(3000); // 设置定时定位的时间间隔。单位毫秒
        options.setPoiNumber(10); // 最多返回10个poi
        options.setProdName("Gophar");
        options.disableCache(false);

        locationClient.setLocOption(options);
        locationClient.registerLocationListener(this);
        locationClient.start();
        locationClient.requestLocation();
    }

    private void clearLocation() {
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(this);
            locationClient.stop();
            locationClient = null;
        }
    }

    public void setMute(boolean mute) {
        talker.setMute(mute);
    }

    public boolean isMute() {
        return talker.isMute();
    }

    public void openVideo(com.welvidex.talker.VideoCapture videoCapture, com.welvidex.talker.VideoRenderer videoRenderer) {
        // Video can only be attached during a talk. The capture and renderer are set before
        // opening so the talker has both when streaming starts.
        if (status == STATUS_TALKING) {
            talker.setVideoCapture(videoCapture);
            talker.setVideoRenderer(videoRenderer);
            client.openVideo();
            talker.openVideo();
        }
    }

    public void closeVideo() {
        // Tears down in the reverse order of openVideo: the server and talker close first, then
        // the capture and renderer are detached.
        if (status == STATUS_TALKING) {
            client.closeVideo();
            talker.closeVideo();
            talker.setVideoRenderer(null);
            talker.setVideoCapture(null);
        }
    }

    private DisplayMetrics getDisplayMetrics() {
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metric);
        return metric;
    }

    public void finishTalk() {
        // Returns early if already finished, because this method runs from several places: a
        // heartbeat timeout, a send failure, an end-of-business message and onDestroy.
        if (status == STATUS_FINISH) {
            return;
        }
        if (getAddressTask != null) {
            getAddressTask.cancel(true);
            getAddressTask = null;
        }
        // The duration is captured while status still holds its old value. If it was talking,
        // getCurrentTimeLong returns the elapsed time; otherwise it returns the stored value.
        timeLong = getCurrentTimeLong();
        talker.stopStream();
        talker.closeVideo();
        talker.closeAudio();
        client.stopTalk();
        status = STATUS_FINISH;
        client.logout();
        timer.stop();
        // 延迟释放调度客户端
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                client.UnInit();
                client = null;
            }
        }, 2*1000);

        stopMusic();
    }

    /**
     * Called only from the accept message while waiting. The status guard stops a second accept
     * from restarting the session.
     */
    private void launchTalk() {
        if (status == STATUS_TALKING) {
            return;
        }
        stopMusic();
        startTime = GregorianCalendar.getInstance().getTime();
        client.closeVideo();
        DisplayMetrics metrics = getDisplayMetrics();
        // The session is opened with the camera orientation and the screen size in pixels. The
        // returned id is kept for startProxyStream when command 5023 grants the proxy.
        clientId = client.startTalk(videoOrientation, metrics.widthPixels, metrics.heightPixels, 1, "opus");
        talker.openAudio();
        if(!talker.openAudio() && !isShowDlgVoice){
            dlgNoVoice();
        }
        // The proxy request is answered by command 5023, which starts the proxy stream only if the
        // status is talking by then.
        client.requestProxy();//代理对讲的
        Log.e(TAG, "startPenetrationStream tagetId:" + tagetId);
        status = STATUS_TALKING;
        // Covers the case where the location fix arrived before the talk started.
        // onReceiveLocation covers the opposite order.
        sendCoordinate();
    }

    private void sendCoordinate() {
        DeliveryInfo info = AddOrderData.getInstance().getDeliveryInfo();

        // Sends only once, during a talk, and only when an address was recorded. Example: latitude
        // 26.5, longitude 106.7 and a non-empty address pass both checks and are sent as longitude
        // first, then latitude.
        if(status== STATUS_TALKING &&  sendedCoordinate == false
                && TextUtils.isEmpty(info.getCounsultAddress()) == false){

            if (info.getCounsultLatitude()>1 && info.getCounsultLongitude()>1) {
                client.sendCoordinate(info.getCounsultLongitude(), info.getCounsultLatitude(), info.getCounsultAddress());
                Log.e(TAG, "发送坐标信息："+ info.getCounsultLongitude() +"," + info.getCounsultLatitude()+ "," + info.getCounsultAddress());
                sendedCoordinate = true;
            }
            // Location updates stop once an address is known, even when the coordinates were 1 or
            // less and nothing was sent.
            clearLocation();
        }

    }



    @Override
    public void onConnect() {
        Log.e(TAG, "onConnect");
    }

    @Override
    public void onAccept() {
        Log.e(TAG, "onAccept");
    }


    /**
     * Calling it again replaces the foreground notification, because the same NOTIFICATION_REF is
     * used. The content info reflects the status at the time of the call.
     */
    public void showNotify() {
        isShowNotify = true;
        Notification.Builder builder = new Notification.Builder(this);
        // The clear-top and single-top flags bring back an existing consultation screen instead of
        // stacking a new one when the notification is tapped.
        Intent intent = new Intent(this, Consult2Activity.class)
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setTicker(getString(R.string.app_name) + "正在咨询")
                .setWhen(System.currentTimeMillis())
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.app_name) + "咨询正在运行")
                .setContentInfo("")
                .setLargeIcon((Bitmap) null)
                .setContentIntent(pendingIntent)
                .setOngoing(true);
        if (status == STATUS_WAITING) {
            builder.setContentInfo("等待中...");
        }
        else if (status == STATUS_TALKING) {
            builder.setContentInfo("咨询中...");
        }
        else if (status == STATUS_FINISH) {
            builder.setContentInfo("咨询结束.");
        }
        startForeground(NOTIFICATION_REF, builder.getNotification());
    }

    public void hideNotify() {
        isShowNotify = false;
        stopForeground(true);
    }

    public void uploadPictures(String[] paths) {
        // Ignored while an upload is in progress. Progress then arrives as command 3003, and
        // percent is reset here so the first report starts from 0.
        if (isUpload == false) {
            client.uploadPictures(Arrays.asList(paths));
            isUpload = true;
            percent = 0;
        }
    }

    public void cancelUploadPictures() {
        if (isUpload == true) {
            client.cancelUploadPictures();
            isUpload = false;
            percent = 0;
        }
    }


    public long getTimeLong() {
        return timeLong;
    }

    /**
     * During a talk this is the live elapsed time since startTime, for example 65 000 ms after one
     * minute five seconds. In any other status it returns the value saved by finishTalk, which is
     * 0 before any talk.
     */
    public long getCurrentTimeLong() {
        long timeLong = 0;
        if (status != STATUS_TALKING) {
            timeLong = this.timeLong;
        }
        else {
            Date nowTime = GregorianCalendar.getInstance().getTime();
            timeLong = nowTime.getTime() - startTime.getTime();
        }
        return timeLong;
    }


    /**
     * Returns the text before the first "|", or null when there is none. For example, "p1|c9|x|t7"
     * gives "p1".
     */
    private String getAccount(String data) {
        String account = null;
        if (!TextUtils.isEmpty(data)) {
            int index = data.indexOf("|");
            if (index != -1) {
                account = data.substring(0, index);
            }
        }
        return account;
    }

    /**
     * The second "|" field is the consultation id. For example, "p1|c9|x|t7" gives "c9". Fewer
     * than two fields gives null.
     */
    private String getConsultId(String data) {
        String consultId = null;
        if (!TextUtils.isEmpty(data)) {
            String[] items = data.split("\\|");
            if (items != null && items.length >= 2) {
                consultId = items[1];
            }
        }

        return consultId;
    }

    /**
     * The fourth "|" field is the target id. For example, "p1|c9|x|t7" gives "t7". Fewer than four
     * fields gives null, which blocks launchTalk.
     */
    private String getTargetId(String data) {
        String targetId = null;
        if (!TextUtils.isEmpty(data)) {
            String[] items = data.split("\\|");
            if (items != null && items.length >= 4) {
                targetId = items[3];
            }
        }

        return targetId;
    }

    private void deserializeRecommend(String data) {
        if (data == null || data.length() == 0) {
            return;
        }
        // The first line is the delivery info and each following line is one drug. Data with only
        // one line is ignored entirely, leaving the previous recommendation in place.
        String[] items = data.split("\n");
        if (items !=null && items.length >=2) {
            AddOrderData.getInstance().getDeliveryInfo().deserialize(items[0]);
            ArrayList<DrugToBuy> list = new ArrayList<>();
            for (int i=1; i<items.length; i++) {
                DrugToBuy item = new DrugToBuy();
                item.deserialize(items[i]);
                list.add(item);
            }
            AddOrderData.getInstance().setDrugToBuyList(list);
        }
    }

    /**
     * The card is re-fetched only when a non-empty account differs from the current one. Any fetch
     * still in flight is cancelled so an older result cannot replace the new pharmacist.
     */
    private void updataPharmacistInfo(String account) {
        if (!TextUtils.isEmpty(account)) {
            if (!TextUtils.equals(this.account, account)) {
                this.account = account;
                if ( this.getPharmacistInfoTask != null ) {
                    this.getPharmacistInfoTask.cancel(true);
                    this.getPharmacistInfoTask = null;
                }
                this.getPharmacistInfoTask = getPharmacistInfoAsync(this.account);
            }
        }
    }

    /**
     * The text is stored as well as forwarded, so an activity that binds later can read the latest
     * status text through getMessage.
     */
    private void onMessage(String msg) {
        message = msg;
        if (statusCallback != null) {
            statusCallback.onMessage(msg);
        }
    }

    /**
     * Runs on the main looper. The label is only used for the log line at the end, and
     * unrecognized commands are logged as "other".
     */
    private void processRecvStats(int command, String data, int value) {
        String clientStats ="other";
        if(command == 2003){
            clientStats = "视频对讲开始";
        }else if (command == 2004){
            clientStats = "视频对讲结束";
        }else if(command == 4003){
            clientStats = "等待执业药师接收任务";
            // Starts the waiting ring, which launchTalk or finishTalk stops. In this message the
            // data is taken as the pharmacist account.
            playMusic();
            onMessage("等待接听");
            updataPharmacistInfo(data);
        }else if(command == 4004){
            clientStats = "等待执业药师";
        }else if(command == 4005){
            clientStats = "重新分配执业药师";
        }else if(command == 4006){
            clientStats = "药剂师已经接收任务";
            // An accept is acted on only while waiting. The consultation id is stored for the
            // order, and the talk starts only when both the pharmacist account and the target id
            // are known.
            if (status == STATUS_WAITING) {
                AddOrderData.getInstance().setConsId(getConsultId(data));
                String account = getAccount(data);
                updataPharmacistInfo(account);
                tagetId = getTargetId(data);
                if (TextUtils.isEmpty(tagetId)) {
                    toastLongInfo("没有接收到tagetId，可能是药剂师端和调度服务不是最新版本");
                }
                if (!TextUtils.isEmpty(this.account) && !TextUtils.isEmpty(tagetId)) {
                    launchTalk();
                    if (isShowNotify) {
                        showNotify();
                    }
                    if (statusCallback != null) {
                        statusCallback.onLaunchTask();
                    }
                }
            }
        }else if(command == 4007){
            clientStats = "等待的客户数量";
            onMessage("您排在第"+String.valueOf(value)+"位");
        }else if(command == 4010){
            clientStats = "业务结束";
            // The end of business is reported to the callback once. A repeat of this message after
            // the status is finished does nothing.
            if (status != STATUS_FINISH) {
                finishTalk();
                if (isShowNotify) {
                    showNotify();
                }
                if (statusCallback != null) {
                    statusCallback.onFinishTask();
                }
            }
        }else if(command == 4011){
            clientStats = "执业药师接收对讲";
        }else if (command == 4105) {
            // Consult type 2 uses doctor wording and any other type uses pharmacist wording. Each
            // has two variants, depending on whether a specific account was requested.
            if (consultType == 2) {
                if (TextUtils.isEmpty(account) || account.equals("")) {
                    clientStats = "没有在线医生";
                } else {
                    clientStats = "医生不在线";
                }
            }
            else {
                if (TextUtils.isEmpty(account) || account.equals("")) {
                    clientStats = "没有在线药剂师";
                } else {
                    clientStats = "药剂师不在线";
                }
            }
            onMessage(clientStats);
        } else if (command == 3003) {
            clientStats = "上传文件";
            percent = value;
            // The progress callback fires only when data is null. A value below 0 or at 100 or
            // more ends the upload so another batch can start.
            if (statusCallback != null && data == null) {
                statusCallback.onUpdatePercent(percent);
            }
            if (percent < 0 || percent >= 100) {
                isUpload = false;
            }
        } else if (5019 == command) {
            clientStats = "接收到推荐药品";
            deserializeRecommend(data);
            if (statusCallback != null) {
                statusCallback.onShowRecommend();
            }
        } else if (command == 5023) {
            clientStats = "开始代理对讲";
            if (status == STATUS_TALKING) {
                // Proxy streaming starts only if the talk is still active, using the addresses
                // from the server list and the session id from startTalk.
                talker.startProxyStream(proxyIp, proxyPort, clientId);
            }
        } else if (command == 100) {
            clientStats = "心跳返回";
            // Refreshing this time is what keeps onTimer from ending the consultation.
            recvHeartTime = GregorianCalendar.getInstance().getTimeInMillis();
        }
        Log.e(TAG,String.format("clientStatus:%s command:%d data:%s value:%d",clientStats, command, data, value));
    }

    public void processSendStats(int command, boolean success) {
        // A successful send of command 5000 starts the heartbeat timer, so heartbeats only begin
        // once the login has gone out.
        if (command == 5000) {
            if (success) {
                onMessage("连接中...");
                timer.start();
            }
            else {
                onMessage("连接失败...");
            }
        }
        else if (command == 1001 && !success) {
            if (status != STATUS_FINISH) {
                finishTalk();
                if (statusCallback != null) {
                    statusCallback.onOffline();
                }
            }
        }
    }

    /**
     * On a stream failure the talker stops streaming. During a talk a new proxy is requested, and
     * the 5023 reply restarts streaming with the same session id.
     */
    private void processStreamFail() {
        talker.stopStream();
        if(status == STATUS_TALKING){
            client.requestProxy();//代理对讲的
        }
    }


    /**
     * Loads the card for the given account off the main thread. On success the result is stored
     * and passed to onShowPharmacist; on failure only a toast is shown.
     */
    private AsyncTask getPharmacistInfoAsync(final String account) {
        return new AsyncTask<Void, Void, DoctorCard>() {
            Exception e;
            @Override
            protected DoctorCard doInBackground(Void... voids) {
                try {
                    return getAppClient().getDoctorCard(account);
                } catch (Exception e1) {
                    e = e1;
                    e1.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(DoctorCard doctorCard) {
                getPharmacistInfoTask = null;
                if (e == null) {
                    ConsultService.this.doctorCard = doctorCard;
                    if (statusCallback != null) {
                        statusCallback.onShowPharmacist(doctorCard);
                    }
                }
                else {
                    Toast.makeText(ConsultService.this, "获取药剂师信息:" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }


    /**
     * Focus changes are only logged; no playback or talk state changes when focus moves.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.i(TAG, "AudioFocusChange AUDIOFOCUS_GAIN");
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    Log.i(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT");
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    Log.i(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.i(TAG, "AudioFocusChange AUDIOFOCUS_LOSS");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.i(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.i(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    break;
                default:
                    Log.i(TAG, "AudioFocusChange focus = " + focusChange);
                    break;
            }
        }
    };

    /**
     * Asks for transient focus on the music stream only when mAudioFocus is false, that is, when
     * music was playing at onCreate. The flag becomes true only if the request is granted.
     */
    private void requestAudioFocus() {
        if (!mAudioFocus) {
            int resultOKKK = audioManager.requestAudioFocus(afChangeListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request transient focus.
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

            if (resultOKKK == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocus = true;
                Log.e(TAG, "AudioManager request Audio Focus resultOKKK = " + resultOKKK);
            } else {
                Log.e(TAG, "AudioManager request Audio Focus result = "
                        + resultOKKK);
            }
        }
    }
    /**
     * Focus is released when the flag is true and the audio manager exists. audioManager is null
     * when onCreate returned early.
     */
    private void abandonAudioFocus() {
        Log.e(TAG, "abandonAudioFocus destroy");
        if (mAudioFocus && audioManager != null) {
            audioManager.abandonAudioFocus(afChangeListener);
        }
    }

}
