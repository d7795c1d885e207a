/*
 * Fragment counterpart of BaseActivity's helpers: toasts, login checks and accessors that reach
 * the shared GopharApplication objects through the host activity.
 */
package com.welvidex.guiyiyun.ui.common;

import android.app.Activity;
import android.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.welvidex.appclient.AppClient;
import com.welvidex.appclient.message.ClientMessageClient;
import com.welvidex.guiyiyun.GopharApplication;
import com.welvidex.guiyiyun.common.LoginInfo;
import com.welvidex.guiyiyun.common.NetConfig;
import com.welvidex.guiyiyun.common.NetStatus;

public class BaseFragment extends Fragment {
    private BaseActivity baseActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires a BaseActivity host; any other host throws ClassCastException on
        // attach. The helpers below use getActivity() rather than this field.
        this.baseActivity = (BaseActivity) activity;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void toastShortInfo(String value) {
        Toast.makeText(getActivity(), value, Toast.LENGTH_SHORT).show();
    }

    public void toastLongInfo(String value) {
        Toast.makeText(getActivity(), value, Toast.LENGTH_LONG).show();
    }

    /**
     * 用户已调用登录接口并持有token时，才算真正登录
     */
    public boolean isUserLogin() {
        // Same rule as in BaseActivity: isUserLogin needs both the LoginInfo flag and a token,
        // isLogin only a token.
        return getLoginInfo().isUserLogin() && !TextUtils.isEmpty(getLoginInfo().getToken());
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(getLoginInfo().getToken());
    }

    public GopharApplication getGopharApplication() {
        // getActivity() is null before attach and after detach, so these helpers work only while
        // the fragment is attached.
        return (GopharApplication) getActivity().getApplication();
    }

    public AppClient getAppClient() {
        return getGopharApplication().getAppClient();
    }


    public LoginInfo getLoginInfo() {
        return getGopharApplication().getLoginInfo();
    }

    public NetConfig getNetConfig() {
        return getGopharApplication().getNetConfig();
    }

    public boolean isInitialized() {
        return getGopharApplication().isInitialized();
    }

    public NetStatus getNetStatus() {
        return getGopharApplication().getNetStatus();
    }

    public ClientMessageClient getMessageClient() {
        return getGopharApplication().getMessageClient();
    }

}
