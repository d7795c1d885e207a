package com.welvidex.guiyiyun.ui.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.welvidex.guiyiyun.R;

/**
 * Builds a CommonDialog: a message without title, its alignment, and the two buttons of
 * CustomDialog.Builder (a button's listener gets the dialog and dismisses it itself).
 */
public class CommonDialogBuilder extends CustomDialog.Builder {
    private final Context context;
    private int messageGravity = Gravity.CENTER;

    public CommonDialogBuilder(Context context) {
        super(context);
        this.context = context;
    }

    /** Alignment of the message text, e.g. Gravity.LEFT | Gravity.CENTER_VERTICAL for long text. */
    public CommonDialogBuilder setMessageGravity(int gravity) {
        this.messageGravity = gravity;
        return this;
    }

    @Override
    public CommonDialog create() {
        CommonDialog dialog = build(new CommonDialog(context));
        ((TextView) dialog.findViewById(R.id.message)).setGravity(messageGravity);
        return dialog;
    }
}
