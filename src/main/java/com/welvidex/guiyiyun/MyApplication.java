/*
 * Application-wide hub that builds the session, config and settings stores and the IM,
 * message-push and text-consult network clients once per main process, then keeps them in step
 * with the current user. Login, logout and session updates write the session first, then copy its
 * access token into every existing client and refresh the JPush alias and tags. A LocateTimer
 * calls back into onTimerTick, which runs at most one background task at a time to sync server
 * data and, at most hourly, check for a newer app version to hand to UpdateService. Activity
 * lifecycle callbacks count started activities, and each BaseActivity starts location on resume
 * and stops it on pause.
 */
package com.welvidex.guiyiyun;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.service.PushService;

import com.baidu.mapapi.SDKInitializer;
import com.welvidex.client.AppEventListener;
import com.welvidex.client.ConsultClient;
import com.welvidex.client.ImClient;
import com.welvidex.client.MsgPushClient;
import com.welvidex.client.model.CheckVersionResult;
import com.welvidex.client.model.ServerAddress;
import com.welvidex.client.model.SyncDataResult;
import com.welvidex.client.model.UserInfo;
import com.welvidex.guiyiyun.image.AppEventCallback;
import com.welvidex.guiyiyun.image.ConfigStore;
import com.welvidex.guiyiyun.image.DeviceUtil;
import com.welvidex.guiyiyun.image.DoctorRepository;
import com.welvidex.guiyiyun.image.LocateTimer;
import com.welvidex.guiyiyun.image.Session;
import com.welvidex.guiyiyun.image.SettingsStore;
import com.welvidex.guiyiyun.service.LocateService;
import com.welvidex.guiyiyun.service.UpdateService;
import com.welvidex.guiyiyun.ui.IndexActivity;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.PushActivity;
import com.welvidex.guiyiyun.ui.main.MainState;
import com.welvidex.guiyiyun.ui.message.PushReceiver;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyApplication extends Application implements AppEventListener, AppEventCallback {

    ImClient imClient;
    Session session;

    private ConfigStore configStore;
    private SettingsStore settingsStore;

    String channel;
    DisplayMetrics displayMetrics;
    private DoctorRepository locationStore;

    Handler handler = new Handler();
    private ConsultClient consultClient;
    private MsgPushClient msgPushClient;

    private LocateTimer locateTimer;

    Runnable timeoutRunnable;
    Runnable retryRunnable;
    /**
     * Number of started but not yet stopped activities, kept by the lifecycle callbacks; above
     * zero means some activity is visible, which onTimerTick needs before it does any work.
     */
    int startedActivityCount = 0;
    /**
     * Wall-clock time of the last version check in milliseconds; the initial 0 makes the first
     * eligible tick check at once.
     */
    long lastCheckTime = 0;

    /**
     * Non-null while a tick's background task runs; onPostExecute resets it, so a tick never
     * starts a second task on top of one still in progress.
     */
    AsyncTask updateTask = null;
    /**
     * Lets the very first tick run even before any activity has started.
     */
    private boolean firstCheck = true;

    /**
     * Reads a manifest meta-data value as a string; returns null when the key is absent or the
     * lookup throws, including when the app declares no meta-data at all.
     */
    private String getMetaData(String key) {
        String value = null;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Object object = appInfo.metaData.get(key);
            if (object != null) {
                value = object.toString();
            }
        } catch (Exception e) {}

        return value;
    }

    /**
     * Installs a token only for a session that has none, marking the user as not logged in, then
     * spreads it the same way login does; a session that already holds a token is left untouched.
     * Pending timeout and retry runnables are removed first so they cannot act on the new state.
     */
    private void updateSession(String accessToken, UserInfo userInfo) {
        if (!getSession().hasToken()) {
            handler.removeCallbacks(timeoutRunnable);
            handler.removeCallbacks(retryRunnable);
            session.setAccessToken(accessToken);
            session.setUserLogin(false);
            if (userInfo != null) {
                session.setUserInfo(userInfo);
            }
            session.save();
            if (imClient != null) {
                imClient.setAccessToken(session.getAccessToken());
            }
            if (msgPushClient != null) {
                msgPushClient.setAccessToken(session.getAccessToken());
            }
            if (consultClient != null) {
                consultClient.setAccessToken(session.getAccessToken());
            }
            // Static flags tell the push receiver and the main screen to reload user-specific
            // data.
            PushReceiver.userChanged = true;
            MainState.userChanged = true;
            updateJPushAlias();
            updateJPushTags();
        }
    }

    /**
     * Replaces the cached server list with the one the server sent; null or empty input keeps the
     * old list. After saving, the message and consult clients are rebuilt only if their address
     * changed.
     */
    private void replaceCachedList(List scheduledList) {
        if (scheduledList == null) {
            return;
        }

        if (scheduledList.size() > 0) {
            configStore.getServerList().clear();
            configStore.getServerList().addAll(scheduledList);
            configStore.save();

            initMessageClient();
            initTextConsultClient();
        }
    }

    /**
     * Looks up this process's name among the running processes by pid; returns null if it is not
     * listed.
     */
    private String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Builds the message-push client from the server address stored under key 3, only when that
     * address exists and the current client is missing or points to a different host or port;
     * otherwise the existing client is kept. The session must already exist because its token is
     * copied in.
     */
    private void initMessageClient() {
        ServerAddress serverAddress = getConfigStore().getServerAddress(3);
        if (serverAddress != null && (msgPushClient == null || !TextUtils.equals(msgPushClient.getHost(), serverAddress.getHost())
                || msgPushClient.getPort() != serverAddress.getPort())) {
            Log.e("MyApplication", "initMessageClient ip:" + serverAddress.getHost() + ",port" + serverAddress.getPort());
            msgPushClient = new MsgPushClient(serverAddress.getHost(), serverAddress.getPort(), "msgPush");
            msgPushClient.setAccessToken(session.getAccessToken());
            msgPushClient.setListener(this);
        }
    }

    /**
     * Same rebuild rule as initMessageClient, for the text-consult client at address key 3's
     * counterpart key 8; here the token is copied only when the session has one.
     */
    private void initTextConsultClient() {
        ServerAddress serverAddress = getConfigStore().getServerAddress(8);
        if (serverAddress != null && (consultClient == null || !TextUtils.equals(consultClient.getHost(), serverAddress.getHost())
                || consultClient.getPort() != serverAddress.getPort())) {
            Log.e("MyApplication", "initTextConsultClient ip:" + serverAddress.getHost() + ",port" + serverAddress.getPort());
            consultClient = new ConsultClient(serverAddress.getHost(), serverAddress.getPort(), "consultService/consult");
            if (session.hasToken()) {
                consultClient.setAccessToken(session.getAccessToken());
            }
            consultClient.setListener(this);
        }

    }

    /**
     * Sets up the two handler runnables and starts JPush. When run, timeoutRunnable stops JPush
     * and restarts its PushService only if the session still has no token.
     */
    private void initJPush() {
        timeoutRunnable = new Runnable() {
            public void run() {
                if (!getSession().hasToken()) {
                    JPushInterface.stopPush(MyApplication.this);
                    startService(new Intent(MyApplication.this, PushService.class));
                }
            }
        };

        retryRunnable = new Runnable() {
            public void run() {            }
        };

        // Push is resumed first in case an earlier stopPush, such as the one in shutdown, left it
        // stopped.
        if(JPushInterface.isPushStopped(this)){
            JPushInterface.resumePush(this);
        }

        JPushInterface.setDebugMode(false);
        JPushInterface.setSilenceTime(this, 0, 0, 0, 0);
        JPushInterface.init(getApplicationContext());
        // Keeps at most one JPush notification in the notification bar at a time.
        JPushInterface.setLatestNotificationNumber(this, 1);
        updateJPushAlias();
        updateJPushTags();
    }

    /**一次性启动时需要做的同步数据
     *
     */
    private void syncOnStart() {
        if (getSession().isUserLogin()) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    return null;
                }
            }.execute(new Void[0]);
        }
    }

    /**
     * Order matters: stores first, then the clients that read the session's token, then the map
     * SDK, JPush, the timer and the location service, with syncOnStart last.
     */
    private void initialize() {

        settingsStore = new SettingsStore(this);

        session = new Session(this);
        configStore = new ConfigStore(this);
        locationStore = new DoctorRepository(this);
        // The IMEI is read from the device only when the session has none and is saved so later
        // starts reuse it; if it is still empty, a long toast tells the user the IMEI could not be
        // read and to register.
        if(TextUtils.isEmpty(session.getImei())) {
            session.setImei(DeviceUtil.getImei(this));
            session.save();
        }
        Log.e("MyApplication", "initialize:"+session.getImei());
        if(TextUtils.isEmpty(session.getImei())){
            Toast.makeText(this, "无法获取手机imei号,请注册使用", Toast.LENGTH_LONG).show();
        }
        displayMetrics = getApplicationContext().getResources().getDisplayMetrics();

        // Channel comes from the UMENG_CHANNEL manifest meta-data and is null when that entry is
        // not declared.
        channel = getMetaData("UMENG_CHANNEL");


        imClient = new ImClient(configStore.getImHost(), configStore.getImPort());
        imClient.setVersion("2.9.1.0523");
        imClient.setAccessToken(session.getAccessToken());
        imClient.setListener(this);

        initMessageClient();
        initTextConsultClient();

        SDKInitializer.initialize(this);

        initJPush();
        // This application is the timer's callback, so every tick lands in onTimerTick.
        locateTimer = new LocateTimer(10 * 1000, this);
        locateTimer.start(true);
        startService(new Intent(this, LocateService.class));

        syncOnStart();
    }

    /**
     * Replaces the JPush tag set with just the user's location tag; with no user or an empty tag,
     * an empty set is sent, which clears the tags. The result callback ignores the outcome.
     */
    final void updateJPushTags() {
        Set<String> tagSet = new HashSet<String>();

        if (getSession().getUserInfo() != null) {
            String locationTag = getSession().getUserInfo().getLocationTag();
            if (!TextUtils.isEmpty(locationTag)) {
                tagSet.add(locationTag);
            }
        }

        JPushInterface.setTags(this, tagSet, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
            }
        });
    }

    /**
     * Binds the JPush alias to the user's account, or to the fixed fallback alias when no user
     * info is stored, as after logout.
     */
    final void updateJPushAlias() {
        JPushInterface.setAlias(this, (session.getUserInfo() != null) ? session.getUserInfo().getAccount() : "welvidex", new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
            }
        });
    }

    /**
     * Ties location to the foreground: only a resumed BaseActivity listens for locations, and the
     * started and stopped counts keep startedActivityCount.
     */
    private Application.ActivityLifecycleCallbacks createLifecycleCallbacks() {
        return new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {}

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity)activity).initLocation();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity)activity).stopLocation();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivityCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        };
    }

    /**
     * Reached through the listener interface and from onTimerTick when sync returns result code 1,
     * possibly on that task's background thread; it clears the login and restarts the process from
     * the index screen.
     */
    @Override
    public void onKicked() {
        logout();
        restartApp();
    }

    @Override
    public void onTimerTick(LocateTimer timer) {
        // Update mode 0 turns the whole tick off, data sync included.
        if (settingsStore.getUpdateMode() == 0) {
            return;
        }
        // Work happens only on the first tick or while an activity is started, so a backgrounded
        // app stays quiet.
        if (firstCheck || startedActivityCount > 0) {
            firstCheck = false;

            if (updateTask == null) {
                long now = System.currentTimeMillis();
                // Example: lastCheckTime 0 makes the first tick check; a tick 30 minutes after a
                // check gives 1 800 000, which is not above 3 600 000, so it skips. If the clock
                // moved back, the difference is negative, no check happens, and lastCheckTime is
                // pulled back to now so the next check comes an hour later.
                boolean checkUpdate = now - lastCheckTime > 60 * 60 * 1000;
                if (now < lastCheckTime) {
                    lastCheckTime = now;
                }
                if (checkUpdate) {
                    lastCheckTime = now;
                }

                // Devices with a known IMEI and no login sync server data on every eligible tick;
                // logged-in users only get the hourly version check.
                boolean syncData = !getSession().isUserLogin() && !TextUtils.isEmpty(getSession().getImei());
                if (syncData || checkUpdate) {
                    updateTask = new AsyncTask<Void, Void, Void>() {
                        protected Void doInBackground(Void... voids) {
                            PackageManager packageManager = MyApplication.this.getPackageManager();
                            try {
                                PackageInfo packageInfo = packageManager.getPackageInfo(MyApplication.this.getPackageName(), 0);

                                if (syncData) {
                                    // Sync sends the stored last sync time and the installed
                                    // version code.
                                    SyncDataResult result = imClient.syncData(configStore.getSyncTime(), packageInfo.versionCode);
                                    if (result != null) {
                                        if (result.getResultCode() == 0) {
                                            if (result.getServerList() != null || result.getConfigs() != null) {
                                                // List and config changes are posted to the main
                                                // thread because replaceCachedList rebuilds clients;
                                                // the IM host and port just below are stored from
                                                // this background thread.
                                                new Handler(MyApplication.this.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (result.getServerList() != null) {
                                                            replaceCachedList(result.getServerList());
                                                        }
                                                        if (result.getConfigs() != null) {
                                                            configStore.setConfigs(result.getConfigs());
                                                        }
                                                    }
                                                });
                                            }
                                            configStore.setImHost(result.getImHost());
                                            configStore.setImPort(result.getImPort());
                                        } else if (result.getResultCode() == 1) {
                                            onKicked();
                                        }
                                    }
                                }

                                if (checkUpdate) {
                                    CheckVersionResult checkVersionResult = imClient.checkVersion();

                                    if (checkVersionResult != null) {
                                        // Only a strictly higher server version code starts
                                        // UpdateService; an equal or lower one does nothing.
                                        if (checkVersionResult.getVersionCode() > packageInfo.versionCode) {
                                            Intent intent = new Intent(MyApplication.this, UpdateService.class);
                                            Bundle args = new Bundle();
                                            args.putInt(UpdateService.KEY_VERSION_CODE, checkVersionResult.getVersionCode());
                                            args.putString(UpdateService.KEY_VERSION_NAME, checkVersionResult.getVersionName());
                                            args.putString(UpdateService.KEY_DOWNLOAD_URL, checkVersionResult.getDownloadUrl());
                                            args.putString(UpdateService.KEY_MD5_CODE, checkVersionResult.getMd5());
                                            // AUTO mode downloads without asking; any other
                                            // non-zero mode asks the user first.
                                            if (settingsStore.getUpdateMode() == SettingsStore.UpdateApkMode.AUTO) {
                                                args.putBoolean(UpdateService.KEY_ASK_USER, false);
                                            } else {
                                                args.putBoolean(UpdateService.KEY_ASK_USER, true);
                                            }
                                            args.putString(UpdateService.KEY_TITLE, "桂医云");
                                            intent.putExtras(args);
                                            startService(intent);
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void o) {
                            // Runs on the main thread after the work and frees the slot for the
                            // next tick; exceptions are swallowed above, so it still runs after a
                            // failure.
                            updateTask = null;
                        }
                    };
                    updateTask.execute(new Void[0]);
                }
            }
        }
    }

    /**
     * Stores a logged-in session, then copies the token to every existing client and refreshes the
     * JPush alias and tags so pushes target this account. Pending timeout and retry runnables are
     * removed first so they cannot act on the new session. A null userInfo keeps the previously
     * stored one.
     */
    public void login(String accessToken, UserInfo userInfo, String lastPhone) {
        handler.removeCallbacks(timeoutRunnable);
        handler.removeCallbacks(retryRunnable);

        session.setAccessToken(accessToken);
        session.setUserLogin(true);
        if (userInfo != null) {
            session.setUserInfo(userInfo);
        }
        session.setLastPhone(lastPhone);
        session.save();

        if (imClient != null) {
            imClient.setAccessToken(session.getAccessToken());
        }

        if (msgPushClient != null) {
            msgPushClient.setAccessToken(session.getAccessToken());
        }
        if (consultClient != null) {
            consultClient.setAccessToken(session.getAccessToken());
        }

        PushReceiver.userChanged = true;
        MainState.userChanged = true;
        updateJPushAlias();
        updateJPushTags();

        //删除缓存的个人头像
        String path = getCacheDir() + "userInfo.png";
        // Removes the cached portrait file so the previous user's picture is not reused.
        File file = new File(path);
        if(file.exists()){
            file.delete();
        }
    }

    /**
     * Requires a stored UserInfo, which it edits in place before saving the session. Only the tags
     * are refreshed because the alias depends on the account, which does not change here.
     */
    public void updateUserInfo(String name, String portraitFileName) {
        UserInfo userInfo = getSession().getUserInfo();
        userInfo.setName(name);
        userInfo.setPortraitFileName(portraitFileName);
        getSession().save();

        PushReceiver.userChanged = true;
        updateJPushTags();
        MainState.userChanged = true;
    }

    public ImClient getImClient() {
        return imClient;
    }

    public Session getSession() {
        return session;
    }

    public ConfigStore getConfigStore() {
        return configStore;
    }

    public ConsultClient getConsultClient() {
        return consultClient;
    }

    public MsgPushClient getMsgPushClient() {
        // Hides the push client unless a user is logged in, so callers must handle null even after
        // the client was built.
        return getSession().isUserLogin() ? msgPushClient : null;
    }

    public SettingsStore getSettingsStore() {
        return settingsStore;
    }

    public DoctorRepository getLocationStore() {
        return locationStore;
    }

    /**
     * Stops background work in this order: timer, analytics session, pending runnables, JPush,
     * then the update, push and location services, and finally the push receiver's static state.
     * The session is left as it is, so a restart comes back logged in unless logout ran first.
     */
    public void shutdown() {
        if (locateTimer != null) {
            locateTimer.stop();
            locateTimer = null;
        }

        try {
            // A NullPointerException from the analytics call is printed and ignored so the rest of
            // the shutdown still runs.
            MobclickAgent.onKillProcess(MyApplication.this);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        handler.removeCallbacks(timeoutRunnable);
        handler.removeCallbacks(retryRunnable);

        JPushInterface.stopPush(MyApplication.this);

        stopService(new Intent(this, UpdateService.class));
        stopService(new Intent(this, PushService.class));
        stopService(new Intent(this, LocateService.class));

        PushReceiver.clear();
        PushReceiver.running = false;

    }

    public void restartApp() {
        shutdown();

        // A fresh IndexActivity is queued in a cleared task before the process is killed, so the
        // app comes back in a new process.
        startActivity(new Intent(MyApplication.this, IndexActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Same teardown as restartApp, but opens PushActivity in a cleared task and keeps the process
     * alive.
     */
    public void openPushActivity() {
        shutdown();

        startActivity(new Intent(MyApplication.this, PushActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * Clears the user, the login flag and the token, then resets the JPush alias to its fallback
     * and empties the tags. The cached server list is cleared too and stays empty until a sync
     * result refills it.
     */
    public void logout() {
        session.setUserInfo((UserInfo)null);
        session.setUserLogin(false);
        session.setAccessToken((String)null);
        session.save();

        updateJPushAlias();
        updateJPushTags();

        PushReceiver.running = false;

        handler.removeCallbacks(timeoutRunnable);
        handler.removeCallbacks(retryRunnable);
        configStore.getServerList().clear();
        configStore.save();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("MyApplication", "onCreate:test");

        String processName = getCurrentProcessName();
        // Any process whose name contains "remote" skips all setup, so the stores and clients
        // exist only in the other process.
        if (processName.contains("remote")) {
            Log.e("MyApplication", "getCurProcessName:remote");
            return;
        }

        registerActivityLifecycleCallbacks(createLifecycleCallbacks());

        try {
            // Loads AsyncTask on the main thread before any background thread can load it first.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        initialize();
    }
}
