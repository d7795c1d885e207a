/*
 * Self-monitoring screen. It loads, with JavaScript on, the page the app client builds for
 * doctor_sign.jsp, and shows a progress bar that GuideWebViewClient hides when the page finishes.
 * Two buttons open the measuring screen and the drug store screen.
 */
package com.welvidex.guiyiyun.ui.health;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.FinishClickListener;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.guiyiyun.ui.drugstore.DrugStoreActivity;

//自我监测页面
public class HealthGuideActivity extends BaseActivity {
    private TitleView titleBar;
    ProgressBar progressBar;
    private WebView webView;
    /**
     * Page name that getAppClient().getPageUrl turns into the full URL loaded below.
     */
    private final String signUrl = "doctor_sign.jsp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_guide_activity);
        titleBar = (TitleView) findViewById(R.id.title_bar);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        titleBar.showLeftImageTitle("自我监测", new GuideTitleBackListener(this));
        ((Button) findViewById(R.id.btnTestMeasure)).setOnClickListener(new TestMeasureClickListener(this));
        ((Button) findViewById(R.id.btnBuy)).setOnClickListener(new BuyClickListener(this));
        webView = (WebView) findViewById(R.id.webView);
        // Settings are applied before loadUrl so that the first page already runs with them.
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links open inside this WebView, and onPageFinished can hide
        // the progress bar.
        webView.setWebViewClient(new GuideWebViewClient(this));
        //页面加载
        webView.loadUrl(getAppClient().getPageUrl(signUrl));

    }


    static class GuideTitleBackListener extends FinishClickListener {
        GuideTitleBackListener(HealthGuideActivity activity) {
            super(activity);
        }
    }

    /**
     * 去自我监测页面测量
     */
    static class TestMeasureClickListener implements View.OnClickListener {
        private final HealthGuideActivity activity;

        TestMeasureClickListener(HealthGuideActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.startActivity(new Intent(activity, HealthMeasureActivity.class));
        }
    }

    /**
     * 去附近药店购买测量设备
     */
    static class BuyClickListener implements View.OnClickListener {
        private final HealthGuideActivity activity;

        BuyClickListener(HealthGuideActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.startActivity(new Intent(activity, DrugStoreActivity.class));
        }
    }

    /**
     * 页面加载完后收起进度条
     */
    static class GuideWebViewClient extends WebViewClient {
        private final HealthGuideActivity activity;

        GuideWebViewClient(HealthGuideActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hidden after the first finished page; nothing here shows it again for later pages in
            // this WebView.
            activity.progressBar.setVisibility(View.GONE);
        }
    }
}
