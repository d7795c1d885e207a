/*
 * Shows a drug's detail page in a WebView and picks the page source from the launching intent.
 * When "isScan" is absent or 1008, the app client is asked for the page URL of the "id" extra. Any
 * other value treats "scanId" as a barcode, and the URL is fetched in a background task. A custom
 * WebViewClient keeps links inside the view and toggles a progress bar. The back key steps through
 * the page history before it leaves the screen.
 */
package com.welvidex.guiyiyun.ui.medicine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

/**
 * 药品超文本
 */
public class MedicineDetailActivity extends BaseActivity {
    public static final String TAG = "MedicineDetailActivity";

    private String mMedicineDetailUrl = null;
    private Intent mIntent;
    private WebView webView;
    /**
     * Holds the pending barcode lookup. It is non-null while the lookup runs, which stops loadUrl
     * from starting a second one, and it is cancelled in onDestroy.
     */
    private AsyncTask getDrugByCodeTask;
    private long mMedicineId;
    private ProgressBar progressBar;
    /**
     * 扫描得到的条码
     */
    private String barCode;
    private int scanType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set and a page is loaded only when the base activity reports that it is
        // initialized.
        if (isInitialized()) {
            getActivityActionBar("药品详情");
            setContentView(R.layout.medicine_medicinedetail_activity);
            mIntent = getIntent();

            // A missing id defaults to 0.
            mMedicineId = mIntent.getLongExtra("id", 0);
            //上面是普通药品的id
            scanType = mIntent.getIntExtra("isScan", 1008);
            //1008表示普通药品
            barCode = mIntent.getStringExtra("scanId");
            progressBar = (ProgressBar) findViewById(R.id.progressBar);

            webView = (WebView) findViewById(R.id.medicineWebView);

            //下面是webview的必要属性;
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // SINGLE_COLUMN layout fits page content to the screen width.
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every clicked URL loads in this same view, and returning true keeps
                    // navigation inside the activity. This builds the history that onKeyDown walks
                    // back through.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // The progress bar is shown while a page loads and hidden when the page
                    // finishes or fails.
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    progressBar.setVisibility(View.GONE);
                }
            });
            loadUrl(scanType);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean back = false;
        switch (item.getItemId()) {
            // Respond to the action bar's Up button
            case android.R.id.home:
                finish();
                back = true;
                break;
            default:
                back = super.onOptionsItemSelected(item);
                break;
        }
        return back;
    }

    long parseLong(String s) {
        long u = 0;
        try {
            u = Long.parseLong(s);
        } catch (Exception e) {
        }
        return u;
    }

    private void loadUrl(int type) {
        // 1008 is the default from onCreate, so an intent without "isScan" takes this branch. For
        // example, isScan=1 goes to the barcode lookup.
        if (type == 1008) {
            mMedicineDetailUrl = getMedicineDetailUrl(mMedicineId);
            // A null URL means the lookup failed and a toast has already been shown. The view
            // stays blank.
            if (mMedicineDetailUrl != null) {
                webView.loadUrl(mMedicineDetailUrl);
            }
        } else {
            if (getDrugByCodeTask == null) {
                getDrugByCodeTask = getDrugDetailByCodeAsyncTask(barCode);
            }
        }
    }

    //接口调用;
    private AsyncTask getDrugDetailByCodeAsyncTask(final String id) {
        return new AsyncTask<Void, Void, String>() {
            Exception e;

            @Override
            protected String doInBackground(Void... params) {
                String r = null;
                try {
                    r = getAppClient().getDrugDetailByCode(id);
                } catch (Exception e1) {
                    e = e1;
                }
                return r;
            }

            @Override
            protected void onPostExecute(String s) {
                // Clearing the field lets a later loadUrl start a new lookup.
                getDrugByCodeTask = null;
                // The exception caught in the background is kept in a field and checked here on
                // the main thread, where the toast or page load can run.
                if (e == null) {
                    Log.e(TAG, "url" + s);
                    webView.loadUrl(s);
                } else {
                    toastShortInfo(this.e.getMessage());
                }
            }
        }.execute();
    }

    private String getMedicineDetailUrl(long id) {
        String url = null;
        try {
            url = getAppClient().getDrugDetailsUrl(id);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return url;
    }

    @Override
    protected void onDestroy() {
        if (getDrugByCodeTask != null) {
            // cancel(true) may interrupt the background fetch, and onPostExecute is then not
            // called.
            getDrugByCodeTask.cancel(true);
            getDrugByCodeTask = null;
        }
        if (webView != null) {
            webView.stopLoading();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first key-down of a back press goes back a page, and only when history exists.
        // Otherwise the default handling closes the screen.
        if ((webView.canGoBack()) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            webView.goBack();

            return true;
        }
        return super.onKeyDown(keyCode, event);

    }
}
