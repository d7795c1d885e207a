/*
 * Dialog that reports whether promoting a phone number succeeded, according to the isSuccess flag
 * given at construction. onCreate inflates the layout, then picks the success or failure icon and
 * message, with the phone number placed before the message text.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidex.guiyiyun.R;

public class PromotionDialog extends AlertDialog {
	private ImageView imgView;
	private TextView text;
	private boolean isSuccess;
	private Context context;
	private String phone = "";
	public PromotionDialog(Context context,boolean isSuccess,String phone) {
		super(context,R.style.UpdateDialog);
		this.context = context;
		this.isSuccess = isSuccess;
		this.phone=phone;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycenter_promotion_dialog);
		imgView = (ImageView) findViewById(R.id.img);
		text = (TextView) findViewById(R.id.text);
		// Both branches set the same two views, so only the icon and message differ between the
		// outcomes.
		if (isSuccess) {
			imgView.setImageDrawable(context.getResources().getDrawable(
					R.drawable.icon_promotion_success));
			text.setText(phone+"推广成功\n感谢您对微问诊的支持");
		} else {
			imgView.setImageDrawable(context.getResources().getDrawable(
					R.drawable.icon_promotion_failed));
			text.setText(phone+"推广失败\n该用户已被推广");
		}
	}
}
