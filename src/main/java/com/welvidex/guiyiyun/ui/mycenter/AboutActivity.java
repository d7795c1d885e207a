/*
 * Shows the about screen: a version line ending in the channel code, and text links that open
 * other screens or start the update service. All links share one click handler that dispatches on
 * the view id. A hidden burst of quick taps on the logo, tracked through count and lastClickBack,
 * opens NetConfigActivity.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.common.CommonUtil;
import com.welvidex.guiyiyun.service.UpdateService;
import com.welvidex.guiyiyun.ui.IndexActivity;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

import java.util.Calendar;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private TextView txtVersion;
    private TextView txtUserAgreement;
    private CommonUtil commonUtil = new CommonUtil();
    /**
     * Taps counted in the current burst; set back to zero when a new burst starts or after the
     * burst fires.
     */
    private int count = 0;
    /**
     * Uptime of the tap that started the current burst. It changes only when a new burst begins,
     * so the 600 ms window is measured from that first tap, not from the previous tap.
     */
    private long lastClickBack = 0;
    /**
     * Wall-clock time when this screen last started an update check.
     */
    private long lastCheckTime = 0;
    private TextView txtAdvice;
    private TextView txtGuide;
    private TextView txtUpdate;
    private TextView txtContact;
    private TextView txtFocus;
    private TextView txtTest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When isInitialized() is false, only super.onCreate runs and setContentView does not, so
        // every view field stays null.
        super.onCreate(savedInstanceState);
        if (isInitialized()) {
            getActivityActionBar("关于贵医云");
            setContentView(R.layout.mycenter_about_activity);
            txtVersion = (TextView) findViewById(R.id.txtVersion);
            txtUserAgreement = (TextView) findViewById(R.id.txtUserAgreement);
            txtGuide = (TextView) findViewById(R.id.txt_guide);
            txtAdvice = (TextView) findViewById(R.id.txt_Advice);
            txtUpdate = (TextView) findViewById(R.id.txt_update);
            txtContact = (TextView) findViewById(R.id.txt_contact);
            txtFocus = (TextView) findViewById(R.id.txt_focus);
            txtAdvice.setOnClickListener(this);
            txtGuide.setOnClickListener(this);
            txtUserAgreement.setOnClickListener(this);
            txtUpdate.setOnClickListener(this);
            txtContact.setOnClickListener(this);
            txtFocus.setOnClickListener(this);
            txtUserAgreement.setText(Html.fromHtml("<u>用户协议</u>"));
            // The label is a fixed version string, then " -", then whatever getChannelCode()
            // returns.
            txtVersion.setText("版本:2.2.9.0603 -" +
                    getChannelCode());
        }
    }

    /**
     * Example: a tap at t=0 that starts a burst resets count to 0. Taps at 200, 300 and 400 ms
     * raise count to 1, 2 and 3, so the fourth tap within 600 ms of the first opens
     * NetConfigActivity. Any tap more than 600 ms after the burst start begins a new burst
     * instead.
     */
    public void logoClick(View v) {
        count++;
        // uptimeMillis only moves forward, so changing the wall clock cannot shorten or stretch
        // the tap window.
        long curTime = SystemClock.uptimeMillis();
        if (curTime - lastClickBack > 600) {
            count = 0;
            lastClickBack = curTime;
        } else {
            if (count == 3) {
                Intent intent = new Intent();
                intent.setClass(this, NetConfigActivity.class);
                startActivity(intent);
                // Clearing count means a further run of quick taps is needed before the screen
                // opens again.
                count = 0;
            }
        }
    }

    /**
     * Passes isShow to UpdateService as an extra; the manual update link passes true.
     */
    private void startUpdateService(boolean isShow) {
        Intent intent = new Intent(this, UpdateService.class);
        intent.putExtra("isShow", isShow);
        startService(intent);
        lastCheckTime = Calendar.getInstance().getTimeInMillis();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // 关于点击用户协议
            case R.id.txtUserAgreement:
                intent = new Intent(this, UserAgreementActivity.class);
                startActivity(intent);
                break;
            // 意见反馈
            case R.id.txt_Advice:
                intent = new Intent(this, FeedbackActivity.class);
                startActivity(intent);
                break;
            // 关于跳转到首页的引导页
            case R.id.txt_guide:
                intent = new Intent(this, IndexActivity.class);
                // Only the about_guide extra set to true sets this launch apart from a plain start
                // of IndexActivity.
                intent.putExtra("about_guide", true);
                startActivity(intent);
                break;
            case R.id.txt_update:
                startUpdateService(true);
                break;
            case R.id.txt_contact:
                startActivity(new Intent(this,ContactInfoActivity.class));
                break;
            case R.id.txt_focus:
                startActivity(new Intent(this, FocusOnUsActivtity.class));
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home/up button simply finishes this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
