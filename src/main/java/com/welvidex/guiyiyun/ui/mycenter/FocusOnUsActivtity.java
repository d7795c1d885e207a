/*
 * Shows a screen with its action bar hidden. On it the wxFocus row copies a fixed account name to
 * the clipboard and toasts a confirmation. The wbFocus row is hidden at once, so its handler,
 * which opens a web page with ACTION_VIEW, runs only if the row is made visible.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.app.ActionBar;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

//关注我们
public class FocusOnUsActivtity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar ab = getActionBar();
        if(ab!=null){
            ab.hide();
        }
        setContentView(R.layout.mycenter_focus_us_activity);
        LinearLayout wxFocus=(LinearLayout) findViewById(R.id.wxFocus);
        final LinearLayout wbFocus=(LinearLayout)findViewById(R.id.wbFocus);
        wbFocus.setVisibility(View.GONE);
        // This is the android.content ClipboardManager, whose setText places plain text on the
        // clipboard.
        final ClipboardManager cmb = (ClipboardManager) getSystemService(this.CLIPBOARD_SERVICE);
        wxFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast is shown before the copy, and both happen on every click.
                toastShortInfo("复制微信公众号成功");
                cmb.setText("sample_official_account");
            }
        });
        wbFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("http://weibo.com/sample_account"));
                startActivity(in);
            }
        });

    }

}
