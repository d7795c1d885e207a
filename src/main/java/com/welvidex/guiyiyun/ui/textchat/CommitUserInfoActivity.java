/*
 * Gathers a text consultation: disease, a description of 10–300 characters, selected images,
 * patient details from CollectUserInfoActivity, and the location delivered to onLocationResult.
 * onRightClick validates the input, fills a ConsultInfo into request, and starts at most one
 * SubmitConsultTask; onCancel and onDestroy cancel that task. Upload status arrives through
 * onUploadStatus and is applied on the UI thread by UploadStatusUpdater. Result 11111 appends
 * picked strings to selectedImages, and result 123456 sets the patient's name, age and gender.
 */
package com.welvidex.guiyiyun.ui.textchat;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvidex.appclient.app.UserInfo;
import com.welvidex.model.consult.ConsultInfo;
import com.welvidex.core.service.LocationListener;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.album.AlbumConfig;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.ClickListener;
import com.welvidex.guiyiyun.ui.common.NoScrollGridView;
import com.welvidex.guiyiyun.ui.common.OnRightClickListener;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.widget.ProgressDialog.MyProgress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommitUserInfoActivity extends BaseActivity implements TextWatcher, LocationListener,
		ClickListener, OnRightClickListener, UploadCallback{

	private TitleView titleBar;

	private EditText diseaseEdit ;
	private TextView userInfoText ;
	private EditText descriptionEdit ;
	private TextView countText ;

	/**
	 * Coordinates stay 0 until onLocationResult runs, and onRightClick copies them into the
	 * request whether or not isLocationValid holds.
	 */
	private double latitude;
	private double longitude;
	private String address;

	private int age;
	private int gender; // 0 = unknown, 1 = male, 2 = female
	private String userName ;
	private UserInfo userInfo ;
	
	ConsultInfo request ;
	private long hospitalId;
	
	private String docName;
	private String docHead ;
	private String hospitalName;
	private String dmpt ;
	private String jobTitle ;
	String account ;
	String consultTitle ;
	
	/**
	 * While non-null, onRightClick will not submit again; only onCancel sets it back to null,
	 * which allows a retry.
	 */
	AsyncTask submitTask ;
	
	MyProgress progress ;
	final void showProgress() {
		progress = new MyProgress(this, new CancelProgressListener(this));
		progress.showDialog("请稍候") ;
	}
	
	NoScrollGridView gridView ;
	View uploadNotify ;

	/**
	 * execute returns the task itself, so the caller can store it in submitTask for later
	 * cancellation.
	 */
	private AsyncTask startSubmit() {

		return new SubmitConsultTask(this).execute(new Void[0]) ;
	}
	

	@Override
	public void onCancel() {
		
		if (submitTask != null) {
			
			// cancel(true) allows the running task's thread to be interrupted; clearing the field
			// lets the user submit again.
			submitTask.cancel(true) ;
			submitTask = null ;
		}
	}

	@Override
	public void onLocationResult(double latitude, double longitude, String address) {
		super.onLocationResult(latitude, longitude, address);

		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;

		// The fields are overwritten before the check, so a failed fix still replaces any earlier
		// coordinates.
		if (isLocationValid()) {
			
			locationReady = true ;
		} else {

			toastShortInfo("定位失败!");
		}
	}

	@Override
	public void onUploadProgress(final int progress) {}

	@Override
	public void onUploadStatus(final int status, final int progress, final int total, final String url) {
		// Only status and counts are passed to the updater; the url and onUploadProgress values
		// are not used here.
		runOnUiThread(new UploadStatusUpdater(this, status, progress, total));
	}
	
	@Override
	public void afterTextChanged(Editable s) {}

	private boolean locationReady = false ;
	LocationHelper locationHelper ;
	List selectedImages = new ArrayList();
	private ImageAdapter imageAdapter = new ImageAdapter(this) ;


	public boolean isLocationValid() {
		// Zero on either axis, or Double.MIN_VALUE (the smallest positive double), counts as no
		// fix: (26.6, 106.7) passes, while (0, 106.7) fails.
		return latitude != 0 && latitude != Double.MIN_VALUE
				&& longitude != 0 && longitude != Double.MIN_VALUE;
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start,
			final int count, final int after) {}

	@Override
	public void onTextChanged(final CharSequence s, final int start,
			 final int before, final int count) {
		
		// The counter updates only up to 300 characters: 295 characters show 5 remaining, and
		// beyond 300 the last shown count stays.
		if (s.length() <= 300) {
			
			countText.setText("剩余" + (300 - s.length())) ;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 11111 && resultCode == RESULT_OK) {
			
			// The new strings are appended to any already chosen, with no check for duplicates.
			selectedImages.addAll(
					Arrays.asList(data.getStringArrayExtra("data"))
					) ;
			imageAdapter.notifyDataSetChanged() ;
		} else if (requestCode == 123456
				&& resultCode == RESULT_OK) {
			
			userName = data.getStringExtra("user_name") ;
			age = data.getIntExtra("user_age", 0) ;
			gender = data.getIntExtra("user_gender", 0) ;
			
			// The fields are always overwritten, but the label changes only when age ≥ 0 and
			// gender > 0; gender 2 shows female, and any other positive value shows male.
			if (age >= 0 && gender > 0) {
				
				if (TextUtils.isEmpty(userName)) {
					
					userInfoText.setText((gender == 2 ? "女、" : "男、") + age + "岁") ;
				} else {
					
					userInfoText.setText(userName + "、" + (gender == 2 ? "女、" : "男、") + age + "岁") ;
				}
				
				userInfoText.setTextColor(getResources().getColor(R.color.gray_42)) ;
			}
		}
	}

	@Override
	public void onClick() {
	
		finish() ;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(
				R.layout.consult_by_textchat_collect_user_info_activity) ;

		uploadNotify = findViewById(R.id.upload_notify) ;
		gridView = (NoScrollGridView)findViewById(R.id.gridView) ;
		gridView.setAdapter(imageAdapter) ;
		
		userInfoText = (TextView)findViewById(R.id.txt_user_info) ;
		// 病症
		diseaseEdit = (EditText) findViewById(R.id.edit_disease) ;
		
		titleBar = (TitleView)findViewById(R.id.title_bar);
		descriptionEdit = (EditText) findViewById(R.id.description);
		countText = (TextView)findViewById(R.id.txtNumSign) ;

		docName = getIntent().getStringExtra("DOC_NAME");
		account = getIntent().getStringExtra("account") ;
		docHead = getIntent().getStringExtra("DOC_HEAD");
		hospitalName = getIntent().getStringExtra("DOC_HOSPITAL");
		consultTitle = getIntent().getStringExtra("CONSULT_TITLE") ;
		hospitalId = getIntent().getLongExtra("HOSPITAL_ID", 0L);
		dmpt = getIntent().getStringExtra("DMPT") ;
		jobTitle = getIntent().getStringExtra("JOB_TITLE") ;

		descriptionEdit.addTextChangedListener(this);
		
		titleBar.showDoubleImageTitle("填写问诊信息", R.drawable.bg_btn_commit, this, this);

		userInfo = getLoginInfo().getUserInfo() ;
		
		initLocation() ;
		startLocation() ;
		
		locationHelper = new LocationHelper(this);
		locationHelper.setCallback(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// AlbumConfig.maxSelectCount is static, so it is reset to 9 when this screen goes away.
		AlbumConfig.maxSelectCount = 9 ;
		
		stopLocation() ;
		
		if (submitTask != null) submitTask.cancel(true) ;
	
	}
	
	@Override
	public void onRightClick(View v) {

		hideSoftInput() ;
		
		// Gender 0 means patient details were never confirmed; the checks stop at the first
		// failure.
		if (gender == 0) {
			
			toastShortInfo("请完善您的个人信息") ;
		} else if (descriptionEdit.getText().toString().trim().length() < 10) {
			
			descriptionEdit.setError("请至少输入10个字的问题描述") ;
			descriptionEdit.requestFocus() ;
		} else if (descriptionEdit.getText().toString().trim().length() > 300) {
			
			descriptionEdit.setError("问题描述限制在300字以内") ;
			descriptionEdit.requestFocus() ;
		} else {

			hideSoftInput() ;
			
			request = new ConsultInfo() ;
			request.setLatitude(latitude);
			request.setLongitude(longitude) ;
			request.setAddress(address);
			
			request.setDescription(descriptionEdit.getText().toString().trim()) ;
			request.setAge(age);
			request.setGender(gender);
			request.setUserName(userName) ;
			
			// This call and the account call below need a login profile to be present at submit
			// time.
			request.setUserId(getLoginInfo().getUserInfo().getUserId()) ;
			request.setDocName(docName);
			request.setAccount(account);
			
			request.setHospitalId(hospitalId);
			request.setDmpt(dmpt) ;
			request.setJobTitle(jobTitle) ;
			request.setConsultTitle(consultTitle) ;
			request.setUserAccount(getLoginInfo().getUserInfo().getAccount()) ;
			
			// An empty or null hospital name is replaced by a fixed platform name.
			request.setHospitalName(
					TextUtils.isEmpty(hospitalName) ? "贵医云平台" : hospitalName
					) ;
			
			request.setDocHead(docHead) ;
			request.setDisease(diseaseEdit.getText().toString().trim()) ;
			
			if (submitTask == null) {
				
				submitTask = startSubmit() ;
			}
		}
	}


	public void onSetUserInfoClick(View v) {
		
		Intent intent = new Intent(this, CollectUserInfoActivity.class) ;
		// Without a login profile no extras are sent. With one, the current values are sent, and
		// on first use they are still null, 0 and 0, so that screen fills them from the profile.
		if (userInfo != null) {
			
			intent.putExtra("user_name", userName) ;
			intent.putExtra("user_age", age) ;
			intent.putExtra("user_gender", gender) ;
		}
		startActivityForResult(intent, 123456) ;
	}
}
