/*
 * Shows an agreement in a WebView: onCreate picks the title from the type extra and the page
 * source from the url extra, and readAgreement buffers the bundled raw resource into one UTF-8
 * string for loadDataWithBaseURL.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 用户协议：带 "url" 时打开该网页，否则显示应用自带的协议(raw/user_agreement)。
 * "type" 为 "doctor_order" 时是私人医生订购的服务条款。
 */
public class UserAgreementActivity extends BaseActivity {
    public static final String KEY_URL = "url";
    public static final String TYPE_DOCTOR_ORDER = "doctor_order";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any type other than TYPE_DOCTOR_ORDER, including none, gets the standard agreement
        // title.
        String type = getIntent().getStringExtra(KEY_TYPE);
        getActivityActionBar(TYPE_DOCTOR_ORDER.equals(type) ? "服务条款" : getString(R.string.title_activity_user_agreement));
        setContentView(R.layout.mycenter_user_agreement_activity);
        webView = (WebView) findViewById(R.id.payWebView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(KEY_URL);
        if (TextUtils.isEmpty(url)) {
            webView.loadDataWithBaseURL(null, readAgreement(), "text/html", "utf-8", null);
        } else {
            webView.loadUrl(url);
        }
    }

    private String readAgreement() {
        InputStream in = getResources().openRawResource(R.raw.user_agreement);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Copies 4096-byte chunks until read reports end of stream with -1.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // Decoding only after the whole file is buffered keeps multibyte UTF-8 characters that
            // span a chunk boundary intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // On a read failure the page shows empty instead of the screen failing.
            return "";
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
