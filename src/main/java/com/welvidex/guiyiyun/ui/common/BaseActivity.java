/*
 * Shared base for the app's screens. onCreate uses the static indexInited flag so that
 * IndexActivity must be created first; any other screen reached before it restarts the
 * application. When the application is not yet initialized, onCreate initializes it and then
 * registers a connectivity receiver. Subclasses get hook methods fed by that receiver
 * (onNetRecovery), by the login request result (onUserLogin) and by the Baidu location client
 * (onLocationResult). There are also helpers for starting a consult, toasts, fragments and images,
 * plus accessors that delegate to GopharApplication. Resources created lazily, such as the
 * location client and the Volley queue, are released in onDestroy.
 */
package com.welvidex.guiyiyun.ui.common;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import com.welvidex.appclient.AppClient;
import com.welvidex.appclient.message.ClientMessageClient;
import com.welvidex.guiyiyun.GopharApplication;
import com.welvidex.guiyiyun.common.BitmapCacheUtil;
import com.welvidex.guiyiyun.common.LoginInfo;
import com.welvidex.guiyiyun.common.NetConfig;
import com.welvidex.guiyiyun.common.NetStatus;
import com.welvidex.guiyiyun.common.ServerManager;
import com.welvidex.guiyiyun.service.ConsultService;
import com.welvidex.guiyiyun.ui.IndexActivity;
import com.welvidex.guiyiyun.ui.consult.Consult2Activity;
import com.welvidex.guiyiyun.ui.mycenter.LoginActivity;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {
    /**
     * 在这里定义Activity间通信的KEY和CODE
     */
    private static final String TAG = "BaseActivity";
    /**
     * Intent extra keys shared between activities; some share one string, e.g.
     * KEY_DOCTOR_PHAR_TYPE and KEY_TYPE are both "type", so one intent cannot carry both as
     * different values.
     */
    public static final String KEY_MEDICINE_ID = "id";
    public static final String KEY_PHONENUM = "phoneNum";
    public static final String KEY_EDIT_TYPE = "edit_type";//修改地址的方式
    public static final String KEY_ADDRESS = "address";//地址对象
    public static final String KEY_DOCTOR_PHAR_TYPE = "type";
    public static final String PRESCRIPTIONS = "Prescriptions";
    public static final String KEY_SCANID = "scanId";
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_TYPE = "type";
    public static final String KEY_ISSCAN = "isScan";

    public static final String KEY_ISSPOSTER = "isSposter";

    public static final String KEY_CONSULTRECORDID = "consultRecordId";

    public static final String KEY_CONSULT_TYPE = "ConsultType";
    public static final String KEY_USER_INFO = "USER_INFO";
    public static final String KEY_ABOUT_GUIDE = "about_guide";//不重新初始化app


    /**
     * Request codes for startActivityForResult; only CODE_LOGIN is handled in this class's
     * onActivityResult, the others are left to subclasses.
     */
    public static final int CODE_ADD_ADDRESS = 1002;
    public static final int CODE_EDIT_ADDRESS = 1003;
    public static final int CODE_DEL_ADDRESS = 1004;
    public static final int CODE_ALBUM = 1005;
    public static final int CODE_NOTHING = 1006;
    public static final int CODE_SCAN = 1007;
    public static final int CODE_SIMPLE = 1008;
    public static final int CODE_BARCODE = 1009;
    public static final int CODE_CHOSE_ADDRESS = 1010;
    public static final int CODE_ORDER_SUCCESS = 1011;
    public static final int CODE_CONSULT_AGAIN = 1012;//再次开启咨询服务
    public static final int CODE_CONSULT_RECORD = 1013;
    public static final int CODE_INFO_NICKNAME = 1014;
    public static final int CODE_INFO_SEX = 1015;

    public static final int CODE_LOGIN = 1001;

    /**
     * Set to true only when onCreate takes the branch where IndexActivity first sets indexInited
     * or where application initialize succeeds; every other path leaves it false, including the
     * one where the application is already initialized.
     */
    private boolean isCreated = false;

    private BroadcastReceiver netChangedReceiver;
    private LocationClient locationClient;
    private ImageLoader imageLoader;
    private RequestQueue requestQueue;
    private boolean online; // 是否联网

    /**
     * Static, so it is shared by all activity instances in the process; the first IndexActivity
     * sets it and a failed initialize clears it.
     */
    private static boolean indexInited = false;

    public boolean isCreated() {
        return isCreated;
    }

    @Override
    public Resources getResources() {//禁止app字体大小跟随系统字体大小调节
        // Runs on every call and resets the returned Resources to a default Configuration, so the
        // font scale stays at its default whatever the system setting.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The KEY_ABOUT_GUIDE extra skips all startup checks and the connectivity receiver, so
        // such a screen never gets onNetRecovery.
        boolean aboutGuide = getIntent().getBooleanExtra(KEY_ABOUT_GUIDE, false);
        if (!aboutGuide) {//进入关于说明页面时不重新初始化程序
            // Cases: a second IndexActivity while indexInited is true finishes at once; with
            // indexInited false, IndexActivity claims the flag and any other screen finishes and
            // restarts the application; with indexInited true and the application not initialized,
            // initialize is attempted.
            if (this instanceof IndexActivity && indexInited) {
                this.finish();
            } else {
                if (!indexInited) {
                    if (this instanceof IndexActivity) {
                        indexInited = true;
                        isCreated = true;
                    } else {
                        this.finish();
                        getGopharApplication().restart();
                    }
                } else if (!isInitialized()) {
                    // A failed initialize clears indexInited, so the next non-index screen created
                    // takes the restart path.
                    if (!getGopharApplication().initialize()) {
                        indexInited = false;
                        finish();
                    } else {
                        isCreated = true;
                        if (isLogin()) {
                            getGopharApplication().setAlias();
                        }
                        // A stored account without the user-login flag opens LoginActivity; its
                        // result comes back through onActivityResult under CODE_LOGIN and reaches
                        // onUserLogin on RESULT_OK.
                        if (!TextUtils.isEmpty(getLoginInfo().getAccount()) && !getLoginInfo().isUserLogin()) {
                            startActivityForResult(new Intent(this, LoginActivity.class), CODE_LOGIN);
                        }
                    }
                }

                // The receiver is registered only when the application is initialized, and
                // onDestroy unregisters it only if it was created, so the two calls stay paired.
                if (isInitialized()) {
                    netChangedReceiver = new BroadcastReceiver() {

                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // onNetRecovery runs whenever NetStatus reports a type other than 0 at
                            // broadcast time, not only on a change from offline; since
                            // CONNECTIVITY_ACTION is a sticky broadcast, registering can deliver
                            // the current state at once.
                            if (getNetStatus().getNetType() != 0) {
                                onNetRecovery();
                            }
                        }
                    };

                    IntentFilter iFilter = new IntentFilter();
                    iFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    registerReceiver(netChangedReceiver, iFilter);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Umeng session tracking pairs this call with the one in onPause; subclasses that override
        // either method must call super.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    /**
     * 获取友盟渠道代码
     */
    public String getChannelCode() {
        // Reads the UMENG_CHANNEL manifest meta-data; a missing key or a failed lookup gives the
        // fixed fallback string.
        String code = getMetaData("UMENG_CHANNEL");
        if (code == null) {
            code = "channel_get_error";
        }
        return code;
    }

    /**
     * 启动咨询服务，并跳转到咨询页面
     */
    public void startConsult(int type, String account, boolean isAgain) {
        try {
            // All three native libraries must load before the consult service starts; an
            // UnsatisfiedLinkError from any of them shows a toast and returns without starting the
            // service or the screen.
            System.loadLibrary("fdk-aac.0");
            System.loadLibrary("vpx");
            System.loadLibrary("ftcodec");
       } catch (UnsatisfiedLinkError e) {
            toastShortInfo("你的手机型号暂不支持使用咨询功能...");
            return;
        }

        // The account extra is added only when it is non-null; the type is passed under
        // KEY_CONSULT_TYPE in both cases.
        if (account == null) {
            startService(new Intent(this, ConsultService.class).putExtra(KEY_CONSULT_TYPE, type));
        } else {
            startService(new Intent(this, ConsultService.class).putExtra(KEY_CONSULT_TYPE, type).putExtra(BaseActivity.KEY_ACCOUNT, account));
        }
        // With isAgain the screen opens for result under CODE_CONSULT_AGAIN, which this class does
        // not handle, so the caller's onActivityResult must.
        if (isAgain) {
            startActivityForResult(new Intent(this, Consult2Activity.class), CODE_CONSULT_AGAIN);
        } else {
            startActivity(new Intent(this, Consult2Activity.class));
        }
    }

    /**
     * 启动咨询服务：来源类型、来源id和附加数据由正在运行的咨询服务之外的版本使用，这里按三参数方式启动；
     * 这一版的类型3（医生）、4（药师）即咨询服务的2、1
     */
    public void startConsult(int type, String account, boolean isAgain, int originType, long originId, Bundle extras) {
        // originType, originId and extras are ignored; other types pass through unchanged, e.g. 5
        // stays 5.
        startConsult(type == 3 ? 2 : type == 4 ? 1 : type, account, isAgain);
    }

    /**
     * 初始化定位客户端（百度定位，带地址）；定位结果由onLocationResult回调
     */
    public void initLocation() {
        // The client and its listener are created once per activity, so repeated startLocation
        // calls do not add listeners.
        if (locationClient != null) {
            return;
        }
        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        // GPS on, address type "all" for the address fields and coordinate type "bd09ll" (Baidu
        // latitude/longitude), so the coordinates handed to the hooks are in that system.
        option.setOpenGps(true);
        option.setAddrType("all");
        option.setCoorType("bd09ll");
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Forwards the location fields to the six-argument hook; POI results are ignored.
                onLocationResult(location.getLatitude(), location.getLongitude(), location.getProvince(),
                        location.getCity(), location.getDistrict(), location.getAddrStr());
            }

            @Override
            public void onReceivePoi(BDLocation location) {
            }
        });
    }

    /**
     * 开始定位，已开始时再请求一次定位
     */
    public void startLocation() {
        initLocation();
        // requestLocation is tried first, and a nonzero result leads to start() instead.
        if (locationClient.requestLocation() != 0) {
            locationClient.start();
        }
    }

    public void stopLocation() {
        // Does nothing when initLocation was never called.
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    /**
     * 定位结果（定位失败时经纬度为Double.MIN_VALUE），默认交给三参数的回调
     */
    public void onLocationResult(double latitude, double longitude, String province, String city,
                                 String district, String address) {
        // This default drops province, city and district; subclasses override whichever overload
        // has the detail they need.
        onLocationResult(latitude, longitude, address);
    }

    /**
     * 定位结果：纬度、经度、地址（定位失败时地址为空）
     */
    public void onLocationResult(double latitude, double longitude, String address) {
    }

    /**
     * 收起软键盘
     */
    public void hideSoftInput() {
        // When nothing has focus, the decor view's window token is used, which still names this
        // window to the input method manager.
        View focus = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow((focus != null ? focus : getWindow().getDecorView()).getWindowToken(), 0);
        }
    }

    /**
     * 网络图片加载器（Volley，内存缓存），每个界面一个
     */
    public ImageLoader getImageLoader() {
        // Created on first use; the queue is kept in a field so onDestroy can stop it, and screens
        // that never load images create neither.
        if (imageLoader == null) {
            requestQueue = Volley.newRequestQueue(this);
            imageLoader = new ImageLoader(requestQueue, new BitmapCacheUtil());
        }
        return imageLoader;
    }

    /**
     * 获取meta-data值
     */
    private String getMetaData(String metaKey) {
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(this.getPackageName(),
                            PackageManager.GET_META_DATA);
            // When the app has no meta-data, metaData is null and the lookup throws inside the
            // try; like any other exception, that ends in null.
            Object value = appInfo.metaData.get(metaKey);
            if (value != null) {
                return value.toString();
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Subclasses that override onActivityResult must call super for a CODE_LOGIN result to
        // reach onUserLogin.
        switch (requestCode) {
            case CODE_LOGIN:
                if (resultCode == RESULT_OK) {//用户登录成功后返回
                    onUserLogin();
                }
                break;
            default:
                break;
        }
    }


    /**
     * 用户登录回调方法，用于子类登录成功后重新获取数据
     */
    public void onUserLogin() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver exists only on some onCreate paths and the queue only after getImageLoader,
        // hence the null checks before releasing them.
        if (netChangedReceiver != null) {
            unregisterReceiver(netChangedReceiver);
        }
        stopLocation();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * 网络恢复时回调函数
     */
    public void onNetRecovery() {

    }

    /**
     * 统一进入到activity时，显示actionbar的方式和样式
     */
    public void getActivityActionBar(String title) {
        ActionBar actionBar = getActionBar();
        // The assert does not stand in for a null check; with a theme that has no action bar and
        // assertions off, the next line throws NullPointerException.
        assert actionBar != null;
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);
    }

    /**
     * 用户已调用登录接口并持有token时，才算真正登录
     */
    public boolean isUserLogin() {
        // Stricter than isLogin: a token with the LoginInfo flag false makes isLogin true and
        // isUserLogin false.
        return getLoginInfo().isUserLogin() && !TextUtils.isEmpty(getLoginInfo().getToken());
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(getLoginInfo().getToken());
    }

    private void deviceLogin() {
    }

    public void toastShortInfo(String value) {
        Toast.makeText(this, value, Toast.LENGTH_SHORT).show();
    }

    public void toastLongInfo(String value) {
        Toast.makeText(this, value, Toast.LENGTH_LONG).show();
    }

    public void replaceFragment(int viewId, Fragment fragment) {
        FragmentTransaction transation = this.getFragmentManager().beginTransaction();
        transation.replace(viewId, fragment);
        // commitAllowingStateLoss lets the replace run after onSaveInstanceState without throwing;
        // the change can then be lost when the activity is restored.
        transation.commitAllowingStateLoss();
    }

    public void replaceFragment(int viewId, Fragment fragment, String tag) {
        FragmentTransaction transation = this.getFragmentManager().beginTransaction();
        transation.replace(viewId, fragment);
        // Because the replace is on the back stack under tag, Back undoes it before leaving the
        // activity.
        transation.addToBackStack(tag);
        transation.commitAllowingStateLoss();
    }

    public Fragment findFragment(int viewId) {
        return this.getFragmentManager().findFragmentById(viewId);
    }

    public GopharApplication getGopharApplication() {
        // The accessors below all go through the application object, so every screen shares the
        // same client, login state and network status.
        return (GopharApplication) getApplication();
    }

    public AppClient getAppClient() {
        return getGopharApplication().getAppClient();
    }



    public LoginInfo getLoginInfo() {
        return getGopharApplication().getLoginInfo();
    }

    public ServerManager getServerManager() {
        return getGopharApplication().getServerManager();
    }

    public NetConfig getNetConfig() {
        return getGopharApplication().getNetConfig();
    }

    public boolean isInitialized() {
        return getGopharApplication().isInitialized();
    }

    public NetStatus getNetStatus() {
        return getGopharApplication().getNetStatus();
    }

    public ClientMessageClient getMessageClient() {
        return getGopharApplication().getMessageClient();
    }


}
