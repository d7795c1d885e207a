/*
 * Process-wide application object that holds the login state, server clients and network settings
 * shared by the rest of the app. onCreate only sets up the map SDK, push and the retry handler.
 * initialize must run later to build LoginInfo, AppClient, ServerManager and the message client,
 * and their getters return null until it does. Login and logout update both clients' tokens and
 * the saved LoginInfo. Both clients report a lost session through onNoLogin, which clears the
 * login, stops services and restarts the process at IndexActivity.
 */
package com.welvidex.guiyiyun;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.service.PushService;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;
import com.welvidex.appclient.AppClient;
import com.welvidex.appclient.app.UserInfo;
import com.welvidex.appclient.message.ClientMessageClient;
import com.welvidex.guiyiyun.common.DeviceIdUtil;
import com.welvidex.guiyiyun.common.LoginInfo;
import com.welvidex.guiyiyun.common.NetConfig;
import com.welvidex.guiyiyun.common.NetStatus;
import com.welvidex.guiyiyun.common.ServerManager;
import com.welvidex.guiyiyun.image.DoctorRepository;
import com.welvidex.guiyiyun.service.LocateService;
import com.welvidex.guiyiyun.service.UpdateService;
import com.welvidex.guiyiyun.ui.IndexActivity;
import com.welvidex.guiyiyun.ui.common.PushActivity;
import com.welvidex.guiyiyun.ui.message.PushReceiver;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Set;

public class GopharApplication extends Application implements AppClient.OnNoLoginListenner {

	private static final String TAG = "GopharApplication";
	/**
	 * Built in initialize, but setMessageClient can replace it later.
	 */
	private ClientMessageClient messageClient;
	private LoginInfo loginInfo;
	private AppClient appClient;
	private ServerManager serverManager;
	private NetConfig netConfig;
	private NetStatus netStatus;
	/**
	 * Becomes true only at the end of a successful initialize, and uninitialize resets it to
	 * false.
	 */
	private boolean isInitialized;
	private Handler handler;
	/**
	 * Calls setAlias again. Both onLogin and uninitialize cancel it so that a stale retry cannot
	 * fire.
	 */
	private Runnable runnable;
	private DoctorRepository locationStore;
	private RequestQueue requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		
		try {
		    // Loads AsyncTask here, on the main thread, so that its static initialisation runs on
		    // this thread before any other thread first uses it.
		    Class.forName("android.os.AsyncTask");
		} catch(ClassNotFoundException e) {
		    e.printStackTrace();
		}
		SDKInitializer.initialize(this);

		jpushInit();
		// Created in onCreate, so it is bound to the main thread's looper, and delayed alias
		// retries run there.
		handler = new Handler();
		initRunnable();
	}

	public AppClient getAppClient() {
		return appClient;
	}

	public LoginInfo getLoginInfo() {
		return loginInfo;
	}

	public ServerManager getServerManager() {
		return serverManager;
	}

	public NetConfig getNetConfig(){
	    return netConfig;
	}

	/** The one Volley queue that the list adapters load their images through, kept for the process's life. */
	public synchronized RequestQueue getRequestQueue() {
		// The lazy creation is under synchronized, so concurrent first calls still produce a
		// single queue.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		return requestQueue;
	}

	public boolean isInitialized() {
		return isInitialized;
	}
	public ClientMessageClient getMessageClient() {
		return messageClient;
	}
	public void setMessageClient(ClientMessageClient messageClient) {
		this.messageClient = messageClient;
	}
	public boolean initialize() {
		netStatus = new NetStatus(this);
		loginInfo = new LoginInfo(this);
		netConfig = new NetConfig(this);
		messageClient = new ClientMessageClient();
		// A device id is generated and saved only when none is stored yet.
		if(TextUtils.isEmpty(loginInfo.getDeviceId())){
			loginInfo.setDeviceId(DeviceIdUtil.getDeviceId(this));
			loginInfo.save();
		}
		Log.e(TAG,"initialize:"+loginInfo.getDeviceId());
		// If no id could be obtained, a toast is shown and false is returned before any client is
		// built, so isInitialized stays false.
		if (TextUtils.isEmpty(loginInfo.getDeviceId())) {
			Toast.makeText(this, "无法获取手机imei号，无法启动app", Toast.LENGTH_LONG).show();
			return false;
		}

		// Both clients start with the same stored token, which is null when nobody is logged in.
		this.appClient = new AppClient(netConfig.getServiceBaseUrl());
		appClient.setToken(loginInfo.getToken());
		serverManager = new ServerManager(appClient);
		messageClient.setTokenId(loginInfo.getToken());

		appClient.setOnNoLoginListenner(this);
		messageClient.setOnNoLoginListenner(this);
		startService(new Intent(this, LocateService.class));
		isInitialized = true;
		return true;
	}

	@Override
	public void onNoLogin() {
		// Clears and saves the login before restart, because restart kills the process.
		onLoginOut();
		restart();
	}

	/**
	 * 初始化极光推送
	 */
	public void jpushInit(){
		// 初始化 JPush
		if (JPushInterface.isPushStopped(this)) {
			JPushInterface.resumePush(this);
		}
		JPushInterface.setDebugMode(BuildConfig.DEBUG);
		JPushInterface.init(getApplicationContext());
		JPushInterface.setLatestNotificationNumber(this, 1);
	}

	/**
	 * 设置极光推送alias，失败时延迟重试
	 */
	public void setAlias() {

		JPushInterface.setAlias(this,getLoginInfo().getToken(), new TagAliasCallback() {

			@Override
			public void gotResult(int i, String s, Set<String> set) {
				// A nonzero result counts as failure. The runnable calls setAlias again after
				// 10000 ms, so retries repeat until one succeeds or the callbacks are removed.
				if(i!=0){
					handler.postDelayed(runnable, 10000);
				}else {
					PushReceiver.isSetAliasSuccess = true;
				}
			}
		});
	}

	private void initRunnable() {
		runnable = new Runnable() {
			@Override
			public void run() {
				setAlias();
			}
		};
	}

	/**
	 * 登录
	 * @param tokenId
	 * @param isUserLogin
	 * @param userInfo
	 * @param account
	 */
	public void onLogin(String tokenId, boolean isUserLogin, UserInfo userInfo,String account) {
		// Cancels any pending retry before the token changes. The new token is then pushed to both
		// clients and to LoginInfo.
		handler.removeCallbacks(runnable);
		getAppClient().setToken(tokenId);
		getMessageClient().setTokenId(tokenId);
		loginInfo.setToken(tokenId);
		loginInfo.setUserInfo(userInfo);
		// A null account keeps the previously stored account.
		if (account != null)
			loginInfo.setAccount(account);

		if (isUserLogin) {
			loginInfo.setUserLogin(true);
			//登录时删除手机中旧的二维码图片
			initQRCodeImage();
		} else {
			loginInfo.setUserLogin(false);
		}
		loginInfo.save();
		// Registers the alias only after save, using the new token.
		setAlias();

	}

    /**
     * 登出
     */
	public void onLoginOut() {
		// Clearing the token and user data and saving them means the next start sees no login. The
		// success flag is reset so the alias state no longer counts as set.
		loginInfo.setUserInfo(null);
		loginInfo.setUserLogin(false);
		loginInfo.setToken(null);
		loginInfo.save();
		PushReceiver.isSetAliasSuccess = false;
	}

	/**
	 * 删除手机中代表用户的二维码图片
	 */
	private void initQRCodeImage(){
		String imagePath = getExternalFilesDir(null) + "userInfo.png";
		File file=new File(imagePath);
        // A missing file is simply left alone.
        if (file.exists()){
            file.delete();
        }
	}


	public void uninitialize() {
		// Stops analytics, the alias retry, push and the three services, then clears notifications
		// and marks the app uninitialized. It does not touch the saved LoginInfo.
		MobclickAgent.onKillProcess(this);//关闭app的时候停止友盟数据统计
        handler.removeCallbacks(runnable);
        JPushInterface.stopPush(this);//停止极光推送
		stopService(new Intent(this, UpdateService.class));
		stopService(new Intent(this, PushService.class));
		stopService(new Intent(this, LocateService.class));
		PushReceiver.clearNotification();
		PushReceiver.isSetAliasSuccess = false;
		isInitialized = false;
	}

	public void restart() {
		uninitialize();
		Intent intent = new Intent(this, IndexActivity.class);
		// NEW_TASK together with CLEAR_TASK removes the existing activity stack, so IndexActivity
		// starts alone.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		// Kills this process right after asking for the new activity, dropping all in-memory state
		// held here.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void shutdown() {
		Intent intent = new Intent(this, PushActivity.class);
		// Only launches PushActivity in a cleared task. Unlike restart, it neither uninitializes
		// nor kills the process.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}
	public NetStatus getNetStatus() {
		return netStatus;
	}

	/**
	 * 最近一次定位的存储
	 */
	public DoctorRepository getLocationStore() {
		// Created on the first call and reused for every later call.
		if (locationStore == null) {
			locationStore = new DoctorRepository(this);
		}
		return locationStore;
	}

}
