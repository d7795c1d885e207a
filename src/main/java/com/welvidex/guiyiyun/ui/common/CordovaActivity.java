/*
 * Hosts a Cordova web view that loads the "web_url" intent extra, mirrors load and error state in
 * the title bar, hands web downloads to DownloadManager, and builds images for sharing. The menu
 * button first calls the page's onMenuClick; once toggleShareButton swaps its listener, it opens
 * ShareActivityForCordova with request 111. onActivityResult then reads the chosen type and either
 * parses the JSON the page stored through setRawParams into a gift or doctor share task, or falls
 * back to a DownloadRunnable that tries the page URL as an image and, failing that, a
 * PageShareTask. Every ShareImageTask shows the progress dialog, builds an image path off the UI
 * thread, passes it to shareImage and clears its own task field. The three task fields act as
 * one-at-a-time guards: the cancel listener nulls them all, and the share-result broadcast
 * dismisses the dialog and drops the page's params.
 */
package com.welvidex.guiyiyun.ui.common;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.cordova.LocationPlugin;
import com.welvidex.guiyiyun.common.BitmapUtil;
import com.welvidex.guiyiyun.image.ChatImageHelper;
import com.welvidex.guiyiyun.ui.textchat.CommitUserInfoActivity;
import com.welvidex.share.BaseShare;
import com.welvidex.share.ShareActivityForCordova;
import com.welvidex.share.ShareConfig;
import com.welvidex.share.sinaWeibo.WBResposeActivity;
import com.welvidex.widget.ProgressDialog.MyProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.Whitelist;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONObject;

/**
 *  cordova web容器
 */
public class CordovaActivity extends BaseActivity implements View.OnClickListener, DownloadListener, CordovaInterface {
    /**
     * Assigned in onCreate; showMessage skips its toast while this is still null.
     */
    protected CordovaWebView webView;
    protected ArrayList plugins;
    /**
     * Set by setActivityResultCallback; receives every onActivityResult and, when it is a
     * LocationPlugin, location results too.
     */
    protected CordovaPlugin activityResultPlugin;
    /**
     * Replaced on each openUrlInBrowser call; onDestroy interrupts it only if it is still alive.
     */
    Thread loadThread; //异步加载的线程
    /**
     * Whitelist configuration for urls which may be loaded in the CordovaWebView.
     * Discerns between internal and external whitelists.
     */
    protected Whitelist internalWhitelist = new Whitelist();
    /**
     * onCreate adds only tel: and sms: entries here, while internalWhitelist gets "*"; both are
     * consumed by webView.init.
     */
    protected Whitelist externalWhitelist = new Whitelist();

    /**
     * Filled with loglevel DEBUG in onCreate before webView.init reads it.
     */
    protected CordovaPreferences preferences = new CordovaPreferences();

    private ImageView closeButton;
    private ImageView menuButton;
    TextView titleView;
    View loadView;
    /**
     * Shown in the title while a page loads; onPageFinished replaces it with the page title.
     */
    String dotsText = "···";
    // reference of AsyncTask (start)
    JSONObject pendingParams;
    /**
     * Each field stays non-null while its task runs and works as a start guard; the task's done()
     * or ProgressCancelListener resets it.
     */
    AsyncTask shareTask, paramsTask, imageTask;
    int pendingShareType; // share type of the page share that PageShareTask runs
    // reference of AsyncTask (end)
    // reference to BroadcastReceiver(Start)
    private BroadcastReceiver shareReceiver; // 接收分享结果的广播
    // reference to BroadcastReceiver(end)
    private String webUrl;
    /**
     * Shown by onReceivedError and hidden again at the start of every page load.
     */
    View errorView;
    private boolean busy = false;

    // menu data
    private String rawParams; // raw json string of params
    // Menu click callback fun (start)
    private final String menuCallback = "onMenuClick";
    // Menu click callback fun (end)

    // define Function
    public final int functionOne = 1;
    /**
     * Matched against the "function" field of rawParams by dispatchFunction: 1 selects the gift
     * share, 2 the doctor share.
     */
    public final int functionTwo = 2;

    /**
     * The stored JSON is read only after the user picks a share type in onActivityResult; the
     * share-result broadcast clears it through clearRawParams.
     */
    public void setRawParams(String rawParams) {
        this.rawParams = rawParams;
    }

    // MyProgress of share
    MyProgress progressDialog;

    // thread pool
    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * 清除webView的cookie
     */
    public static void clearCookies(Context context) {
        // Creates the sync manager singleton before CookieManager is used, as older Android
        // versions require; every onCreate calls this, so each page opening starts with no
        // cookies.
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * Returns Cordova's stock chrome client; onCreate passes the result straight into
     * webView.init.
     */
    protected CordovaChromeClient createChromeClient(final CordovaWebView webView) {
        return webView.makeWebChromeClient(this);
    }


    /**
     * 弹出提示信息
     *
     * @param msg
     */
    public void showMessage(final String msg) {
        // Posting to the UI thread lets DownloadRunnable, share tasks and receivers call this from
        // any thread.
        if (webView != null) {
            this.runOnUiThread(new ShowMessageRunnable(this, msg));
        }
    }

    /**
     * 显示404图片
     */
    public void showNotFoundIcon() {
        // Replaces both the icon and the listener of the menu button, so a tap now reloads the
        // page instead of calling onMenuClick.
        this.menuButton.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_not_found));
        this.menuButton.setOnClickListener(new RetryClickListener(this));
        this.menuButton.setVisibility(View.VISIBLE);
    }

    /**
     * 启动分享任务（同一时间只运行一个）
     */
    public void shareWeibo(String fullName, String hospName, String headImg, String account, long docId) {
        // A call made while a previous share is still running is dropped; runWeiboShareTask's
        // parameter names differ, but the positions match WeiboShareTask's constructor, so headImg
        // still ends up as the image URL.
        if (shareTask == null)
            shareTask = runWeiboShareTask(account, fullName, hospName, headImg, docId);
    }

    /**
     * 定位结果回调，转发给定位插件
     */
    @Override
    public void onLocationResult(double mLatitude, double mLongitude, String address) {
        super.onLocationResult(mLatitude, mLongitude, address);
        // onLocal takes longitude before latitude, the reverse of this callback's order.
        if (activityResultPlugin != null && activityResultPlugin instanceof LocationPlugin) {
            ((LocationPlugin) activityResultPlugin).onLocal(mLongitude, mLatitude, address);
        }
    }

    /**
     * 控制分享按钮可见性
     * @param visible
     */
    public void toggleShareButton(boolean visible) {
        if(visible) {
            // The share listener stays on the button after it is hidden, so the onMenuClick
            // callback does not come back.
            this.menuButton.setOnClickListener(new ShareClickListener(this));
            this.menuButton.setImageDrawable(this.getResources().getDrawable(R.drawable.share1));
            this.menuButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space in the title bar, so the title does not shift.
            this.menuButton.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * 打开分享对话框
     */
    public void openShareActivity() {
        Intent intent = new Intent(this, ShareActivityForCordova.class);
        // Request code 111 is the one onActivityResult treats as a share-type choice.
        startActivityForResult(intent, 111);
    }

    /**
     * 收到"exit"消息时关闭页面
     */
    @Override
    public Object onMessage(String id, Object data) {
        // Any other id is ignored, and null is returned in every case.
        if ("exit".equals(id))
            super.finish();
        return null;
    }

    /**
     * 下载文件
     *
     * @param url
     */
    public void downloadFile(String url) {
        // The file lands in the public Downloads directory under the URL's last path segment, and
        // the system shows a notification when it completes.
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);
        DownloadManager.Query query = new DownloadManager.Query();
        Cursor cursor = downloadManager.query(query);
        if (cursor != null) {
            cursor.close();
        }
        ensureDownloadDir();
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileNameFrom(url));
        request.setTitle("");
        downloadManager.enqueue(request);
        showMessage("开始下载...");
    }

    private void ensureDownloadDir() {
        // Only the last directory level is created, and the mkdir result is not checked.
        String downloadDir = Environment.getRootDirectory().getAbsolutePath() + File.separator + "download";
        File pathDir = new File(downloadDir);
        if (!pathDir.exists()) {
            pathDir.mkdir();
        }
    }

    private String fileNameFrom(String url) {
        return url != null ? Uri.parse(url).getLastPathSegment() : "下载";
    }

    /** Copies the download into the file, closing both streams even when the copy fails. */
    private static void copyAndClose(InputStream is, FileOutputStream os) throws IOException {
        // Copies in 1 KB chunks until read returns -1; the nested finally still closes the output
        // when closing the input throws.
        try {
            byte[] byteBuffer = new byte[1024];
            int cc = is.read(byteBuffer);
            while (cc != -1) {
                os.write(byteBuffer, 0, cc);
                cc = is.read(byteBuffer);
            }
        } finally {
            try {
                is.close();
            } finally {
                os.close();
            }
        }
    }

    private String suffixFrom(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before CordovaClient is created, because its callbacks write
        // straight to errorView, loadView and titleView.
        setContentView(R.layout.cordova_activity);

        closeButton = (ImageView) findViewById(R.id.img_close);
        menuButton = (ImageView) findViewById(R.id.img_menu);
        titleView = (TextView) findViewById(R.id.txt_title);
        this.closeButton.setOnClickListener(this);
        this.menuButton.setOnClickListener(new MenuClickListener(this));
        errorView = findViewById(R.id.error_view);
        webView = (CordovaWebView) findViewById(R.id.tutorialView);
        loadView = findViewById(R.id.loadView);

        clearCookies(this);
        // The whitelists, preferences and the user-agent suffix are all set before webView.init
        // and the first load, so the first request already uses them.
        internalWhitelist.addWhiteListEntry("*", false);
        externalWhitelist.addWhiteListEntry("tel:*", false);
        externalWhitelist.addWhiteListEntry("sms:*", false);
        preferences.set("loglevel", "DEBUG");
        CordovaClient client = new CordovaClient(this, this, webView);
        String ua = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(ua + "FT_GYY");
        webView.init(this, client, createChromeClient(webView), plugins, internalWhitelist, externalWhitelist, preferences);
        webView.setDownloadListener(this);
        webUrl = getIntent().getStringExtra("web_url");
        if (webUrl != null) {
            webView.loadUrlIntoView(webUrl);
            // The share receiver is registered only when there is a page to load; onDestroy checks
            // it for null.
            registerShareReceiver();
        } else {
            showMessage("系统错误");
            // showMessage still works on this path because webView was assigned above.
            finish();
        }
        // Registered even when the activity is finishing, so onDestroy can unregister it in every
        // case.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        progressDialog = new MyProgress(this, new ProgressCancelListener(this));
    }


    /**
     * 注册接收分享结果的广播的接收器
     */
    public void registerShareReceiver() {
        shareReceiver = new ShareBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with this action reach ShareBroadcastReceiver.
        filter.addAction("com.welvidex.gophar.SHARE_ACTION");
        registerReceiver(shareReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        // onCreate attaches this listener only to the close button; the menu button gets
        // MenuClickListener instead.
        switch (v.getId()) {
            case R.id.img_close:
                finish();
                break;
            case R.id.img_menu:
                callMenuClick();
                break;
        }
    }

    /**
     * 回调页面中的onMenuClick
     */
    private void callMenuClick() {
        // Calls the page-level JavaScript function onMenuClick with no arguments.
        webView.loadUrl("javascript:" + menuCallback + "()");
    }

    public void onReloadClick(View v) {
        webView.reload();
    }


    /**
     * Override this method to handle results from Intents that were started with
     * startActivityForResult(Intent, int).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        CordovaPlugin callback = this.activityResultPlugin;
        // The most recently registered plugin sees every result, including this activity's own
        // request 111.
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, intent);
        }
        if (requestCode == 111 && resultCode == RESULT_OK && intent != null) {
            int shareType = intent.getIntExtra("type", 0);
            // A missing "type" reads as 0 and means no share type was chosen.
            if (shareType > 0) {
                if (!TextUtils.isEmpty(rawParams)) {
                    try {
                        dispatchFunction(shareType);
                    } catch (Exception e) {
                        // An unknown "function", missing "params" or malformed JSON all fall back
                        // to sharing the current page.
                        openUrlInBrowser(webView.getUrl(), shareType);
                    }
                } else {
                    openUrlInBrowser(webView.getUrl(), shareType);
                }
            }
        }
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        this.activityResultPlugin = plugin;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        // The plugin is stored before launching so that its result can be routed back; on a launch
        // failure it is cleared so that it does not receive later results.
        this.setActivityResultCallback(command);
        try {
            startActivityForResult(intent, requestCode);
        } catch (RuntimeException e) {
            activityResultPlugin = null;
            throw e;
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The web view is torn down first, then receivers, the load thread and the Weibo task;
            // ShareConfig's shared instance is released last.
            webView.handleDestroy();
        }
        if (shareReceiver != null) {
            unregisterReceiver(shareReceiver);
            shareReceiver = null;
        }
        if (loadThread != null && loadThread.isAlive()) {
            loadThread.interrupt();
        }
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
        if (shareTask != null) {
            shareTask.cancel(true);
            shareTask = null;
        }
        ShareConfig.releaseInstance();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra keeps the current page loaded but still leaves webUrl null.
        webUrl = intent.getStringExtra("web_url");
        if (webUrl != null) {
            webView.loadUrlIntoView(webUrl);
        }
    }

    /**
     * 下载完成的广播接收器
     */
    private BroadcastReceiver downloadReceiver = new DownloadCompleteReceiver(this);

    @Override
    public void onDownloadStart(String url, String userAgent, String
            contentDisposition, String mimetype, long contentLength) {
        // Only the URL is used; the name comes from the URL, not from contentDisposition or
        // mimetype.
        downloadFile(url);
    }

    /**
     * 启动分享任务
     *
     * @return
     */
    private AsyncTask runWeiboShareTask(String spdbUrl, String title, String text,
                                        String shareContent,  long id) {
        return new WeiboShareTask(this, spdbUrl, title, text, shareContent, id).execute();
    }

    /**
     * 处理功能一
     *
     * @param params    分享参数（json格式）
     * @param shareType 分享方式
     */
    private void handleFunctionOne(JSONObject params, int shareType) {
        // pendingParams is overwritten even when a task is already running and the new request is
        // dropped; both functions share paramsTask, so only one gift or doctor share runs at a
        // time.
        pendingParams = params;
        if (paramsTask == null)
            paramsTask = runShareTask(params, shareType);
    }

    /**
     * 处理功能二（同上）
     */
    private void handleFunctionTwo(JSONObject params, int shareType) {
        pendingParams = params;
        if (paramsTask == null)
            paramsTask = runDoctorTask(params, shareType);
    }

    /**
     * 分享功能一（礼品信息）
     *
     * @param content
     * @param shareType
     * @return
     */
    private AsyncTask runShareTask(JSONObject content, int shareType) {
        return new ShareParamsTask(this, content, shareType).execute();
    }

    /**
     * 分享功能二（医生信息）
     *
     * @param content
     * @param shareType
     * @return
     */
    private AsyncTask runDoctorTask(JSONObject content, int shareType) {
        return new DoctorParamsTask(this, content, shareType).execute();
    }

    /**
     * 解析缓存的参数并分发到对应的功能
     *
     * @param shareType 分享方式
     */
    private void dispatchFunction(int shareType) throws Exception {
        // For example, {"function":2,"params":{...}} goes to handleFunctionTwo; a missing
        // "function" reads as 0 and throws, which sends the caller to the page-share fallback.
        JSONObject json = new JSONObject(rawParams);
        int function = json.optInt("function", 0);
        switch (function) {
            case functionOne:
                handleFunctionOne(json.getJSONObject("params"), shareType);
                break;
            case functionTwo:
                handleFunctionTwo(json.getJSONObject("params"), shareType);
                break;
            default:
                throw new Exception();
        }
    }

    /**
     * 在后台线程中处理当前页面的分享
     *
     * @param url
     * @param shareType
     */
    private void openUrlInBrowser(final String url, final int shareType) {
        // about:blank starts nothing and shows no message.
        if (!url.equals("about:blank")) {
            // Runs on a plain thread because downloadShareImage makes a blocking HTTP call.
            loadThread = new Thread(new DownloadRunnable(this, url, shareType));
            loadThread.start();
        }
    }

    /**
     * 按配置分享图片，类型3走微博页面
     *
     * @param imagePath 图片路径
     * @param content   分享内容
     * @param shareType 分享方式
     */
    private void shareImage(String imagePath, String content, int shareType) {
        // Fills the shared ShareConfig instance on every call, overwriting the previous share's
        // fields.
        ShareConfig config = ShareConfig.getInstance();
        config.setContent(content);
        config.setSummary(content);
        config.setTargetUrl("http://www.kangtu.example");
        config.setTitle("康途");
        config.setImgShare(1);
        config.setImgUrl(imagePath);
        // Falls back to the app name while the page has no title.
        config.setWbDefaultText(webView.getTitle() == null ? getString(R.string.app_name) : webView.getTitle());
        config.setAppName(getString(R.string.app_name));
        config.setLogo(R.drawable.ic_launcher);
        config.setIsGift(true);
        // Type 3 is handed to WBResposeActivity with the config as an extra; every other type goes
        // through BaseShare.create.
        if (shareType == 3) {
            Intent intent = new Intent(this, WBResposeActivity.class);
            intent.putExtra("shareConfig", config);
            startActivity(intent);
        } else {
            BaseShare.create(this, shareType, config).share();
        }
    }


    /**
     * 提交用户信息
     */
    final void openCommitUserInfo(String docName, String docHospital, String docHead, String account, long hospId) {
        startActivity(new Intent(this, CommitUserInfoActivity.class).putExtra("DOC_NAME", docName)
                .putExtra("DOC_HOSPITAL", docHospital).putExtra("DOC_HEAD", docHead)
                .putExtra("HOSPITAL_ID", hospId).putExtra("account", account));
    }

    /**
     * 文字咨询：打开向该医生提交问诊信息的页面
     */
    public void startConsultByText(String account, String name, String phone, String imAccount, long id) {
        // Only account and name are forwarded; hospital and head are null and the hospital id is
        // 0.
        openCommitUserInfo(name, null, null, account, 0L);
    }

    /**
     * @return 保存成功则返回路径，失败返回null
     */
    final String saveScreenshot() {
        String pathUrl;
        // Prefers the external cache and falls back to the internal cache; null is returned when
        // both are unavailable or the temp file cannot be created.
        File saveTo = getExternalCacheDir();
        if (saveTo == null) {
            saveTo = getCacheDir();
        }
        if (saveTo == null) {
            pathUrl = null;
            Log.e("ads", "获取临时目录失败");
        } else {
            File temp = null;
            try {
                temp = File.createTempFile("screen", ".png", saveTo);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (temp == null) {
                Log.e("ads", "创建截屏文件失败");
                pathUrl = null;
            } else {
                // The temp file named "screen…png" is written by BitmapUtil.setLogoBitmap from the
                // ic_launcher3 drawable.
                BitmapUtil.setLogoBitmap(this, R.drawable.ic_launcher3, temp.getAbsolutePath());
                pathUrl = temp.getAbsolutePath();
            }
        }
        return pathUrl;
    }


    /**
     * 下载分享的图片，并检查图片能否解码。
     * 下载或解码失败时调用saveScreenshot方法替代
     *
     * @param url
     * @return
     */
    final String downloadShareImage(String url) throws IOException {
        String absolutePath = "";
        File file;
        String pathUrl;
        // The name is "shareCache-", the current milliseconds and the URL's suffix, so repeated
        // downloads do not collide.
        pathUrl = getExternalCacheDir() + File.separator + "shareCache-" + System.currentTimeMillis() + suffixFrom(url);
        HttpClient httpClient = new DefaultHttpClient();
        // Only the connection timeout is set to 15 s; no read timeout is set.
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
        HttpGet get = new HttpGet(url);
        HttpResponse response;
        response = httpClient.execute(get);
        // Only a 200 response with a declared length above 0 and length×0.85 under 1 MiB passes,
        // which means up to 1,233,618 bytes: 1,200,000×0.85=1,020,000 passes, while
        // 1,300,000×0.85=1,105,000 fails; an unknown length (-1) also fails.
        if (response.getStatusLine().getStatusCode() == 200 && response.getEntity().getContentLength() > 0 && response.getEntity().getContentLength() * 0.85 < 1024 * 1024) {
            InputStream is = response.getEntity().getContent();
            file = new File(pathUrl);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            copyAndClose(is, new FileOutputStream(file));
            // 下载文件完成后进行文件内容检查,防止下载空白图片。
            Bitmap bitmap = ChatImageHelper.decodeImage(pathUrl);
            // A file that does not decode as a bitmap is replaced by the saveScreenshot image, and
            // the downloaded file stays on disk.
            if (bitmap == null) {
                pathUrl = saveScreenshot();
            }
            absolutePath = pathUrl;
        } else {
            // The screenshot path may itself be null, which the share tasks report as a failed
            // image.
            pathUrl = saveScreenshot();
            absolutePath = pathUrl;
        }
        return absolutePath;
    }

    /**
     * 下载图片到本地缓存
     *
     * @param url 网址
     * @return 下载后的路径，失败返回空串
     */
    final String downloadToCache(String url) throws IOException {
        // Uses the same download rules as downloadShareImage, but returns "" instead of a
        // screenshot when the response is rejected; network IOExceptions propagate to the caller.
        String absolutePath = "";
        File file;
        String pathUrl;
        pathUrl = getExternalCacheDir() + File.separator + "shareCache-" + System.currentTimeMillis() + suffixFrom(url);
        HttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
        HttpGet get = new HttpGet(url);
        HttpResponse response;
        response = httpClient.execute(get);
        if (response.getStatusLine().getStatusCode() == 200 && response.getEntity().getContentLength() > 0 && response.getEntity().getContentLength() * 0.85 < 1024 * 1024) {
            InputStream is = response.getEntity().getContent();
            file = new File(pathUrl);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            copyAndClose(is, new FileOutputStream(file));
            absolutePath = pathUrl;
        }
        return absolutePath;
    }


    /**
     * 清空缓存的分享参数
     */
    final void clearRawParams() {
        // After this, the next share choice falls back to the page share unless the page calls
        // setRawParams again.
        rawParams = null;
    }

    /**
     * 启动页面分享任务
     */
    final AsyncTask startPageShareTask() {
        // PageShareTask reads pendingShareType in its constructor, so the caller must set that
        // field first, as DownloadRunnable does.
        return new PageShareTask(this).execute();
    }

    /**
     * 组装礼品的分享图片
     *
     * @param presentPic
     * @param jsonObject
     * @return
     */
    private String buildGiftShareImage(String presentPic, JSONObject jsonObject) {
        String pathUrl = presentPic;
        String beginTime = jsonObject.optString("startTime");
        int orderType = jsonObject.optInt("type");
        String presentPicUrl = jsonObject.optString("imageUrl");
        String content = jsonObject.optString("shareContent");
        String exPrice = jsonObject.optString("point");
        String oldPrice = jsonObject.optString("price");
        ShareImageBuilder shareImageTool = new ShareImageBuilder(this, R.drawable.bg_share_gift_02_temp);
        // An image that does not decode yields "", which ShareImageTask reports as a failed image.
        Bitmap bm = ChatImageHelper.decodeImage(pathUrl);
        String absolutePath = "";
        if (bm == null) {
            absolutePath = "";
        } else {
            // The coordinates are pixel positions on the gift template drawable.
            shareImageTool.drawBitmap(bm, 77, 130, 496, 340);
            shareImageTool.drawImage(R.drawable.bg_share_gift_03_temp, 78, 131);
            // Type 1 shows the start time; every other type shows the points-exchange label.
            if (orderType == 1) {
                shareImageTool.drawCenteredText("开抢时间" + beginTime, 20, Color.parseColor("#f34258"), true, 77, 98, 496, 118, Paint.Align.CENTER);
            } else {
                shareImageTool.drawCenteredText("积分兑换", 20, Color.parseColor("#f34258"), true, 77, 98, 496, 118, Paint.Align.CENTER);
            }
            shareImageTool.drawWrappedText(content, 24, Color.parseColor("#2b2b2b"), 1, true, 77, 352, 420);
            // Passing x 0 together with a small y appears to place this text relative to the
            // previous block; the builder's code is not part of this class, so that is not
            // confirmed here.
            shareImageTool.drawWrappedText("兑换价：" + exPrice + "积分", 24, Color.parseColor("#f34258"), 1, true, 0, 32, 420);
            shareImageTool.drawWrappedText("市场价：", 20, Color.parseColor("#2b2b2b"), 1, true, 0, 32, 420);
            shareImageTool.drawPriceText("￥" + oldPrice, 20, Color.parseColor("#2b2b2b"), 1, true, 80, 0, 320);
            absolutePath = shareImageTool.build();
        }
        return absolutePath;
    }

    /**
     * 组装医生咨询的分享图片
     *
     * @param pathUrl
     * @param jsonObject
     * @return
     */
    private String buildDoctorShareImage(String pathUrl, JSONObject jsonObject) {
        String finalImagePath = pathUrl;
        String fullName = jsonObject.optString("fullName");
        String departmentName = jsonObject.optString("dpmtName");
        String hospName = jsonObject.optString("hospName");
        String title = jsonObject.optString("title");
        String docGrade = jsonObject.optString("docGrade");
        String devalaution = jsonObject.optString("comment");
        String evaluateCount = jsonObject.optString("cmtCount");
        String consultCount = jsonObject.optString("busiCount");
        String focusNum = jsonObject.optString("focusNum");
        String busiGrade = jsonObject.optString("busiGrade");
        ShareImageBuilder shareImageTool = new ShareImageBuilder(this, R.drawable.bg_share_private_consult_gyy);
        // The decoded avatar is passed on even when decoding returned null.
        shareImageTool.drawBitmap(ChatImageHelper.decodeImage(finalImagePath), 23, 125);
        shareImageTool.drawText(fullName, 16, Color.BLACK, 100, 124);
        shareImageTool.drawText(departmentName + "  " + title, 12, Color.GRAY, 100, 143);
        // An empty hospital name is replaced by a fixed platform label.
        shareImageTool.drawText(TextUtils.isEmpty(hospName) ? "康途平台" : hospName, 11, Color.parseColor("#2eaedf"), 100, 160);
        shareImageTool.drawCenteredText(docGrade + "", 13, Color.parseColor("#2eaedf"), false, 22, 199, 100, 214, Paint.Align.CENTER);
        shareImageTool.drawCenteredText(evaluateCount, 13, Color.parseColor("#2eaedf"), false, 101, 199, 180, 214, Paint.Align.CENTER);
        shareImageTool.drawCenteredText(consultCount, 13, Color.parseColor("#2eaedf"), false, 181, 198, 260, 214, Paint.Align.CENTER);
        shareImageTool.drawCenteredText(focusNum + "", 13, Color.parseColor("#2eaedf"), false, 261, 198, 340, 214, Paint.Align.CENTER);
        shareImageTool.drawText("我咨询了这位医生", 16, Color.WHITE, 23, 246);
        // The evaluation text wraps to at most 3 lines.
        shareImageTool.drawWrappedText(buildEvaluationText(devalaution, busiGrade), 14, Color.GRAY, 3, false, 36, 285, 300);
        return shareImageTool.build();
    }

    /**
     * Text the page provides wins; only an empty comment is synthesized from busiGrade: "4.5"
     * parses above 3 and gets the "professional" sentence, "3" gets the plain one, and "" or "abc"
     * fall back to 1 and also get the plain one, with the raw text inserted.
     */
    private String buildEvaluationText(String devalaution, String busiGrade) {
        // 医生评价
        if (TextUtils.isEmpty(devalaution)) {
            double value;
            try {
                value = Double.parseDouble(busiGrade);
            } catch (NumberFormatException e) {
                value = 1;
            }
            if (value > 3) {
                devalaution = "这位医生讲解很专业，我给了Ta " + busiGrade + " 分的评价！";
            } else {
                devalaution = "我给了Ta " + busiGrade + " 分的评价！";
            }
        }
        return devalaution;
    }

    /**
     * 页面加载：加载中显示进度和"···"，加载完显示页面标题，出错显示重试页
     */
    static class CordovaClient extends CordovaWebViewClient {
        private final CordovaActivity activity;

        CordovaClient(CordovaActivity activity, CordovaInterface cordova, CordovaWebView view) {
            super(cordova, view);
            this.activity = activity;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Hiding the error view at every start lets a retry clear the error from the previous
            // failed load.
            activity.errorView.setVisibility(View.GONE);
            activity.loadView.setVisibility(View.VISIBLE);
            activity.titleView.setText(activity.dotsText);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            activity.loadView.setVisibility(View.GONE);
            activity.titleView.setText(view.getTitle());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The title keeps the loading dots, because only onPageFinished writes the page title.
            activity.loadView.setVisibility(View.GONE);
            activity.errorView.setVisibility(View.VISIBLE);
        }
    }

    static class ShowMessageRunnable implements Runnable {
        private final CordovaActivity activity;
        private final String msg;

        ShowMessageRunnable(CordovaActivity activity, String msg) {
            this.activity = activity;
            this.msg = msg;
        }

        @Override
        public void run() {
            // toastShortInfo comes from BaseActivity, so this Runnable must run on the UI thread;
            // showMessage posts it there.
            activity.toastShortInfo(msg);
        }
    }

    /** 404图标：重新加载页面 */
    static class RetryClickListener implements View.OnClickListener {
        private final CordovaActivity activity;

        RetryClickListener(CordovaActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.onReloadClick(v);
        }
    }

    /** 分享图标：选择分享方式 */
    static class ShareClickListener implements View.OnClickListener {
        private final CordovaActivity activity;

        ShareClickListener(CordovaActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.openShareActivity();
        }
    }

    /** 菜单图标：交给页面的onMenuClick */
    static class MenuClickListener implements View.OnClickListener {
        private final CordovaActivity activity;

        MenuClickListener(CordovaActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.callMenuClick();
        }
    }

    /** 取消分享进度框：停止正在准备的分享 */
    static class ProgressCancelListener implements DialogInterface.OnCancelListener {
        private final CordovaActivity activity;

        ProgressCancelListener(CordovaActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // A cancelled AsyncTask skips onPostExecute, so done() never runs; nulling each field
            // here is what lets a new share start.
            if (activity.paramsTask != null) {
                activity.paramsTask.cancel(true);
                activity.paramsTask = null;
            }
            if (activity.imageTask != null) {
                activity.imageTask.cancel(true);
                activity.imageTask = null;
            }
            if (activity.shareTask != null) {
                activity.shareTask.cancel(true);
                activity.shareTask = null;
            }
        }
    }

    /** 分享结果：分享已结束，收起进度框，清掉页面给的分享参数 */
    static class ShareBroadcastReceiver extends BroadcastReceiver {
        private final CordovaActivity activity;

        ShareBroadcastReceiver(CordovaActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast with the share action is treated as the end of the share, whatever
            // it contains.
            activity.progressDialog.dismiss();
            activity.clearRawParams();
        }
    }

    /** 下载完成的提示 */
    static class DownloadCompleteReceiver extends BroadcastReceiver {
        private final CordovaActivity activity;

        DownloadCompleteReceiver(CordovaActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // No download id is checked, so every completion broadcast delivered here shows the
            // toast.
            activity.showMessage("下载完成");
        }
    }

    /**
     * 分享的图片准备好后在界面线程分享；准备中显示进度框
     */
    abstract static class ShareImageTask extends AsyncTask<Void, Void, String> {
        final CordovaActivity activity;
        final int shareType;
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs on the UI
         * thread after the background work.
         */
        Exception error;

        ShareImageTask(CordovaActivity activity, int shareType) {
            this.activity = activity;
            this.shareType = shareType;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before buildImage, so the dialog is showing before any network
            // work starts.
            activity.progressDialog.showDialog("请稍候");
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                return buildImage();
            } catch (Exception e) {
                // Any exception becomes a null path; onPostExecute then shows the exception
                // message.
                error = e;
                return null;
            }
        }

        /** 分享图片的路径，空串或null表示没有 */
        abstract String buildImage() throws Exception;

        /** 分享的文字 */
        abstract String content();

        /** 任务结束（清掉活动里的任务引用） */
        abstract void done();

        @Override
        protected void onPostExecute(String path) {
            // The guard field is cleared before sharing, so a new share can start even if
            // shareImage throws.
            done();
            activity.progressDialog.dismiss();
            if (TextUtils.isEmpty(path)) {
                // Without an exception, a null or empty path means the image could not be
                // generated.
                activity.showMessage(error != null ? "分享失败：" + error.getMessage() : "分享图片生成失败");
            } else {
                activity.shareImage(path, content(), shareType);
            }
        }
    }

    /** 医生名片分享到微博 */
    static class WeiboShareTask extends ShareImageTask {
        private final String fullName, hospName, headImg;

        WeiboShareTask(CordovaActivity activity, String account, String fullName, String hospName, String headImg,
                       long docId) {
            // The share type is fixed to Weibo whatever the user picked, and account and docId are
            // not stored.
            super(activity, BaseShare.TYPE_SINA_WEIBO);
            this.fullName = fullName;
            this.hospName = hospName;
            this.headImg = headImg;
        }

        @Override
        String buildImage() throws Exception {
            // A rejected or undecodable head image becomes a screenshot inside downloadShareImage;
            // only IOExceptions reach the error message.
            return activity.downloadShareImage(headImg);
        }

        @Override
        String content() {
            return fullName + " " + hospName;
        }

        @Override
        void done() {
            activity.shareTask = null;
        }
    }

    /** 功能一：礼品分享，礼品图片合成分享图 */
    static class ShareParamsTask extends ShareImageTask {
        private final JSONObject params;

        ShareParamsTask(CordovaActivity activity, JSONObject params, int shareType) {
            super(activity, shareType);
            this.params = params;
        }

        @Override
        String buildImage() throws Exception {
            // A missing "imageUrl" throws a JSONException, which is reported as the share error.
            String picture = activity.downloadToCache(params.getString("imageUrl"));
            return activity.buildGiftShareImage(picture, params);
        }

        @Override
        String content() {
            return params.optString("shareContent");
        }

        @Override
        void done() {
            activity.paramsTask = null;
        }
    }

    /** 功能二：医生咨询分享，医生头像合成分享图 */
    static class DoctorParamsTask extends ShareImageTask {
        private final JSONObject params;

        DoctorParamsTask(CordovaActivity activity, JSONObject params, int shareType) {
            super(activity, shareType);
            this.params = params;
        }

        @Override
        String buildImage() throws Exception {
            // A missing "avatar" throws a JSONException; an unusable image falls back to the
            // screenshot path.
            String avatar = activity.downloadShareImage(params.getString("avatar"));
            return activity.buildDoctorShareImage(avatar, params);
        }

        @Override
        String content() {
            return "我咨询了" + params.optString("fullName");
        }

        @Override
        void done() {
            activity.paramsTask = null;
        }
    }

    /** 当前页面分享：页面无法下载时用截图 */
    static class PageShareTask extends ShareImageTask {
        PageShareTask(CordovaActivity activity) {
            // The share type is read from the activity when the task is constructed, not when it
            // runs.
            super(activity, activity.pendingShareType);
        }

        @Override
        String buildImage() {
            return activity.saveScreenshot();
        }

        @Override
        String content() {
            // The page URL itself is the share text.
            return activity.webView.getUrl();
        }

        @Override
        void done() {
            activity.imageTask = null;
        }
    }

    /**
     * 当前页面分享（后台线程）：页面地址上的分享图片，不是图片时用截图；下载失败时交给PageShareTask
     */
    static class DownloadRunnable implements Runnable {
        private final CordovaActivity activity;
        private final String url;
        private final int shareType;

        DownloadRunnable(CordovaActivity activity, String url, int shareType) {
            this.activity = activity;
            this.url = url;
            this.shareType = shareType;
        }

        @Override
        public void run() {
            String path;
            try {
                // Only IOException is caught here; the path is null on a network failure.
                path = activity.downloadShareImage(url);
            } catch (IOException e) {
                path = null;
            }
            final String image = path;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // No usable image starts a PageShareTask; a usable image is shared with the
                    // page URL as its text.
                    if (TextUtils.isEmpty(image)) {
                        activity.pendingShareType = shareType;
                        // imageTask is overwritten here without the null check that the other
                        // tasks use.
                        activity.imageTask = activity.startPageShareTask();
                    } else {
                        activity.shareImage(image, url, shareType);
                    }
                }
            });
        }
    }
}
