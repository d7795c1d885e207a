/*
 * Shuts the app down when opened: it sets its layout, uninitializes the application, then finishes
 * and kills its own process.
 */
package com.welvidex.guiyiyun.ui.common;

import android.app.Activity;
import android.os.Bundle;

import com.welvidex.guiyiyun.GopharApplication;
import com.welvidex.guiyiyun.R;

public class PushActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.push_activity);

        getGopharApplication().uninitialize();

        //结束页面并退出进程
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());

    }

    public GopharApplication getGopharApplication() {
        return (GopharApplication) getApplication();
    }

}
