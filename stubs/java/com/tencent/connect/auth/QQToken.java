/*
 * Stand-in for the QQ open SDK's com.tencent.connect.auth.QQToken: the app id and, after a login,
 * the user's session (never had here: no login can succeed without the QQ client).
 */
package com.tencent.connect.auth;

public class QQToken {
    public QQToken(String appId) {
    }

    public boolean isSessionValid() {
        return false;
    }
}
