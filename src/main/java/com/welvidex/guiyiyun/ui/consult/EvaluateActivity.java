/*
 * Lets the user rate a finished consultation and leave a comment, showing the doctor card and
 * service duration passed in the launching intent. onCreate wires the views, a Volley queue with
 * an image loader for the avatar, and reads delivery coordinates from the AddOrderData singleton.
 * Tapping the submit button opens a progress dialog and runs businessEvaluate on a background
 * task, which locks the form on success. The share menu item starts ShareActivity with a
 * ShareConfig, and a receiver registered in onCreate and unregistered in onDestroy toasts the
 * outcome of share broadcasts.
 */
package com.welvidex.guiyiyun.ui.consult;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.welvidex.appclient.app.DoctorCard;
import com.welvidex.appclient.store.DeliveryInfo;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.common.BitmapUtil;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.CircleImageView;
import com.welvidex.guiyiyun.ui.order.AddOrderData;
import com.welvidex.share.ShareActivity;
import com.welvidex.share.ShareConfig;

import java.io.File;
import java.io.IOException;

/**
 * @Description 业务评价
 */

public class EvaluateActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = EvaluateActivity.class.getSimpleName();
	/**
	 * 业务建议最大可输入字数
	 */
	private static final int ADVICE_MAX = 200;

	/**
	 * Intent extra key for the Serializable DoctorCard; when it is absent, the doctor fields keep
	 * their layout defaults.
	 */
	public static final String KEY_PHARMACISTCARD = "PharmacistCard";

	/**
	 * Intent extra key for the service duration in milliseconds, read with a default of 0.
	 */
	public static final String KEY_TIMELONG = "timeLong";

	private ImageLoader imageLoader;
	private RequestQueue queue;
	private Button btnUpdateComment;
	private TextView txtPharmName;
	private TextView txtDpmt;
	private TextView txtJobTitle;
	private TextView txtTimeLong;
	private TextView txtCount;

	private TextView txtOperateHint;

	private RatingBar ratingBarForCons;

	private CircleImageView imgPharmPortraitMark;

	private EditText editComment;
	/**
	 * 评论提交进度对话框
	 */
	private ProgressDialog progressDialog;
	/**
	 * 正在执行的评论提交任务
	 */
	private AsyncTask updateCommentTask;

	private boolean isShow = false;
	private Handler handler = new Handler();
	/**
	 * Read once in onCreate and sent with the comment; if it is null, the call in doInBackground
	 * throws and the catch reports a failed submission.
	 */
	private DeliveryInfo deliveryInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivityActionBar("评价");
		// Registered before the layout is set; onDestroy unregisters this same receiver instance.
		registerBoradcastReceiver();
		setContentView(R.layout.evaluate_activity);

		txtPharmName = (TextView) findViewById(R.id.txtPharmName);
		txtDpmt = (TextView) findViewById(R.id.txtDpmt);
		txtJobTitle = (TextView) findViewById(R.id.txtJobTitle);
		txtTimeLong = (TextView) findViewById(R.id.txtTimeLong);
		txtCount = (TextView) findViewById(R.id.txtCount);
		txtOperateHint = (TextView) findViewById(R.id.txtOperateHint);

		ratingBarForCons = (RatingBar) findViewById(R.id.ratingBarForCons);
		btnUpdateComment = (Button) findViewById(R.id.btnUpdateComment);
		imgPharmPortraitMark = (CircleImageView) findViewById(R.id.imgPharmPortraitMark);
		editComment = (EditText) findViewById(R.id.editComment);
		editComment.addTextChangedListener(createAdviceTextWatcher());

		imgPharmPortraitMark.setBorderColor(getResources().getColor(R.color.gray_02));
		imgPharmPortraitMark.setBorderWidth(1);

		queue = Volley.newRequestQueue(this);
		// The cache stores nothing and always returns null, so each avatar request goes through
		// the queue.
		imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
			@Override
			public void putBitmap(String key, Bitmap bitmap) {
			}

			@Override
			public Bitmap getBitmap(String key) {
				return null;
			}
		});

		btnUpdateComment.setVisibility(View.VISIBLE);

		btnUpdateComment.setOnClickListener(this);
		ratingBarForCons.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Keeps the rating at one star or more; dragging to zero snaps back to 1.
				if (rating < 1.0) {
					ratingBarForCons.setRating(1);
				}
			}
		});

		DoctorCard card = (DoctorCard) getIntent().getSerializableExtra(KEY_PHARMACISTCARD);
		if (card != null) {
			showPharmacist(card);
		}
		// Milliseconds split into minutes and leftover seconds, e.g. 125000 gives 125 s, so 2 min
		// and 5 s, shown as "02分05秒"; a missing extra shows 00分00秒.
		long timeLong = getIntent().getLongExtra(KEY_TIMELONG,0);
		long min = timeLong/1000/60;
		long second = timeLong/1000%60;

		txtTimeLong.setText(String.format("服务时长：%02d分%02d秒", min,second));

		// Taken here so the background task reads the coordinates without touching the singleton
		// again.
		deliveryInfo = AddOrderData.getInstance().getDeliveryInfo();
	}

	/**
	 * 创建建议输入框的内容输入监听器
	 */
	private TextWatcher createAdviceTextWatcher() {
		return new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Remaining characters out of 200, clamped at zero, e.g. 150 typed shows 50 and
				// 230 typed shows 0.
				int count = ADVICE_MAX - s.length();
				if (count < 0) {
					count = 0;
				}
				txtCount.setText("还能输入" + count + "字");
			}
		};
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The home button closes the screen and the share item opens sharing; other items go to
		// the base class.
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.action_share) {
			showShare();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_ads, menu);
		return true;
	}

	/**
	 * 提交评论任务
	 */
	public AsyncTask businessEvaluate(final int grade) {
		// Exceptions from the network call are kept in field e and checked in onPostExecute on the
		// UI thread; dlgUpdateComment stores the returned task so further taps are ignored until
		// it finishes.
		return (new AsyncTask<Void, Void, Void>() {
			Exception e;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					getAppClient().updataComment(AddOrderData.getInstance().getConsId(), grade,
							editComment.getText().toString(),deliveryInfo.getCounsultLongitude(),deliveryInfo.getCounsultLatitude());
				} catch (Exception e) {
					this.e = e;
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// Clearing the task lets a new submission start; after cancel, onPostExecute does
				// not run, so the dialog the cancel listener cleared is not touched here.
				updateCommentTask = null;
				progressDialog.dismiss();
				if (e == null) {
					// On success the form becomes read-only: button and counter hidden, rating
					// fixed as an indicator, comment disabled.
					btnUpdateComment.setVisibility(View.GONE);
					// Shows the submitted whole number, e.g. 3 after a 3.5-star rating was
					// truncated.
					ratingBarForCons.setRating(grade);
					ratingBarForCons.setIsIndicator(true);
					editComment.setEnabled(false);
					editComment.setFocusable(false);
					txtCount.setVisibility(View.GONE);
					toastLongInfo("评价提交成功");
				} else {
					toastLongInfo("提交评价失败," + e.getMessage());
				}
			}
		}).execute();
	}

	/**
	 * 获得LOGO图片在系统中的绝对路径，先复制一份LOGO文件到系统缓存目录下。
	 */
	private String getLogo() {
		String logoPath = null;
		File dir;
		// External cache is tried first, internal cache as the fallback; with neither, the method
		// returns null.
		dir = getExternalCacheDir();
		if (dir == null) {
			dir = getCacheDir();
		}
		if (dir == null) {
			Log.e(TAG, "获取临时目录失败");
		} else {
			File file = null;
			try {
				// createTempFile picks a unique name in dir, so repeated shares do not overwrite
				// each other's file.
				file = File.createTempFile("screen", ".png", dir);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (file == null) {
				Log.e(TAG, "创建截屏文件失败");
			} else {
				// Hands the launcher icon resource and the file path to BitmapUtil, then returns
				// that path.
				BitmapUtil.setLogoBitmap(this, R.drawable.ic_launcher, file.getAbsolutePath());
				logoPath = file.getAbsolutePath();
			}
		}
		return logoPath;
	}

	/**
	 * 获得根View
	 */
	private static View getRootView(Activity context) {
		// First child of the content frame, the root of the layout given to setContentView.
		return ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver and stops the queue before the base class tears the activity
		// down.
		unregisterReceiver(mBroadcastReceiver);
		queue.stop();
		super.onDestroy();
	}

	private void showShare() {
		String imgPath = getLogo();
		// Nothing is shared when no cache file could be prepared.
		if (imgPath != null) {
			ShareConfig config = new ShareConfig();

			config.setContent(getString(R.string.share_content));
			config.setSummary(getString(R.string.share_summary));
			config.setTargetUrl(getString(R.string.share_targetUrl));
			config.setTitle(getString(R.string.app_name));
			config.setImgUrl(getLogo());
			config.setWbDefaultText(getString(R.string.share_wbDefaultText));
			config.setAppName(getString(R.string.app_name));
			config.setLogo(R.drawable.ic_launcher);
			Intent intent = new Intent(this, ShareActivity.class);
			intent.putExtra("shareConfig", config);
			startActivity(intent);
		}
	}

	/**
	 * 显示药剂师信息
	 *
	 * @param doctorCard
	 */
	public void showPharmacist(DoctorCard doctorCard) {
		// The default portrait is used both while loading and on error.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(imgPharmPortraitMark, R.drawable.default_img_phar,
				R.drawable.default_img_phar);
		imageLoader.get(getAppClient().getImageHttpAbsoluteUrl(doctorCard.getAvatarUrl(), 0), listener);
		txtPharmName.setText(doctorCard.getName());
		txtJobTitle.setText(doctorCard.getJobTitle());
		// An empty department hides its text view; otherwise it is shown with the value.
		if (doctorCard.getDpmt().equals("") || doctorCard.getDpmt().length() == 0) {
			txtDpmt.setVisibility(View.GONE);
		} else {
			txtDpmt.setVisibility(View.VISIBLE);
			txtDpmt.setText(doctorCard.getDpmt());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnUpdateComment:
				dlgUpdateComment();
				break;
		}
	}

	/**
	 * 显示提交评论进度对话框
	 */
	public void dlgUpdateComment() {
		// A running submission blocks new ones, so repeated taps create no second dialog or task.
		if (updateCommentTask == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("提示");
			progressDialog.setMessage("正在提交评论，请稍后...");
			// Cancelling the dialog cancels the task and clears both references, so the next tap
			// starts fresh.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (updateCommentTask != null) {
						updateCommentTask.cancel(true);
						updateCommentTask = null;
					}
					progressDialog = null;
				}
			});
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			// The float rating is truncated and clamped to at least 1, e.g. 0.5 becomes 0 then 1.
			int grade = (int) ratingBarForCons.getRating();
			if (grade < 1) {
				grade = 1;
			}
			updateCommentTask = businessEvaluate(grade);
		}
	}

	/**
	 * 注册广播
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.welvidex.gophar.SHARE_ACTION");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only this action is registered, so other intents do not reach the toast.
			if (action.equals("com.welvidex.gophar.SHARE_ACTION")) {
				int status = intent.getIntExtra("key_status", 0);
				intent.getIntExtra("key_type", 0);
				Toast.makeText(EvaluateActivity.this, getStatusStr(status), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Maps share status codes to messages: 1000 success, 999 failure, 1001 cancelled, 998 client
	 * missing or unofficial; anything else, including 0 when key_status is absent, gives the
	 * generic error.
	 */
	private String getStatusStr(int status) {
		String statusStr = "";
		switch (status) {
			case 1000:
				statusStr = "分享成功";
				break;
			case 999:
				statusStr = "分享失败";
				break;
			case 1001:
				statusStr = "取消分享";
				break;
			case 998:
				statusStr = "未安装该客户端应用或该客户端是非官方版本。";
				break;
			default:
				statusStr = "其他错误";
				break;
		}
		return statusStr;
	}
}
