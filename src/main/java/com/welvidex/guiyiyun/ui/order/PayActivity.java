/*
 * Shows the payment page for one order inside a WebView, with the page address built from the
 * order number and amount in the starting intent; the title's home button closes the screen.
 */
package com.welvidex.guiyiyun.ui.order;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

/**
 * 订单支付：在网页中打开应用服务器的支付宝支付页。
 * 调用者传入 "orderNum"(订单号，long 或数字 String) 和 "orderPay"(double 实付款)，返回后自行刷新订单状态。
 */
public class PayActivity extends BaseActivity {
    public static final String KEY_ORDERNUM = "orderNum";
    public static final String KEY_ORDERPAY = "orderPay";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityActionBar(getString(R.string.title_activity_pay));
        setContentView(R.layout.order_pay_activity);
        // a long from the order screens, a String from the pay-way choice and the private doctor order
        long orderNum = Long.parseLong(String.valueOf(getIntent().getExtras().get(KEY_ORDERNUM)));
        // A missing orderPay gives 0.0, which is passed on to the page address unchanged.
        double orderPay = getIntent().getDoubleExtra(KEY_ORDERPAY, 0);
        webView = (WebView) findViewById(R.id.payWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, pages the view is sent to would open in an outside browser
        // instead of inside this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getAppClient().getAlipayUrl(orderNum, orderPay));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the action bar's up button; every other item goes to the base
        // class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
