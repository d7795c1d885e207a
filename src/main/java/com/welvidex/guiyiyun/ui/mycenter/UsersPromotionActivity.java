/*
 * Shows a promotion web page and lets the user register a promoted phone number by scanning a QR
 * code. The page URL comes from the first advertising entry for module 3. After each page load, a
 * record value is fetched and passed to the page's JavaScript function dio. A link ending with URL
 * opens the QR scanner instead. The scanned content is checked and decoded to a mobile number,
 * which is saved against the logged-in account. The single task field holds whichever background
 * task is running, and each task clears it when it finishes.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.welvidex.appclient.app.Advertising;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.qrcode.activity.QRCodeCaptureActivity;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UsersPromotionActivity extends BaseActivity {
	/**
	 * Suffix tested in shouldOverrideUrlLoading; any link ending with it starts the QR scanner
	 * instead of being loaded.
	 */
	private final String URL = "com.welvidex.gophar.promotion.qr";

	/**
	 * Must equal, exactly, everything before the '?' in the scanned content for getPhoneNum to
	 * accept it.
	 */
	private final String BaseUrl = "http://app.vendor.example/";

	private final int CODE_REQUEST_QR = 10001;

	/**
	 * Query parameter name that must come before the first '=' in the scanned query part.
	 */
	private final String PARAM = "gophar";

	private WebView webView;

	private ProgressBar progressBar;

	private ProgressDialog dialog;

	private String account = "";

	/**
	 * The one AsyncTask in flight, or null when none is running; onPageFinished only starts a
	 * record fetch while this is null.
	 */
	private AsyncTask task;

	/**
	 * Last record value parsed from the server reply, reset to 0 when the reply is not an integer.
	 */
	private int hisNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivityActionBar("有奖推广");
		setContentView(R.layout.mycenter_user_promotion_activity);
		account = getLoginInfo().getAccount();
		webView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Needed because getPromotionRecord hands its value to the page by loading a "javascript:"
		// URL.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true in both branches keeps all navigation inside this WebView;
				// ordinary links are loaded here again by hand.
				if (url != null && url.endsWith(URL)) {
					gotoPromotion();
				} else {
					view.loadUrl(url);
				}
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
				// Runs after every finished page load. It starts a new record fetch only when no
				// other task is held in task.
				if (task == null) {
					task = getPromotionRecord();
				}
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				progressBar.setVisibility(View.GONE);
			}
		});
		progressBar.setVisibility(View.VISIBLE);
		// The fetch is stored in task, and its onPostExecute clears task before loading the page,
		// so the page's onPageFinished then starts the record fetch.
		task = getActivitiesUrl(3);
	}

	private void gotoPromotion() {
		startActivityForResult(new Intent(UsersPromotionActivity.this,
						QRCodeCaptureActivity.class)
				.putExtra("netState", getNetStatus().getNetType()), CODE_REQUEST_QR);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CODE_REQUEST_QR && resultCode == RESULT_OK && data != null) {
			// A missing result falls back to an empty string, which has no '?' and so fails the
			// format check in getPhoneNum.
			String resultString = data.getExtras().getString("result", "");
			String content = getPhoneNum(resultString);
			if (content != null) {
				// When a task is already running, for example the record fetch started by
				// onPageFinished, it is cancelled before the save starts.
				if (task != null) {
					task.cancel(true);
					progressBar.setVisibility(View.GONE);
				}
				showDialog();
				// The account is read from the login info again here rather than from the account
				// field.
				task = saveUserPromotionInfo(content, getLoginInfo()
						.getAccount());
			} else
				toastShortInfo("二维码信息不符");
		}
	}

	private void showDialog() {
		dialog = new ProgressDialog(UsersPromotionActivity.this);
		dialog.setTitle("提示");
		dialog.setMessage("推广中，请稍后...");
		// Back can dismiss the dialog but a touch outside cannot; cancelling it also cancels the
		// save task and clears task.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (task != null) {
					task.cancel(true);
					task = null;
				}
			}
		});
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.show();
	}

	/**
	 * 解析二维码内容，取出 Base64 编码的手机号
	 */
	private String getPhoneNum(String content) {
		// Accepts only content of the form BaseUrl + "?" + PARAM + "=" + data, where data is
		// URL-safe Base64 without padding. The decoded, trimmed text must also match isMobileNO. A
		// wrong format, bad Base64 or any other exception returns null.
		try {
			String[] datas = content.split("\\?");
			if (datas.length == 2 && datas[0].equals(BaseUrl) &&
					datas[1].split("=")[0].equals(PARAM)) {
				// BaseUrl contains no '=', so this finds the '=' after PARAM; any later '=' stays
				// inside data.
				int start = content.indexOf("=");
				String data = content.substring(start + 1, content.length());
				String s = new String(Base64.decode(data.getBytes(),
						Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE)).trim();
				if (isMobileNO(s)) {
					return s;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	private boolean isMobileNO(String mobiles) {
		// matches() needs the whole string: 11 digits starting with 1 and then 3 to 9, so
		// "13812345678" passes and "12812345678" fails.
		Pattern p = Pattern.compile("(1[3-9])\\d{9}");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private AsyncTask getActivitiesUrl(final int module) {
		return new AsyncTask<Void, Void, List<Advertising>>() {

			Exception e;

			@Override
			protected List<Advertising> doInBackground(Void... params) {
				List<Advertising> homeAdvertising = null;
				try {
					homeAdvertising = getAppClient().getHomeAdvertising(module);
				} catch (Exception e) {
					this.e = e;
				}
				return homeAdvertising;
			}

			@Override
			protected void onPostExecute(List<Advertising> advertisings) {
				// Cleared before loadUrl so the loaded page's onPageFinished can start
				// getPromotionRecord.
				task = null;
				if (e == null) {
					// Only the first entry's content URL is used; an empty list only hides the
					// progress bar and shows a toast.
					if (advertisings.size() > 0) {
						String url = advertisings.get(0).getContentUrl();
						webView.loadUrl(url);
					} else {
						toastShortInfo("获取活动信息失败");
						progressBar.setVisibility(View.GONE);
					}
				} else {
					toastLongInfo(e.getMessage());
					progressBar.setVisibility(View.GONE);
				}
			}
		}.execute(new Void[0]);
	}

	private AsyncTask getPromotionRecord() {
		// Runs on the calling UI thread before the task starts; onPostExecute hides the bar again.
		progressBar.setVisibility(View.VISIBLE);
		return new AsyncTask<Void, String, String>() {

			Exception e;

			@Override
			protected String doInBackground(Void... params) {
				String promotion = null;
				try {
					promotion = getAppClient().getPromotion();
				} catch (Exception e) {
					this.e = e;
				}
				return promotion;
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				task = null;
				progressBar.setVisibility(View.GONE);
				if (e != null) {
					toastShortInfo(e.getMessage());
					progressBar.setVisibility(View.GONE);
				} else {
					try {
						// A null or non-numeric reply makes parseInt throw and gives 0. For
						// example, a reply "5" loads javascript:dio(5).
						hisNum = Integer.parseInt(s);
					} catch (Exception e) {
						hisNum = 0;
					}
					webView.loadUrl("javascript:dio(" + hisNum + ")");
				}
			}
		}.execute(new Void[0]);
	}

	private AsyncTask saveUserPromotionInfo(final String userPhone, final String account) {
		return new AsyncTask<Void, Void, Void>() {

			Exception e;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					getAppClient().saveUserPromotionInfo(userPhone, account);
				} catch (Exception e) {
					this.e = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void s) {
				super.onPostExecute(s);
				task = null;
				dialog.dismiss();
				if (e != null) {
					// The server's "already bound" message shows PromotionDialog in its failure
					// form; other errors are shown as a toast.
					if ("用户已被绑定".equals(e.getMessage())) {
						new PromotionDialog(UsersPromotionActivity.this, false, userPhone).show();
					} else
						toastShortInfo(e.getMessage());
				} else {
					// After a successful save the record is fetched again so the page gets the new
					// value, and the fetch is kept in task.
					task = getPromotionRecord();
					new PromotionDialog(UsersPromotionActivity.this, true, userPhone).show();
				}
			}
		}.execute(new Void[0]);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (task != null) {
			// cancel(true) keeps onPostExecute from running after destroy, so no callback touches
			// this activity's views.
			task.cancel(true);
			task = null;
		}
	}
}
