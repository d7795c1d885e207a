/*
 * Stand-in for the QQ open SDK's com.tencent.connect.UserInfo: reads the logged-in user's profile.
 * Without a valid session (there never is one here: QQ is not installed) the call ends in the
 * listener's onError, on the main thread.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(-1, "未登录QQ", null));
            }
        });
    }
}
