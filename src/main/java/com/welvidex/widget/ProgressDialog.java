package com.welvidex.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 加载进度框：转圈动画加一行提示文字，样式同 CustomLoadDialog。
 */
public class ProgressDialog {

    private ProgressDialog() {
    }

    /**
     * A loading dialog that the screens keep and show again with a new message. Backing out of it
     * cancels it, which calls the listener given at construction (unless setCancelable(false)).
     */
    public static class MyProgress extends Dialog {
        private TextView messageView;
        private ImageView loadingView;

        public MyProgress(Context context, DialogInterface.OnCancelListener cancelListener) {
            super(context, R.style.CustomProgressDialog);
            setContentView(R.layout.customdialog);
            getWindow().getAttributes().gravity = Gravity.CENTER;
            messageView = (TextView) findViewById(R.id.loadingTextView);
            loadingView = (ImageView) findViewById(R.id.loadingImageView);
            setCanceledOnTouchOutside(false);
            setOnCancelListener(cancelListener);
        }

        /**
         * Shows the dialog with the message; an open one only changes its message.
         */
        public void showDialog(String message) {
            messageView.setText(message);
            if (!isShowing()) {
                show();
            }
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getBackground();
            if (hasFocus) {
                animationDrawable.start();
            } else {
                animationDrawable.stop();
            }
        }
    }
}
