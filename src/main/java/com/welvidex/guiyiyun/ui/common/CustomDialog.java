/*
 * Dialog with title, message and two buttons, filled in by Builder. build inflates the shared
 * layout into whichever CustomDialog it is given and binds the stored texts and listeners.
 * Subclasses such as CommonDialogBuilder can therefore pass their own dialog type and get it back
 * typed. create uses this class with the CustomDialog theme.
 */
package com.welvidex.guiyiyun.ui.common;

import android.content.Context;
import android.content.DialogInterface;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvidex.guiyiyun.R;

/**
 * 自定义对话框：标题、内容和两个按钮，由 Builder 创建。
 * A button's listener gets the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE; the dialog stays open
 * until the listener dismisses it. Title and buttons not set are hidden.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The builder only stores values. Each create builds a fresh dialog from them, so one builder
     * can produce several dialogs.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public CustomDialog create() {
            return build(new CustomDialog(context, R.style.CustomDialog));
        }

        /** Fills the given dialog with the title, message and buttons set on this builder. */
        protected <D extends CustomDialog> D build(final D dialog) {
            dialog.setContentView(R.layout.common_custom_dialog);

            TextView titleView = (TextView) dialog.findViewById(R.id.title);
            if (title != null) {
                titleView.setText(title);
            } else {
                titleView.setVisibility(View.GONE);
            }
            ((TextView) dialog.findViewById(R.id.message)).setText(message);
            bindButton(dialog, (Button) dialog.findViewById(R.id.positiveButton), positiveButtonText,
                    positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (Button) dialog.findViewById(R.id.negativeButton), negativeButtonText,
                    negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void bindButton(final CustomDialog dialog, Button button, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            // A null text hides the button. A text with a null listener shows a button that does
            // nothing when clicked, not even close the dialog.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passing `which` lets one listener shared by both buttons tell them
                        // apart.
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
