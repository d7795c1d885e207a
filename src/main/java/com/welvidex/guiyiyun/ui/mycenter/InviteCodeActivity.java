/*
 * A form for entering an invite code. The title bar's back action and the OK button each get a
 * listener object built with this activity. submitInviteCode starts an InviteCodeSubmitTask for a
 * given code and returns it. onDestroy cancels submitTask, if it is set, before the activity is
 * torn down.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.TitleView;

public class InviteCodeActivity extends BaseActivity {

    private TitleView titleView;
    EditText codeInput;
    AsyncTask submitTask;

    /**
     * The task is returned while it is running, so the caller can store it in submitTask and
     * onDestroy can cancel it.
     */
    final AsyncTask submitInviteCode(String code) {
        return new InviteCodeSubmitTask(this, code).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycenter_invite_code_activity);

        titleView = (TitleView) findViewById(R.id.title_bar);
        codeInput = (EditText) findViewById(R.id.editCode);

        titleView.showLeftImageTitle("填写邀请码", new InviteCodeTitleClickListener(this));
        Button btnOK = (Button) findViewById(R.id.btnOk);
        btnOK.setOnClickListener(new InviteCodeSubmitClickListener(this));

    }

    @Override
    protected void onDestroy() {
        if (submitTask != null) {
            submitTask.cancel(true);
            submitTask = null;
        }
        super.onDestroy();
    }
}
