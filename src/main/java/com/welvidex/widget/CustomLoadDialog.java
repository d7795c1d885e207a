/*
 * Builds a centered loading dialog from the customdialog layout and the CustomProgressDialog
 * style, then starts the frame animation of its loading image whenever the window's focus changes.
 */
package com.welvidex.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;

public class CustomLoadDialog extends Dialog {
	/**
	 * Not assigned; createDialog keeps no static reference to the dialogs it builds.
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

	public static CustomLoadDialog createDialog(Context context) {
		CustomLoadDialog dialog = new CustomLoadDialog(context,
				R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customdialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Dialogs without the loading view skip the animation.
		ImageView imageView = (ImageView) this
				.findViewById(R.id.loadingImageView);
		if (imageView == null) {
			return;
		}
		// The cast requires the image background to be an AnimationDrawable; start runs on every
		// focus change, whether focus was gained or lost.
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView
				.getBackground();
		animationDrawable.start();
	}
}
