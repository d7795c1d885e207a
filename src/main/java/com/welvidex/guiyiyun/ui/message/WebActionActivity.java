/*
 * Shows an activity message's web page in a WebView with JavaScript on, under a title from the
 * intent that defaults to "消息"; the action bar's home button closes it.
 */
package com.welvidex.guiyiyun.ui.message;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

/**
 * 活动消息的网页
 */
public class WebActionActivity extends BaseActivity {

    /**
     * Intent keys for the page URL and the title.
     */
    public static final String KEY_CONTENT_URL = "CONTENT_URL";
    public static final String KEY_TITLE_STRING = "TITLE_STRING";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_webaction_layout);
        String title = getIntent().getStringExtra(KEY_TITLE_STRING);
        getActivityActionBar(title == null ? "消息" : title);

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this view instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(KEY_CONTENT_URL));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Returning true marks the item handled; other items go to the base class.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
