/*
 * Edits the name, gender and age of the person the consultation is for. onCreate takes these from
 * intent extras; when all three are at their defaults and a login profile exists, it fills them
 * from that profile instead. Age is picked in AgeSelectActivity under request 11111, and gender
 * comes from the radio group. The right title button validates the values and returns them under
 * the same extra keys with RESULT_OK; the left button closes the screen without a result.
 */
package com.welvidex.guiyiyun.ui.textchat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.welvidex.appclient.app.UserInfo;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.ClickListener;
import com.welvidex.guiyiyun.ui.common.OnRightClickListener;
import com.welvidex.guiyiyun.ui.common.TitleView;

public class CollectUserInfoActivity extends BaseActivity implements OnCheckedChangeListener,
	ClickListener, OnRightClickListener {
	
	private TitleView titleBar ;
	private RadioGroup genderGroup ;
	private EditText nameEdit ;
	private TextView ageText ;
	private String userName ;
	private int userGender ; // 0 = unknown, 1 = male, 2 = female
	private int userAge ; // -1 은 값이 없는 경우를 의미한다.
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 11111
				&& RESULT_OK == resultCode) {
			
			// Only a RESULT_OK reply updates the age; a cancelled picker leaves the previous
			// value.
			userAge = data.getIntExtra("number_picker_value", 0) ;
			ageText.setText(userAge + "岁");
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
		
		// Only these two ids change userGender; any other id leaves it as it was.
		if (checkId == R.id.radio_1) userGender = 1 ;
		else if (checkId == R.id.radio_2) userGender = 2 ;
	}

	@Override
	public void onClick() {
		
		finish() ;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState) ;
		
		setContentView(R.layout.consult_by_text_collect_userinfo_activity) ;
		nameEdit = (EditText)findViewById(R.id.edit_name) ;
		ageText = (TextView)findViewById(R.id.txt_age) ;
		genderGroup = (RadioGroup)findViewById(R.id.radio_group) ;
		titleBar = (TitleView)findViewById(R.id.title_bar) ;
		
		userName = getIntent().getStringExtra("user_name") ;
		userAge = getIntent().getIntExtra("user_age", 0) ;
		userGender = getIntent().getIntExtra("user_gender", 0) ;
		
		titleBar.showDoubleImageTitle("问诊人", R.drawable.bg_btn_comfirm, this, this) ;
		genderGroup.setOnCheckedChangeListener(this) ;
		
		// The profile fills in values only when every incoming value is at its default, so a
		// caller that passes any name, age or gender keeps its own values.
		if (TextUtils.isEmpty(userName) 
				&& userAge == 0
				&& userGender == 0
				&& getLoginInfo().getUserInfo() != null) {
			
			UserInfo userInfo = getLoginInfo().getUserInfo() ;
			
			userName = userInfo.getName() ;
			userAge = userInfo.getAge() ;
			
			String gender = userInfo.getGender() ;
			
			// "M" maps to 1 and "W" to 2; any other string maps to 0, which leaves no radio button
			// checked.
			if (gender.equals("M")) userGender = 1 ;
			else if (gender.equals("W")) userGender = 2 ;
			else userGender = 0 ;
		}
		
		nameEdit.setText(userName == null ? "" : userName) ;
		// A negative age shows the not-set label, while 0 displays as an age of 0.
		ageText.setText(userAge < 0 ? "未设置" : userAge + "岁");
		
		// Gender 1 checks child 0 and gender 2 checks child 1; gender 0 checks neither.
		if (userGender == 2) {
			
			((RadioButton)genderGroup.getChildAt(1)).setChecked(true) ;
		} else if (userGender == 1) {
			
			((RadioButton)genderGroup.getChildAt(0)).setChecked(true) ;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		hideSoftInput() ;
	}

	public void onSelAgeClick(View v) {
		
		Intent intent = new Intent(CollectUserInfoActivity.this, 
				AgeSelectActivity.class) ;
		
		// -1 is mapped to 0 so the picker starts inside its 0–100 range.
		int tempAge = userAge == -1 ? 0 : userAge  ;
		intent.putExtra("number_picker_value", tempAge) ;
		startActivityForResult(intent, 11111) ;
	}

	@Override
	public void onRightClick(View v) {
		
		// Checks run in order and stop at the first failure: a trimmed name longer than 20, then
		// gender 0, then a negative age.
		if (nameEdit.getText().toString().trim().length() > 20) {
			
			nameEdit.setError("称呼的长度为2~20个字符") ;
		} else if (userGender == 0) {
			
			toastShortInfo("请设置性别") ;
		} else if (userAge < 0) {
			
			toastShortInfo("请设置年龄") ;
		} else {
			
			// The returned name is trimmed, while age and gender are passed through unchanged.
			setResult(RESULT_OK, new Intent()
					.putExtra("user_name", nameEdit.getText().toString().trim())
					.putExtra("user_age", userAge)
					.putExtra("user_gender", userGender)) ;
			finish() ;
		}
	}

}
