/*
 * Base service that gives shortcuts to the GopharApplication's app client, login info, network
 * config, network status and location store. It stops itself in onCreate when the application
 * reports that it isn't initialized. stopSelf only schedules the stop, so a subclass's onCreate
 * keeps running after super.onCreate(). Subclasses therefore have to check isInitialized()
 * themselves before their own setup. It also offers toast helpers that use the service as their
 * context.
 */
package com.welvidex.guiyiyun.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.welvidex.appclient.AppClient;
import com.welvidex.guiyiyun.GopharApplication;
import com.welvidex.guiyiyun.common.LoginInfo;
import com.welvidex.guiyiyun.common.NetConfig;
import com.welvidex.guiyiyun.common.NetStatus;
import com.welvidex.guiyiyun.image.DoctorRepository;

/**
 *   Service的基类。设计目的如下：
 *   <p>
 *   1、提供对GopharApplication的快捷访问。
 *   <p>
 *   2、处理GopharApplication未初始化的情况：
 *   <ul>
 *  <li>在这里覆盖onCreate方法，当发现未初始化GopharApplication，就停止Service。
 *   {@link #isInitialized()}的作用是判断GopharApplication是否已进行初始化操作。
 *  </li>
 *  <li>在Service的实现类中，在onCreate()调用并判断isInitialized()返回，
 *  为false时不应继续初始化。
 *  </li>
 *   </ul>
 *   <p>
 *   3、提供一系列UI操作的快捷方法，例如toast。
 *   <p>
 */
public class BaseService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    /**
     * 获取GopharAppliaction的引用
     *
     * @return
     */
    public GopharApplication getGopharApplication() {
        // The cast assumes the manifest's application class is GopharApplication, and any other
        // class throws ClassCastException.
        return (GopharApplication) getApplication();
    }

    /**
     * APP客户端
     *
     * @return
     */
    public AppClient getAppClient() {
        return getGopharApplication().getAppClient();
    }

    /**
     * 登录信息
     *
     * @return
     */
    public LoginInfo getLoginInfo() {
        return getGopharApplication().getLoginInfo();
    }

    public NetConfig getNetConfig() {
        return getGopharApplication().getNetConfig();
    }

    /**
     * 网络连接状态
     *
     * @return
     */
    public NetStatus getNetStatus() {
        return getGopharApplication().getNetStatus();
    }

    /**
     * 最近一次定位的存储
     *
     * @return
     */
    public DoctorRepository getLocationStore() {
        return getGopharApplication().getLocationStore();
    }

    /**
     * 是否初始化完成
     *
     * @return
     */
    public boolean isInitialized() {
        return getGopharApplication().isInitialized();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        if (!isInitialized()) {
            stopSelf();
        }
    }

    /**
     *   患者是否已经登录
     * @return
     */
    public boolean isUserLogin() {
        // This needs both the login flag and a non-empty token, whereas isLogin below checks only
        // the token.
        return getLoginInfo().isUserLogin() && !TextUtils.isEmpty(getLoginInfo().getToken());
    }

    /**
     *   是否已登录
     * @return
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(getLoginInfo().getToken());
    }

    /**
     *  吐入短的提示
     * @param info
     */
    public void toastShortInfo(String info) {
        // Toasts need a thread with a Looper, so call these helpers from the main thread, for
        // example from an AsyncTask's onPostExecute.
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();

    }


    /**
     *  吐入长的提示
     * @param info
     */
    public void toastLongInfo(String info) {
        Toast.makeText(this, info, Toast.LENGTH_LONG).show();
    }

}
