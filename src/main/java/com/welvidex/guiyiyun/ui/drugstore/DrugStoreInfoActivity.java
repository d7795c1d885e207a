/*
 * Shows one store's details, received as a serializable StoreInfo extra, and lets the user confirm
 * that store or dial its numbers. onCreate builds the screen only when isInitialized() is true: it
 * reads the extras, binds the views, fills them through readStoreInfo and routes all clicks to
 * onClick. The confirm button returns RESULT_OK to the caller and closes the screen.
 */
package com.welvidex.guiyiyun.ui.drugstore;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvidex.appclient.store.StoreInfo;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

public class DrugStoreInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The StoreInfo under this key must be present, because readStoreInfo dereferences it without
	 * a null check.
	 */
	public static final String ARG_DEST_STORE_INFO = "destStoreInfo";
	/**
	 * Defaults to 0 when absent, which as an ARGB text color is fully transparent.
	 */
	public static final String ARG_STORE_NAME_COLOR = "storeNameColor";
	private Button btnWantTo;
	private TextView txtStoreName;
	private TextView txtStoreTel;
	private TextView txtStoreCellPhone;
	private TextView txtStoreAddr;
	private ImageButton imgCall,imgCall2;
	private StoreInfo destStoreInfo;
	private int storeNameColor;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When this is false, no layout is set and every view field stays null.
		if (isInitialized()) {
			getActivityActionBar("详 情");
			setContentView(R.layout.drugstore_info_activity);

			destStoreInfo = (StoreInfo) getIntent().getSerializableExtra(ARG_DEST_STORE_INFO);
			storeNameColor = getIntent().getIntExtra(ARG_STORE_NAME_COLOR, 0);

			btnWantTo = (Button) findViewById(R.id.btnWantTo);
			txtStoreName = (TextView) findViewById(R.id.txtStoreName);
			txtStoreTel = (TextView) findViewById(R.id.txtStoreTel);
			txtStoreCellPhone = (TextView) findViewById(R.id.txtStoreCellPhone);
			txtStoreAddr = (TextView) findViewById(R.id.txtStoreAddr);
			imgCall = (ImageButton) findViewById(R.id.imgCall1);
			imgCall2 = (ImageButton) findViewById(R.id.imgCall2);

			readStoreInfo();

			btnWantTo.setOnClickListener(this);
			imgCall.setOnClickListener(this);
			imgCall2.setOnClickListener(this);
			
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		if (item.getItemId() == android.R.id.home) {
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	public void readStoreInfo() {
		String sStoreName;
        // Every displayed field falls back to "(暂无)" when the value is null or empty.
        if( destStoreInfo.getStoreName()!=null && destStoreInfo.getStoreName().length()!=0){
        	sStoreName=destStoreInfo.getStoreName();
        }else{
        	sStoreName="(暂无)";
        }
        String orgName;
        if(destStoreInfo.getOrgName()!=null && destStoreInfo.getOrgName().length()!=0){
        	orgName=destStoreInfo.getOrgName();
        }else{
        	orgName="(暂无)";
        }
        String sStoreTelPhone;
        if (destStoreInfo.getTelPhone()!=null && destStoreInfo.getTelPhone().length()!=0) {
        	sStoreTelPhone=destStoreInfo.getTelPhone();
		}else {
			sStoreTelPhone = "(暂无)";
		}
        String sStoreCellPhone;
		if (destStoreInfo.getCellPhone()!=null && destStoreInfo.getCellPhone().length()!=0) {
			sStoreCellPhone=destStoreInfo.getCellPhone();
		}else {
			sStoreCellPhone = "(暂无)";
		}
        String sStoreAddr;
		if (destStoreInfo.getStoreAddr()!=null && destStoreInfo.getStoreAddr().length()!=0) {
			sStoreAddr=destStoreInfo.getStoreAddr();
		}else {
			sStoreAddr = "(暂无)";
		}
		// The branch is appended only when present: store "A" with org "B" shows "A-B", while an
		// empty org shows just "A". The orgName placeholder therefore never reaches the screen.
		if(destStoreInfo.getOrgName()!=null && !destStoreInfo.getOrgName().equals("")){
			txtStoreName.setText(sStoreName+"-"+orgName);// 店名-分店名
		}else{
			txtStoreName.setText(sStoreName);
		}
		// A call button is hidden when its number is missing, so neither button can dial a bare
		// "tel:" URI.
		if(destStoreInfo.getTelPhone()==null|| destStoreInfo.getTelPhone().length()==0){
			imgCall.setVisibility(View.GONE);
		}
		if(destStoreInfo.getCellPhone()==null|| destStoreInfo.getCellPhone().length()==0){
			imgCall2.setVisibility(View.GONE);
		}
		txtStoreName.setTextColor(storeNameColor);
		// The tel phone is labelled 电话 and the cell phone 手机, matching the imgCall1 and imgCall2
		// pairing in onClick.
		txtStoreTel.setText("电话："+sStoreTelPhone);
		txtStoreCellPhone.setText("手机："+sStoreCellPhone);
		txtStoreAddr.setText("地址："+sStoreAddr);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnWantTo) {
			// The intent carries no data; the caller learns only the result code.
			setResult(RESULT_OK, new Intent()); // 确定
			finish();
		}
		// The view ids are distinct, so at most one of these independent ifs runs per click.
		if (v.getId() == R.id.imgCall1) {
			// ACTION_CALL places the call directly rather than opening the dialer, which Android
			// allows only with the CALL_PHONE permission.
			Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + destStoreInfo.getTelPhone()));
			startActivity(phoneIntent);
			
		}
		if (v.getId() == R.id.imgCall2) {
			Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + destStoreInfo.getCellPhone()));
			startActivity(phoneIntent);
		}
		
	}

}
