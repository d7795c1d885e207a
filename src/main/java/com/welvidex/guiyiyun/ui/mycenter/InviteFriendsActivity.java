/*
 * Lets the user share an invitation and shows how the share ended. Tapping the share button writes
 * the launcher icon to a new temporary PNG in a cache directory. It then starts ShareActivity with
 * a ShareConfig that holds that image path, the text resources and the icon id. The share result
 * comes back as a broadcast on a fixed action. A receiver registered in onCreate turns that
 * broadcast into a toast through getStatusStr.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.common.BitmapUtil;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.share.ShareActivity;
import com.welvidex.share.ShareConfig;

import java.io.File;
import java.io.IOException;

public class InviteFriendsActivity extends BaseActivity
{
    private static final String TAG = "InviteFriendsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base class is not initialized, onCreate returns here, so no receiver is
        // registered and no layout is set.
        if (!isInitialized()) {
            return;
        }


        // Registration happens before the layout is set. It also sets receiverRegistered, which
        // onDestroy checks before unregistering.
        registerBoradcastReceiver();
        getActivityActionBar(getString(R.string.title_txt_invite_friend));
        setContentView(R.layout.invite_friends_activity);

        Button btnShareToFriend = (Button)findViewById(R.id.btnShareToFriend);
        btnShareToFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean rc = false;

        // The action bar's home (up) item closes the screen. Any other item is left to the base
        // class to handle.
        if (item.getItemId() == android.R.id.home) {
            finish();
            rc = true;
        }
        else {
            rc = super.onOptionsItemSelected(item);
        }

        return rc;

    }

    /**
     * Returns the absolute path of a new temp file that holds the logo, or null. Null comes back
     * when neither cache directory is available or when createTempFile throws. The external cache
     * is tried first and the internal cache is the fallback. Each call creates another file named
     * "screen", then a generated middle part, then ".png".
     */
    private String getLogo() {

        String rc = null;
        File dir = getExternalCacheDir();
        if (dir == null) {
            dir = getCacheDir();
        }

        if (dir == null) {
            Log.e(TAG, "获取临时目录失败");
        }
        else {

            File image = null;
            try {
                image = File.createTempFile("screen", ".png", dir);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            if (image == null) {
                Log.e(TAG, "创建截屏文件失败");
            }
            else {
                // No result from this call is checked. The path is returned as soon as the file
                // exists.
                BitmapUtil.setLogoBitmap(this, R.drawable.ic_launcher, image.getAbsolutePath());
                rc = image.getAbsolutePath();
            }
        }


        return rc;

    }

    /**
     * Does nothing when getLogo returns null. The config travels as the "shareConfig" extra, which
     * putExtra accepts only because ShareConfig is Serializable or Parcelable.
     */
    private void showShare() {
        String logo = getLogo();
        if (logo != null) {
            ShareConfig config = new ShareConfig();
            config.setContent(getString(R.string.share_content));
            config.setSummary(getString(R.string.share_summary));
            config.setTargetUrl(getString(R.string.share_targetUrl));
            config.setTitle(getString(R.string.app_name));
            config.setImgUrl(logo);
            config.setWbDefaultText(getString(R.string.share_wbDefaultText));
            config.setAppName(getString(R.string.app_name));
            config.setLogo(R.drawable.ic_launcher);

            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("shareConfig", config);
            startActivity(intent);
        }
    }

    public void registerBoradcastReceiver(){
        IntentFilter myIntentFilter = new IntentFilter();
        // Only broadcasts with exactly this action string reach the receiver. The sending side
        // must use the same string.
        myIntentFilter.addAction("com.welvidex.gophar.SHARE_ACTION");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
        receiverRegistered = true;
    }

    /**
     * Becomes true only after registerReceiver succeeds. onDestroy checks it because onCreate can
     * return before registering, and unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    private boolean receiverRegistered;

    // 定义接收分享结果的广播
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String str = intent.getAction();
            if (str.equals("com.welvidex.gophar.SHARE_ACTION"))
            {
                // When the broadcast carries no "key_status" extra, the status is 0, and
                // getStatusStr maps 0 to the generic error text.
                int status = intent.getIntExtra("key_status", 0);
                int rType = intent.getIntExtra("key_type", 0);
                Toast.makeText(InviteFriendsActivity.this, getStatusStr(status), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Maps the share status codes 1000, 1001, 999 and 998 to their own messages. Every other
     * value, including 0, falls to the default message. For example, 1001 yields "取消分享".
     */
    private String getStatusStr(int status) {
        String rc = null;
        switch (status) {
            case 1000:
                rc = "分享成功";
                break;
            case 1001:
                rc = "取消分享";
                break;
            case 999:
                rc = "分享失败";
                break;
            case 998:
                rc = "未安装该客户端应用或该客户端是非官方版本。";
                break;
            default:
                rc = "其他错误";
                break;
        }

        return rc;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            unregisterReceiver(mBroadcastReceiver);
        }
    }
}
