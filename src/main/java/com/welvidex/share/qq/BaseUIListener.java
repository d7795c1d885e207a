/*
 * Generic callback for QQ open-API requests. The scope given at construction only prefixes the log
 * lines, a successful response is only logged, and errors and cancels also show a short toast.
 */
package com.welvidex.share.qq;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ开放接口的通用回调：记录scope对应请求的返回结果，出错或取消时提示用户。
 */
public class BaseUIListener implements IUiListener {
    private static final String TAG = "BaseUIListener";
    private Context context;
    private String scope;

    public BaseUIListener(Context context, String scope) {
        this.context = context;
        this.scope = scope;
    }

    @Override
    public void onComplete(Object response) {
        Log.i(TAG, scope + " onComplete: " + response);
    }

    @Override
    public void onError(UiError e) {
        Log.e(TAG, scope + " onError: " + e);
        // The toast is shown through the context given at construction, so onError must be called
        // on a thread that can show UI.
        Toast.makeText(context, "QQ请求失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
        // Cancel shows a toast without logging.
        Toast.makeText(context, "已取消", Toast.LENGTH_SHORT).show();
    }
}
