/*
 * Stand-in for the Cordova 3 container API (org.apache.cordova.CordovaChromeClient): the container's
 * WebChromeClient (made by CordovaWebView.makeWebChromeClient); the web view's own dialogs and titles.
 */
package org.apache.cordova;

import android.webkit.WebChromeClient;

public class CordovaChromeClient extends WebChromeClient {
    protected final CordovaInterface cordova;
    protected final CordovaWebView appView;

    public CordovaChromeClient(CordovaInterface cordova, CordovaWebView view) {
        this.cordova = cordova;
        this.appView = view;
    }
}
