/*
 * Stand-in for the Cordova 3 container API (org.apache.cordova.CordovaWebViewClient): the container's
 * WebViewClient. A link to an externally white-listed URL (tel:, sms: ...) goes to the system's app for it;
 * other links load in the web view.
 */
package org.apache.cordova;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CordovaWebViewClient extends WebViewClient {
    protected final CordovaInterface cordova;
    protected final CordovaWebView appView;

    public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
        this.cordova = cordova;
        this.appView = view;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (appView.isExternal(url)) {
            try {
                cordova.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Log.w("CordovaWebViewClient", "no app for " + url);
            }
            return true;
        }
        return false;
    }
}
