/*
 * Shows the same share-target picker as ShareActivity but returns only the chosen target as the
 * int extra "type" (a BaseShare.TYPE_* value) with RESULT_OK. The caller builds and sends the
 * content itself.
 */
package com.welvidex.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * 网页容器的分享方式选择：与ShareActivity同一界面，只返回选中的方式（extra "type"，BaseShare.TYPE_*），
 * 由容器自己组织分享内容。
 */
public class ShareActivityForCordova extends Activity implements OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);
        findViewById(R.id.shareToWeixinFriends).setOnClickListener(this);
        findViewById(R.id.shareToWeixinMoments).setOnClickListener(this);
        findViewById(R.id.shareToQQFriends).setOnClickListener(this);
        findViewById(R.id.shareToQQZone).setOnClickListener(this);
        findViewById(R.id.shareToSina).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int type;
        // Maps the clicked view to a share type. Any id not matched earlier, including the Sina
        // button, falls to TYPE_SINA_WEIBO.
        if (v.getId() == R.id.shareToWeixinFriends) {
            type = BaseShare.TYPE_WEIXIN_FRIENDS;
        } else if (v.getId() == R.id.shareToWeixinMoments) {
            type = BaseShare.TYPE_WEIXIN_MOMENTS;
        } else if (v.getId() == R.id.shareToQQFriends) {
            type = BaseShare.TYPE_QQ_FRIENDS;
        } else if (v.getId() == R.id.shareToQQZone) {
            type = BaseShare.TYPE_QQ_ZONE;
        } else {
            type = BaseShare.TYPE_SINA_WEIBO;
        }
        // The activity finishes right after its first choice, so only one type is ever returned
        // per launch.
        setResult(RESULT_OK, new Intent().putExtra("type", type));
        finish();
    }
}
