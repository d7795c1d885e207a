/*
 * Shows the page behind a home-screen advertisement in a WebView and lets the user share it. The
 * Advertising object arrives as a serializable extra under HomeFragment.HOME_ADS. Its title names
 * the action bar, and the app client turns its relative content and image paths into absolute
 * URLs, both for loading the page and for the share config. The menu's share item builds that
 * config and opens the share screen, and the home item closes this screen.
 */
package com.welvidex.guiyiyun.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvidex.appclient.app.Advertising;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.share.ShareActivity;
import com.welvidex.share.ShareConfig;

/**
 * 广告详情：显示首页广告指向的页面
 */
public class AdsActivity extends BaseActivity {

    private WebView webView;
    private Advertising advertising;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads_activity);
        advertising = (Advertising) getIntent().getSerializableExtra(HomeFragment.HOME_ADS);
        // Falls back to the fixed title when there is no advertisement or when its title is empty.
        getActivityActionBar(advertising == null || advertising.getTitle().length() == 0 ? "活动详情" : advertising.getTitle());

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a plain WebViewClient set, links the page opens load inside this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        // Without an advertisement the page stays blank, and share returns without doing anything.
        if (advertising != null) {
            webView.loadUrl(getAppClient().getHttpAbsoluteUrl(advertising.getContentUrl()));
        }
    }

    /**
     * 分享广告页面
     */
    private void share() {
        if (advertising == null) {
            return;
        }
        ShareConfig config = new ShareConfig();
        config.setTitle(advertising.getTitle());
        config.setContent(advertising.getTitle());
        config.setSummary(getString(R.string.share_summary));
        config.setTargetUrl(getAppClient().getHttpAbsoluteUrl(advertising.getContentUrl()));
        config.setImgUrl(getAppClient().getHttpAbsoluteUrl(advertising.getImgUrl()));
        config.setWbDefaultText(getString(R.string.share_wbDefaultText));
        config.setAppName(getString(R.string.app_name));
        config.setLogo(R.drawable.ic_launcher);
        startActivity(new Intent(this, ShareActivity.class).putExtra(ShareActivity.KEY_CONFIG, config));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ads, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_share) {
            share();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
