/*
 * Bridges three share actions from the web page to the native share screens of a CordovaActivity
 * host. "send" builds a ShareConfig from the title, URL, image and summary arguments and opens
 * ShareActivity. It then waits for a status broadcast and maps that status to the page's callback.
 * "setParams" only stores a raw JSON string on the activity, and "sendWithParams" also opens the
 * activity's share flow with it. The cordovaActivity field is set on each action and used later by
 * the receiver and by onDestroy.
 */
package com.welvidex.guiyiyun.cordova;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.common.BitmapUtil;
import com.welvidex.guiyiyun.ui.common.CordovaActivity;
import com.welvidex.share.ShareActivity;
import com.welvidex.share.ShareConfig;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;

public class SharePlugin extends CordovaPlugin {
    private static final String TAG = "SharePlugin";

    /**
     * Replaced on every execute call, so a share result broadcast answers whichever request came
     * last.
     */
    CallbackContext callbackContext;
    /**
     * At most one receiver is registered at a time. It is replaced on each successful send and
     * removed in onDestroy.
     */
    private BroadcastReceiver mBroadcastReceiver = null;
    private CordovaActivity cordovaActivity;

    /**
     * Supplies a local image path when the page gives no image. It prefers the external cache
     * directory and falls back to the internal one. It returns null if neither exists or the temp
     * file cannot be created.
     */
    private String getLogo() {
        File file;

        File dir = cordovaActivity.getExternalCacheDir();

        if (dir == null) {
            dir = cordovaActivity.getCacheDir();
        }

        if (dir == null) {
            Log.e("ads", "获取临时目录失败");
            file = null;
        } else {
            try {
                // createTempFile adds a unique middle part, so each call yields a new "screen…png"
                // file rather than overwriting an earlier one.
                file = File.createTempFile("screen", ".png", dir);
            } catch (IOException e) {
                e.printStackTrace();
                file = null;
            }

            if (file == null) {
                Log.e("ads", "创建截屏文件失败");
            } else {
                // The launcher3 drawable is handed to BitmapUtil with the new file's path.
                BitmapUtil.setLogoBitmap(cordovaActivity, R.drawable.ic_launcher3, file.getAbsolutePath());
            }
        }

        return file == null ? null : file.getAbsolutePath();
    }

    private void send(CordovaArgs args) {
        if (cordova.getActivity() instanceof CordovaActivity) {
            cordovaActivity = (CordovaActivity) cordova.getActivity();

            String title = null, imgUrl = null, targetUrl = null, summary = null;

            try {
                title = args.getString(0);
                targetUrl = args.getString(1);
                imgUrl = args.getString(2);
                summary = args.getString(3);
            } catch (Exception e) {
            }

            // Title and target URL are the only required arguments. If either is missing or empty,
            // -3 is returned and nothing opens.
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(targetUrl)) {
                callbackContext.error(-3);
                return;
            }

            // A JSON null can arrive as the text "null", so that text is treated the same as a
            // missing value. The summary then falls back to the target URL.
            if (summary == null || summary.equals("null")) {
                summary = targetUrl;
            }

            if (imgUrl == null || imgUrl.equals("null")) {
                // With no image, the launcher logo is written to a cache file and its path is
                // used. If that fails, the send ends with -1.
                imgUrl = getLogo();

                if (imgUrl == null) {
                    callbackContext.error(-1);
                    return;
                }
            }

            // The callback is not answered here. The result arrives later through the receiver
            // registered on the next line but one.
            showShareWindow(title, targetUrl, imgUrl, summary);
            cordovaActivity.setActivityResultCallback(this);
            registerBoradcastReceiver();
        } else {
            callbackContext.error(-1);
        }
    }

    private void sendWithParams(CordovaArgs args) {
        if (cordova.getActivity() instanceof CordovaActivity) {
            cordovaActivity = (CordovaActivity) cordova.getActivity();

            try {
                String paramsJson = args.getString(0);
                // The JSON string is passed through unparsed, so a missing argument is the only
                // failure caught here, and it returns -1.
                cordovaActivity.setRawParams(paramsJson);
                cordovaActivity.openShareActivity();
                callbackContext.success();
            } catch (Exception e) {
                callbackContext.error(-1);
            }
        } else {
            callbackContext.error(-1);
        }
    }

    private void setShareParams(CordovaArgs args) {
        if (cordova.getActivity() instanceof CordovaActivity) {
            cordovaActivity = (CordovaActivity) cordova.getActivity();

            try {
                String paramsJson = args.getString(0);
                // Same as sendWithParams, except that no share screen opens. The parameters are
                // only stored for a later share.
                cordovaActivity.setRawParams(paramsJson);
                callbackContext.success();
            } catch (Exception e) {
                callbackContext.error(-1);
            }
        } else {
            callbackContext.error(-1);
        }
    }

    private void showShareWindow(String title, String targetUrl,
                                 String imgUrl, String summary) {

        ShareConfig shareConfig = new ShareConfig();
        shareConfig.setContent(title);
        shareConfig.setSummary(summary);
        shareConfig.setTargetUrl(targetUrl);
        shareConfig.setTitle(title);
        shareConfig.setImgUrl(imgUrl);
        shareConfig.setWbDefaultText(title);
        shareConfig.setAppName(cordovaActivity.getResources().getString(R.string.app_name));
        shareConfig.setLogo(R.drawable.ic_launcher);

        Intent intent = new Intent(cordovaActivity, ShareActivity.class);
        intent.putExtra("shareConfig", shareConfig);
        cordovaActivity.startActivity(intent);
    }

    @Override
    public boolean execute(String ac, CordovaArgs args, CallbackContext callbackContext) {
        // Starts as true so that each known action reports it was handled. Only an unknown action
        // flips it to false.
        boolean result = true;
        this.callbackContext = callbackContext;
        if (ac.equals("send")) {
            send(args);
        } else if (ac.equals("setParams")) {
            setShareParams(args);
        } else if (ac.equals("sendWithParams")) {
            sendWithParams(args);
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBroadcastReceiver != null) {
            Log.e(TAG, "onDestroy wxPayReciever" + mBroadcastReceiver.hashCode());
            // cordovaActivity is always set when a receiver exists, because the receiver is only
            // created inside send after the cast.
            cordovaActivity.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    public void registerBoradcastReceiver() {
        // Unregistering the old receiver first keeps repeated sends from leaving several receivers
        // that would each answer the callback.
        if (mBroadcastReceiver != null) {
            cordovaActivity.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (action.equals("com.welvidex.gophar.SHARE_ACTION")) {
                    // A missing key_status extra reads as 0 and falls to the default, which
                    // reports -1.
                    int state = intent.getIntExtra("key_status", 0);

                    // Statuses 1000 and 1002 succeed. 998 maps to -5, 1001 to -2, and 999 or any
                    // other value to -1.
                    switch (state) {
                        case 998:
                            callbackContext.error(-5);
                            break;
                        case 999:
                            callbackContext.error(-1);
                            break;
                        case 1000:
                            callbackContext.success();
                            break;
                        case 1001:
                            callbackContext.error(-2);
                            break;
                        case 1002:
                            callbackContext.success();
                            break;
                        default:
                            callbackContext.error(-1);
                            break;
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welvidex.gophar.SHARE_ACTION");
        cordovaActivity.registerReceiver(mBroadcastReceiver, filter);
        Log.e(TAG, "register wxPayReciever" + mBroadcastReceiver.hashCode());
    }
}
