package com.welvidex.guiyiyun.ui.health;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.TitleView;

//自我监测页面
public class HealthGuideActivity extends BaseActivity {
    private TitleView titleBar;
    ProgressBar progressBar;
    private WebView webView;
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
        // JavaScript is turned on for the loaded page.
        webView.getSettings().setJavaScriptEnabled(true);
        // The custom client handles page events for this screen.
        webView.setWebViewClient(new GuideWebViewClient(this));
        //页面加载
        webView.loadUrl(getUrlProvider().getPageUrl(signUrl));

    }

}
