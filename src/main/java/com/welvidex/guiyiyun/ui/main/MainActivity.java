package com.welvidex.guiyiyun.ui.main;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidex.appclient.app.ServerAddress;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.service.UpdateService;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

import java.util.List;

/**
 * 主界面：首页、订单、个人中心三个标签页，用show/hide切换
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MainActivity";
    /** 消息服务在服务器地址列表中的类型 */
    private static final int SERVER_TYPE_MSG_PUSH = 3;

    private HomeFragment homeFragment;
    private OrderFragment orderFragment;
    private MyCenterFragment myCenterFragment;
    private Button[] tabButtons;
    private int[] tabIconsOn = new int[]{R.drawable.main_1a, R.drawable.main_2a, R.drawable.main_3a};
    private int[] tabIconsOff = new int[]{R.drawable.main_1b, R.drawable.main_2b, R.drawable.main_3b};
    private ImageView imgMsg;
    private TextView txtMsgCount;
    private int currentTab = -1;
    private AsyncTask msgTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity finishes this screen when the app must restart or can't initialize.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.main_activity);

        tabButtons = new Button[]{(Button) findViewById(R.id.btn_main_1),
                (Button) findViewById(R.id.btn_main_2), (Button) findViewById(R.id.btn_main_3)};
        for (Button button : tabButtons) {
            button.setOnClickListener(this);
        }
        imgMsg = (ImageView) findViewById(R.id.img_main_1);
        txtMsgCount = (TextView) findViewById(R.id.txt_msgCount);

        homeFragment = new HomeFragment();
        orderFragment = new OrderFragment();
        myCenterFragment = new MyCenterFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.container, homeFragment);
        transaction.add(R.id.container, orderFragment);
        transaction.add(R.id.container, myCenterFragment);
        transaction.hide(orderFragment);
        transaction.hide(myCenterFragment);
        transaction.commit();
        selectTab(0);

        // 消息服务地址从服务器地址列表获取（需登录），之后才能调用消息接口
        if (isLogin()) {
            msgTask = getMessageServiceAsyncTask();
        }
        // 后台检查新版本，不提示“已是最新版本”
        startService(new Intent(this, UpdateService.class).putExtra(UpdateService.KEY_IS_SHOW, false));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_main_1) {
            selectTab(0);
        } else if (v.getId() == R.id.btn_main_2) {
            selectTab(1);
        } else if (v.getId() == R.id.btn_main_3) {
            selectTab(2);
        }
    }

    private void selectTab(int index) {
        if (index == currentTab) {
            return;
        }
        Fragment[] fragments = new Fragment[]{homeFragment, orderFragment, myCenterFragment};
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
            tabButtons[i].setSelected(i == index);
            tabButtons[i].setCompoundDrawablesWithIntrinsicBounds(0, i == index ? tabIconsOn[i] : tabIconsOff[i], 0, 0);
        }
        transaction.commitAllowingStateLoss();
        currentTab = index;
    }

    /**
     * 登录成功后重新加载各标签页的数据
     */
    @Override
    public void onUserLogin() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.detach(orderFragment).attach(orderFragment);
        transaction.detach(myCenterFragment).attach(myCenterFragment);
        transaction.commitAllowingStateLoss();
        if (msgTask == null && isLogin()) {
            msgTask = getMessageServiceAsyncTask();
        }
    }

    @Override
    public void onBackPressed() {
        getGopharApplication().shutdown();
    }

    private AsyncTask getMessageServiceAsyncTask() {
        return new AsyncTask<Void, Void, Integer>() {
            Exception e;

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    List<ServerAddress> list = getAppClient().getServerAddress();
                    for (ServerAddress serverAddress : list) {
                        if (serverAddress.getType() == SERVER_TYPE_MSG_PUSH) {
                            getMessageClient().setServiceInfo(serverAddress);
                        }
                    }
                    return getMessageClient().getUnreadMessagesCount();
                } catch (Exception e) {
                    this.e = e;
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer count) {
                msgTask = null;
                if (e != null) {
                    Log.e(TAG, "message service: " + e.getMessage());
                }
                showMsgCount(count);
            }
        }.execute();
    }

    private void showMsgCount(int count) {
        if (count > 0) {
            imgMsg.setImageResource(R.drawable.main_msga);
            txtMsgCount.setText(String.valueOf(count));
            txtMsgCount.setVisibility(View.VISIBLE);
        } else {
            imgMsg.setImageResource(R.drawable.main_msgb);
            txtMsgCount.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        if (msgTask != null) {
            msgTask.cancel(true);
            msgTask = null;
        }
        super.onDestroy();
    }
}
