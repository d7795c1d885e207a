/*
 * Asks the server for the latest client version and compares it with the built-in version string.
 * If an update is needed, it opens UpdateDialogActivity. The first onStartCommand starts the
 * version task, and that task's onPostExecute validates the result, sets ret through checkVersion
 * and shows the dialog. A later start command carrying KEY_BUTTON_ID is then handled according to
 * ret. A required update opens the download URL in another activity and shuts the app down. An
 * optional update downloads the APK in-app and shows progress in a notification. Every path ends
 * in stopSelf or shutdown, and onDestroy cancels any task that is still running.
 */
package com.welvidex.guiyiyun.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.welvidex.appclient.app.ClientVersion;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.UpdateDialogActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *   升级服务。执行逻辑：
 *   启动Service-》从服务器获取最新版本-》检查是否需要升级-》开始下载-》退出服务
 *
 */
public class UpdateService extends BaseService {
    /**
     * The id stays the same so that each progress update replaces the same notification rather
     * than adding a new one.
     */
    private static final int NOTIFICATION_REF = 1001;



    /**
     * These are the values expected under KEY_BUTTON_ID. A value of -1 stops the service, and 0
     * (absent) does nothing.
     */
    public static final int CODE_LEFT_BUTTON_ID = 11;
    public static final int CODE_RIGHT_BUTTON_ID = 22;
    public static final String KEY_BUTTON_ID = "BUTTON";//升级对话框中点击的按钮
    public static final String KEY_IS_SHOW = "isShow";//是否显示升级提示框

    /**
     * A task is non-null only while it runs, which stops a second fetch or download from starting.
     * Each task clears its own field in onPostExecute, and onDestroy clears both.
     */
    private AsyncTask getClientVersionTask, downloadTask;
    private ClientVersion clientVersion;
    /**
     * Only checkUpdate sets this value, so until the check finishes it is 0 and button extras have
     * no effect.
     */
    private int ret;//检查升级得到的结果,0不需要升级,1必须升级,2可选升级

    /**
     * This flag becomes true after the first start command. Later commands, such as those carrying
     * a button id, therefore neither re-run the check nor re-read KEY_IS_SHOW.
     */
    private boolean isChecked;//程序没有被停止前已经执行过
    private boolean isShowToast;//是否显示Toast的提示【保存在intent中】

    @Override
    public void onCreate() {
        super.onCreate();
        // The field is already false by default. When the application isn't initialized, the base
        // class has already asked the service to stop.
        if (isInitialized()) {
            isChecked = false;//尚未检查过升级
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isChecked) {
            isShowToast = intent.getBooleanExtra(KEY_IS_SHOW, false);
            startCheck();
        }
        // A missing extra gives 0, which matches no branch, so a plain start only triggers the
        // check. For example, the right button with ret 2 leads to canUpdate and then to the
        // in-app download.
        int btnId = intent.getIntExtra(KEY_BUTTON_ID, 0);
        if (btnId == CODE_LEFT_BUTTON_ID) {//左按钮
            if (ret == 1) {//必须更新，退出程序
                getGopharApplication().shutdown();
            } else if (ret == 2) {//可选更新，停止Service
                stopSelf();
            }
        } else if (btnId == CODE_RIGHT_BUTTON_ID) {//右按钮
            if (ret == 1) {//必须更新
                mustForUpdate();
            } else if (ret == 2) {//可选更新
                canUpdate();
            }
        } else if (btnId == -1) {//没有按钮
            stopSelf();
        }
        // The flag is set after the dispatch, so the first command can both start the check and
        // read its extras.
        isChecked = true;
        // With START_NOT_STICKY the service is not recreated after being killed, and an
        // interrupted check is simply dropped.
        return START_NOT_STICKY;
    }


    public void startCheck() {
        // Creating the task also executes it, and the null check keeps the fetch from running
        // twice at once.
        if (getClientVersionTask == null) {
            getClientVersionTask = getClientVersionAsyncTask();
        }
    }

    /**
     * 真机版本检测更新
     *
     * @return 0不需要升级,1必须升级(当前版本低于兼容版本),2可选升级
     */
    public int checkVersion() {
        // The current version is the fixed string "2.2.9.0603". For a server version "2.3.0.0101",
        // the first segments "2" and "2" are equal and "2" versus "3" is negative, so an update is
        // needed. A compatible version "2.3.0.0000" then gives 1, while an empty compatible
        // version or "2.2.0.0000" gives 2. The caller must have validated getVersion() with
        // isVersionStr already.
        if (compareVersion("2.2.9.0603", clientVersion.getVersion()) >= 0) {//当前版本不低于新版本
            return 0;//不更新
        }
        if (isVersionStr(clientVersion.getCompatibleVersion()) &&
                compareVersion("2.2.9.0603", clientVersion.getCompatibleVersion()) < 0) {
            //兼容版本格式正确,且当前版本低于兼容版本
            return 1;//必须升级
        } else {
            return 2;//可选
        }

    }

    /**
     * 下载 必须更新
     */
    public void downloadForMust() {
        // A required update doesn't download in-app; it hands the absolute download URL to
        // whatever activity handles ACTION_VIEW for it.
        Uri uri = Uri.parse(getUpdateAddress());
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//新开一个Task栈
        startActivity(i);
    }

    /**
     * 更新地址
     *
     * @return
     */
    private String getUpdateAddress() {
        // AppClient turns the server's download address into an absolute HTTP URL, which is used
        // both for the viewer and for the in-app download.
        return getAppClient().getHttpAbsoluteUrl(clientVersion.getDownloadAddress());
    }

    /**
     * 更新文件
     *
     * @return
     */
    private File getUpdateFile() {
        // The APK goes to "guiyicloud/update/gophar.apk" under external storage. The result of
        // mkdirs is ignored, and an existing file is overwritten by the download.
        File updatePath = new File(Environment.getExternalStorageDirectory(), "guiyicloud/update");
        updatePath.mkdirs();
        return new File(updatePath, "gophar.apk");
    }

    /**
     * @param txtCtx txt为content.text中内容
     * @param txtInfo
     * @param pendingIntent  pendingIntent
     * @param isFinish　是否结束
     */
    @SuppressWarnings("deprecation")
    private void showNotification(String txtCtx, String txtInfo, PendingIntent pendingIntent, boolean isFinish) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.ic_launcher)//通知栏小图标
                .setTicker("开始下载" + getResources().getString(R.string.app_name) + "更新程序")//通知栏顶部一闪而过的内容
                .setWhen(System.currentTimeMillis())
                .setContentTitle(getResources().getString(R.string.app_name))//content.title
                .setContentText(txtCtx)//content.text
                .setContentInfo(txtInfo)
                .setLargeIcon((Bitmap) null)
                .setContentIntent(pendingIntent)
                .setOngoing(true);//下载中常驻通知栏
        // A finished notification plays the default sound, can be swiped away and is cancelled
        // when tapped.
        if (isFinish) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
            builder.setOngoing(false);
            builder.setAutoCancel(true);
        }
        // getNotification is the deprecated form of build(), which is why the warning is
        // suppressed.
        notificationManager.notify(NOTIFICATION_REF, builder.getNotification());
    }


    public void download() {
        final File updateFile = getUpdateFile();
        try {
            // createNewFile returning false for an existing file is fine, and only an exception
            // counts as a failure. A failure falls back to the required-update path, which opens
            // the URL externally and shuts the app down.
            updateFile.createNewFile();
        } catch (Exception e) {
            toastLongInfo("更新失败，正在尝试重新更新...");
            mustForUpdate();
            stopSelf();
            return;
        }

        if (downloadTask == null) {
            downloadTask = downloadFileAsync(updateFile);
        }



    }

    private AsyncTask downloadFileAsync(final File file) {
        return new AsyncTask<Void, Integer, Boolean>() {
            long fileSize = 0;
            int readSize = 0;
            int percent = 0;

            @Override
            protected void onPreExecute() {
                showNotification("开始下载", "0" + "%", null, false);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                HttpURLConnection httpConnection = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    URL url = new URL(getUpdateAddress());
                    httpConnection = (HttpURLConnection) url.openConnection();
                    httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
                    if (readSize > 0) {
                        httpConnection.setRequestProperty("RANGE", "bytes=" + readSize + "-");
                    }
                    httpConnection.setConnectTimeout(10000);
                    httpConnection.setReadTimeout(20000);
                    // getContentLength gives -1 when the server sends no length. Progress then
                    // stays at the last percent, and the final check readSize >= -1 passes for any
                    // amount read.
                    fileSize = httpConnection.getContentLength();
                    // Only 404 is checked here. Other error statuses make getInputStream throw,
                    // and the catch then returns false.
                    if (httpConnection.getResponseCode() == 404) {
                        return false;
                    }
                    is = httpConnection.getInputStream();
                    // Passing false means the file is truncated, so the write always starts from
                    // the beginning.
                    fos = new FileOutputStream(file, false);
                    byte[] buffer = new byte[4096];
                    int rsize;
                    while ((rsize = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, rsize);
                        readSize += rsize;
                        // The 100L keeps the multiplication in long, because readSize * 100 would
                        // overflow int for files over about 21 MB. For example, 1,004,096 of
                        // 2,000,000 bytes gives 50, and a notification is published only when the
                        // percent changes.
                        int p = fileSize > 0 ? (int) (readSize * 100L / fileSize) : percent;
                        if (p != percent) {
                            publishProgress(p);
                            percent = p;
                        }
                    }
                    // Success requires at least as many bytes as the Content-Length reported.
                    return readSize >= fileSize;
                } catch (Exception ex) {
                    return false;
                } finally {
                    if (httpConnection != null) {
                        httpConnection.disconnect();
                    }
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                showNotification("正在下载", values[0] + "%", null, false);
            }

            @Override
            protected void onPostExecute(Boolean ret) {
                downloadTask = null;
                if (ret) {
                    Uri uri = Uri.fromFile(file);
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                    // The notification only offers the install intent, so the user has to tap it
                    // to start the package installer on the downloaded file.
                    PendingIntent pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, installIntent, 0);
                    showNotification("下载完成,点击安装", "", pendingIntent, true);
                } else {
                    showNotification("下载失败", "", null, true);
                }
              // The service stops after either outcome, but the finished notification stays until
              // the user taps or dismisses it.
              stopSelf();
            }


        }.execute();
    }


    private AsyncTask getClientVersionAsyncTask() {
        return new AsyncTask<Void, Void, ClientVersion>() {
            // The exception is caught on the background thread and stored, then reported on the
            // main thread in onPostExecute, where toasts are allowed.
            Exception e;

            @Override
            protected ClientVersion doInBackground(Void... params) {
                try {
                    return getAppClient().getClientVersion(0);
                } catch (Exception e) {
                    this.e = e;
                    return null;
                }

            }

            @Override
            protected void onPostExecute(ClientVersion clientVersion) {
                getClientVersionTask = null;
                // A failed fetch always stops the service, and the error text is shown only when
                // the caller asked for toasts.
                if (e != null) {
                    if (isShowToast) {
                        toastShortInfo("获取版本号：" + e.getMessage());
                        stopSelf();
                    } else {
                        stopSelf();
                    }
                    return;
                }

                // The checks run in order: null result, malformed version and then missing
                // download address. Only a result that passes all three is stored for checkVersion
                // and getUpdateAddress.
                if (clientVersion == null) {
                    stopSelf();
                } else if (!isVersionStr(clientVersion.getVersion())) {
                    if (isShowToast) {
                        toastLongInfo("获取版本号错误,非法版本号!");
                    }
                    stopSelf();
                } else if (TextUtils.isEmpty(clientVersion.getDownloadAddress())) {
                    if (isShowToast) {
                        toastLongInfo("获取版本号错误,无下载地址!");
                    }
                    stopSelf();
                } else {
                    UpdateService.this.clientVersion = clientVersion;
                    checkUpdate();
                }
            }
        }.execute();

    }


    /**
     * 判断字符串是否是版本号格式（如:1.2.3.4）
     *
     * @param version
     * @return
     */
    private boolean isVersionStr(String version) {
        // The version must be exactly four dot-separated digit groups. For example, "2.2.9.0603"
        // passes, while "2.2.9" and "2.2.9.x" fail.
        if (TextUtils.isEmpty(version)) {
            return false;
        }
        return version.matches("\\d+\\.\\d+\\.\\d+\\.\\d+");
    }

    /**
     * 比较两个版本号--左边版本号大返回大于0--右边版本号大小返回小于0--两边版本号相等返回等于0
     *
     * @param left
     * @param right
     * @return
     */
    private int compareVersion(String left, String right) {
        // Segments are compared in turn, and a longer digit string counts as larger. Equal-length
        // digit strings compare lexically, which matches numeric order. For example, "10" versus
        // "9" gives +1 from the length, and "0603" versus "1201" gives a negative result. The
        // right string needs at least as many segments as the left one.
        int ret = 0;
        String[] l = left.split("\\.");
        String[] r = right.split("\\.");
        for (int i = 0; i < l.length; i++) {
            if (l[i].length() - r[i].length() != 0) {
                //位数多的数字更大
                ret = l[i].length() - r[i].length();
                break;
            }
            ret = l[i].compareTo(r[i]);
            if (ret != 0) {
                break;
            }
        }

        return ret;
    }



    private void checkUpdate() {
        // When ret is 0 and toasts are off, the final else branch stops the service without a
        // message.
        this.ret = checkVersion();
        if (ret == 0 && isShowToast) {
            String msg = "当前已是最新版本V2.2.9.0603";
            toastShortInfo(msg);
            stopSelf();
        } else if (ret == 1 || ret == 2) {
            showUpdateDialog();
        } else {
            stopSelf();
        }
    }


    private void showUpdateDialog() {
        // The dialog receives the change log, the ret code and the new version, and it needs a new
        // task because it is started from the service.
        startActivity(new Intent(this, UpdateDialogActivity.class)
                .putExtra("log", clientVersion.getChangeLog())
                .putExtra("ret", ret)
                .putExtra("version", clientVersion.getVersion())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void canUpdate() {
        // The service stays alive until the download task finishes and calls stopSelf.
        download();
        toastShortInfo("开始更新...");
    }

    private void mustForUpdate() {
        downloadForMust();
        toastShortInfo("开始更新...");
        // The app is shut down right after the external viewer is launched.
        getGopharApplication().shutdown();
    }



    @Override
    public void onDestroy() {
        // cancel(true) interrupts the background thread. A cancelled AsyncTask skips
        // onPostExecute, so no final notification or stopSelf comes from it.
        if (getClientVersionTask != null) {
            getClientVersionTask.cancel(true);
            getClientVersionTask = null;
        }
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        super.onDestroy();
        Log.e("onDestroy", "Service onDestroy");
    }



}
