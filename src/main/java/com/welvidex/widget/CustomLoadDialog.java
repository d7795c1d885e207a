package com.welvidex.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;

public class CustomLoadDialog extends Dialog {
	/**
	 * Holds only the most recent dialog from createDialog; each call replaces it.
	 */
	private static CustomLoadDialog customLoadDialog = null;
	private Context context = null;

	public CustomLoadDialog(Context context) {
		super(context);
		this.context = context;
	}

	public CustomLoadDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Each call builds a new dialog with the progress theme and centres its window.
	 */
	public static CustomLoadDialog createDialog(Context context) {
		customLoadDialog = new CustomLoadDialog(context,
				R.style.CustomProgressDialog);
		customLoadDialog.setContentView(R.layout.customdialog);
		customLoadDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return customLoadDialog;
	}

	/**
	 * The frame animation starts on focus, since the window must be attached first.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Dialogs not built through createDialog leave this null and skip the animation.
		if (customLoadDialog == null) {
			return;
		}
		ImageView imageView = (ImageView) customLoadDialog
				.findViewById(R.id.loadingImageView);
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView
				.getBackground();
		animationDrawable.start();
	}
}
