/*
 * CustomDialog fixed to the R.style.CustomDialog theme, so that callers need only pass a context.
 */
package com.welvidex.guiyiyun.ui.common;

import android.content.Context;

import com.welvidex.guiyiyun.R;

/**
 * 通用提示对话框（内容和确定、取消按钮），由 CommonDialogBuilder 创建。
 */
public class CommonDialog extends CustomDialog {

    public CommonDialog(Context context) {
        super(context, R.style.CustomDialog);
    }
}
