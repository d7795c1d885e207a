/*
 * Shows the logged-in user's nickname, account and a QR code image. The image is decoded from a
 * cached PNG when that file exists. Otherwise it is generated from a URL whose query parameter
 * carries the account in URL-safe Base64. The bitmap is kept in a field so onDestroy can recycle
 * it.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.common.DimensionCodeCreator;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

import java.io.File;

public class QrCodeActivity extends BaseActivity {
	private final String URL = "http://www.appserver.example/";
	private final String SEPRATOR = "?";
	private final String PARAM = "guiyicloud";
	private ImageView imageView;
	private TextView txtNickName;
	private TextView txtAccount;
	private Bitmap bitmap = null;
	private DimensionCodeCreator dimensionCodeCreator;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycenter_qr_activity);
		imageView = (ImageView) this.findViewById(R.id.img_qr);
		txtNickName = (TextView) this.findViewById(R.id.txt_nick_name);
		txtAccount = (TextView) this.findViewById(R.id.txt_account);
		dimensionCodeCreator = new DimensionCodeCreator(this,R.drawable.ic_launcher);
		init();
	}
	
	private void init() {
		String path = getCacheDir()+"userInfo.png";
		File file = new File(path);
		if(file.exists()){
			bitmap = BitmapFactory.decodeFile(path);
		}else{
			String account = this.getGopharApplication().getLoginInfo().getAccount();
			// The account is encoded with the URL-safe alphabet, no line breaks and no trailing
			// padding, so it fits in a query string unescaped; its bytes use the platform default
			// charset.
			String url = URL+SEPRATOR+PARAM+"="+ new String(Base64.encode(account.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
			bitmap = dimensionCodeCreator.craeteQRCODE(url);
		}
		txtNickName.setText(this.getLoginInfo().getUserInfo().getNickname());
		txtAccount.setText(this.getLoginInfo().getAccount());
		imageView.setImageBitmap(bitmap);
	}
	@Override
	protected void onDestroy() {
		// Recycling frees the bitmap's pixel memory; the null check covers a decode or generation
		// that returned nothing, and nulling the field prevents a second recycle.
		if(bitmap!=null){
			bitmap.recycle();
			bitmap=null;
		}
		super.onDestroy();
	}
}
