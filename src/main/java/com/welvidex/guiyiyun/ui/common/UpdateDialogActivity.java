/*
 * Update prompt shown as a dialog-style activity. The version and change log come from intent
 * extras. Each choice is reported to UpdateService by starting it with a BUTTON extra, 11 for
 * left, 22 for right and -1 for Back, before finishing. The ret extra sets the left button's text
 * and, when it is 1, makes Back do nothing. As a BaseActivity subclass, it also runs the base
 * startup checks in onCreate.
 */
package com.welvidex.guiyiyun.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.service.UpdateService;

/*
 * 版本更新提示框
 * */
public class UpdateDialogActivity extends BaseActivity implements
        View.OnClickListener {

    public static final String KEY_LOG = "log";
    public static final String KEY_RET = "ret";
    public static final String KEY_VERSION_CODE = "version";

    private static final int NOTIFICATION_REF = 1001;
    private TextView txtLog, txtVersion;
    private String log, versionCode;
    private Button btnLeft, btnRight;
    private int ret;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.update_dialog_layout);

        log = getIntent().getStringExtra(KEY_LOG);
        ret = getIntent().getIntExtra(KEY_RET, 0);
        versionCode = getIntent().getStringExtra(KEY_VERSION_CODE);

        txtLog = (TextView) findViewById(R.id.txt_log);
        btnLeft = (Button) findViewById(R.id.btn_left);
        btnRight = (Button) findViewById(R.id.btn_right);
        txtVersion = (TextView) findViewById(R.id.txt_version);

        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);

        if (versionCode != null)
            txtVersion.setText("最新版本:" + "v" + versionCode);

        if (log != null)
            txtLog.setText("版本特性:" + "\n" + log);

        setBtnStr();
        setFinishOnTouchOutside(false); //点击区域外不会消失

    }

    /**
     * ret 1 labels the left button exit and ret 2 cancel; any other value keeps the layout's text.
     */
    private void setBtnStr() {
        if (ret == 1) {
            btnLeft.setText("退  出");
        } else if (ret == 2) {
            btnLeft.setText("取  消");
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) { //更新 或 退出 => 左边的
            setBackValue(11);
            finish();

        } else if (v.getId() == R.id.btn_right) {
            setBackValue(22);
            finish();

        }
    }

    private void setBackValue(int btnId) {
        // The choice travels as a service start command, so UpdateService gets it as a start
        // intent, not through onActivityResult.
        Intent service = new Intent(this, UpdateService.class);
        service.putExtra("BUTTON", btnId);
        startService(service);

    }

    /**
     * 回调 -1: user cancel
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back is handled here; other keys go to the default handling. Back cancels with -1
        // unless the update is forced.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // With ret 1, Back is consumed and the dialog stays open, so the user must pick a button.
        if (keyCode == KeyEvent.KEYCODE_BACK && ret == 1) {
            //强制更新，此处禁止按返回键
        } else {
            setBackValue(-1);

            finish();

        }
        return true;

    }
}
