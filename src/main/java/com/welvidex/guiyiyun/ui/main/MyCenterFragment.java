/*
 * Builds the personal-center screen: a ListView with two header views (a spacer and a profile
 * header with nickname, avatar and QR icon) above a fixed menu of rows built from parallel title
 * and icon arrays. Most menu entries and the QR icon require login. When the user is logged out,
 * they open LoginActivity with a request code for each destination, and onActivityResult turns a
 * successful login into the screen that was first asked for. The profile header shows the stored
 * user info on each resume. It refetches that info from the server in the background at most about
 * once an hour, and the task field keeps fetches to one at a time.
 */
package com.welvidex.guiyiyun.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidex.appclient.app.UserInfo;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.address.AddressManageActivity;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.BaseFragment;
import com.welvidex.guiyiyun.ui.mycenter.AboutActivity;
import com.welvidex.guiyiyun.ui.mycenter.ConsultHistoryActivity;
import com.welvidex.guiyiyun.ui.mycenter.InformationActivity;
import com.welvidex.guiyiyun.ui.mycenter.InviteFriendsActivity;
import com.welvidex.guiyiyun.ui.mycenter.LoginActivity;
import com.welvidex.guiyiyun.ui.mycenter.OrderActivity;
import com.welvidex.guiyiyun.ui.mycenter.QrCodeActivity;
import com.welvidex.guiyiyun.ui.mycenter.RecommendActivity;
import com.welvidex.guiyiyun.ui.mycenter.UsersPromotionActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCenterFragment extends BaseFragment {

    /**
     * Time in milliseconds of the last successful profile fetch. It starts at 0, so the first
     * resume while logged in always fetches, and a failed fetch leaves it unchanged, so the next
     * resume retries.
     */
    private long lastUpdate = 0;
    private static String buttonText = "登录";
    /**
     * Set in onAttach and used to report a completed login back to the host.
     */
    private MainActivity activity;
    /**
     * The profile fetch in flight, or null when idle. Every starter checks for null so at most one
     * fetch runs, and onPostExecute and onDestroy reset it.
     */
    private AsyncTask<Void, Void, UserInfo> task;
    private View rootView;
    private ListView functionList;
    private ImageView imgQr, imageView;
    private MyCenterAdapter adapter;
    private TextView mTxtNickName, noReturnTitle;
    private View mHeaderView0, mHeaderView1;
    private Button btnReturn;
    private List<Map<String, Object>> list;
    private String[] titles;
    private RelativeLayout relativeLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the fragment to be hosted by MainActivity; any other host throws
        // ClassCastException here.
        this.activity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = createListForAdapter();
        // The adapter receives its own list from a second call, not the one stored in the list
        // field.
        adapter = new MyCenterAdapter(getActivity(), createListForAdapter());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_mycenter_fragment, container, false);
        functionList = (ListView) rootView.findViewById(R.id.functionList);
        noReturnTitle = (TextView) rootView.findViewById(R.id.title_center);
        mHeaderView0 = inflater.inflate(R.layout.view_empty_view_layout, null);
        mHeaderView1 = inflater.inflate(R.layout.mycenter_header_view, null);
        mTxtNickName = (TextView) mHeaderView1.findViewById(R.id.txt_nick_name);
        imageView = (ImageView) mHeaderView1.findViewById(R.id.img);
        imgQr = (ImageView) mHeaderView1.findViewById(R.id.img_qr);
        imgQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isUserLogin()) {
                    // Request code 6000 makes onActivityResult open the QR code screen once login
                    // succeeds.
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 6000);
                } else {
                    Intent intent = new Intent(getActivity(), QrCodeActivity.class);
                    startActivity(intent);
                }
            }
        });
        functionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the two header views, so the profile header is position 1 and
                // menu rows start at 2; listItemClick maps them.
                listItemClick(position);
            }
        });
        noReturnTitle.setVisibility(View.VISIBLE);
        noReturnTitle.setText("个人中心");
        mTxtNickName.setText("未登录");
        btnReturn = (Button) rootView.findViewById(R.id.btnReturn);
        btnReturn.setVisibility(View.INVISIBLE);
        // Both headers go in before setAdapter, and they shift every menu row down by two list
        // positions, e.g. adapter index 1 becomes list position 3.
        functionList.addHeaderView(mHeaderView0);
        functionList.addHeaderView(mHeaderView1);
        functionList.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged-out users keep the 未登录 text set in onCreateView.
        if (isUserLogin()) {
            updataNickName();
            long now = System.currentTimeMillis();
            // 3600000 ms is one hour; the null check stops a second fetch while one started
            // elsewhere is still running.
            if (now - lastUpdate > 3600000 && task == null) {
                task = getUserNicknameAsyncTask();
            }
        }
    }

    @Override
    public void onDestroy() {
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the result never
        // reaches the views of a destroyed fragment.
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        super.onDestroy();
    }

    /**
     * Prefers the nickname and falls back to the phone number. It leaves the current text
     * untouched when both are empty or when no user info is stored.
     */
    private void updataNickName() {
        UserInfo userInfo = getLoginInfo().getUserInfo();
        if (userInfo != null) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_head));
            if (!TextUtils.isEmpty(userInfo.getNickname())) {
                mTxtNickName.setText(userInfo.getNickname());
            } else if (!TextUtils.isEmpty(userInfo.getPhoneNumber())) {
                mTxtNickName.setText(userInfo.getPhoneNumber());
            }
        }
    }

    /**
     * Starts a background read of the user info and returns the running task, since execute
     * returns the task itself and the caller stores it in task.
     */
    private AsyncTask<Void, Void, UserInfo> getUserNicknameAsyncTask() {
        AsyncTask<Void, Void, UserInfo> asyncTask = new AsyncTask<Void, Void, UserInfo>() {

            // Holds any exception from the background read so onPostExecute, on the UI thread, can
            // choose between saving and showing an error.
            Exception e;

            @Override
            protected UserInfo doInBackground(Void... voids) {
                UserInfo user = null;
                try {
                    user = getAppClient().readUserInfo();
                } catch (Exception e1) {
                    e = e1;
                }
                return user;
            }

            @Override
            protected void onPostExecute(UserInfo userInfo) {
                task.cancel(true);
                // Clearing task lets the next resume or login result start a new fetch.
                task = null;
                if (e == null) {
                    // The fetched info is stored and saved before the header redraws, so
                    // updataNickName reads the fresh values from the login store.
                    lastUpdate = System.currentTimeMillis();
                    getLoginInfo().setUserInfo(userInfo);
                    getLoginInfo().save();
                    updataNickName();
                } else {
                    ((BaseActivity) getActivity()).toastShortInfo(e.getMessage());
                }
            }
        };
        return asyncTask.execute();
    }

    /**
     * Builds one map per menu row with keys icon and title, pairing the two arrays by index. The
     * loop runs over icons.length, so both arrays must stay the same length. Indexes 0 and 5 have
     * an empty title and icon 0, and each call also overwrites the titles field.
     */
    private List<Map<String, Object>> createListForAdapter() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        titles = new String[]{"", "咨询历史", "药品推荐", "我的订单", "地址管理", "", "关于贵医云", getString(R.string.title_txt_invite_friend), "有奖推广"};
        int[] icons = new int[]{0, R.drawable.icon_zixunlishi, R.drawable.icon_yaopintuijian, R.drawable.icon_mycenter_order, R.drawable.icon_dizhiguanli, 0, R.drawable.icon_guanyu, R.drawable.icon_share, R.drawable.icon_promotion};

        Map<String, Object> map;
        for (int i = 0; i < icons.length; i++) {
            map = new HashMap<String, Object>();
            map.put("icon", icons[i]);
            map.put("title", titles[i]);
            list.add(map);
        }
        return list;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code reaches onUserLogin on RESULT_OK, including codes with no branch
        // below.
        if (resultCode == Activity.RESULT_OK) {
            // A login started from the profile header refetches user info instead of opening a
            // screen.
            if (requestCode == 1000) {// 个人资料
                if (task == null) {
                    task = getUserNicknameAsyncTask();
                }
            } else if (requestCode == 2000) {// 咨询历史
                startActivity(new Intent(getActivity(), ConsultHistoryActivity.class));
            } else if (requestCode == 4000) {// 地址管理
                startActivity(new Intent(getActivity(), AddressManageActivity.class));
            } else if (requestCode == 5000) {// 药品推荐
                startActivity(new Intent(getActivity(), RecommendActivity.class));
            } else if (requestCode == 6000) {// 用户二维码
                Intent intent = new Intent(getActivity(), QrCodeActivity.class);
                startActivity(intent);
            } else if (requestCode == 7000) {// 有奖推广
                startActivity(new Intent(getActivity(), UsersPromotionActivity.class));
            } else if (requestCode == 8000) {// 订单
                startActivity(new Intent(getActivity(), OrderActivity.class));
            }
            activity.onUserLogin();
        }
    }

    /**
     * Positions include the two headers: 0 is the spacer and 1 is the profile header. Position 3
     * is adapter index 1 (咨询历史), and so on up to position 10 for index 8. Positions 0, 2 and 7
     * match no branch and do nothing.
     */
    private void listItemClick(int position) {
        if (position == 1) // 个人资料
        {
            if (!isUserLogin()) {
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1000);
            } else {
                startActivity(new Intent(getActivity(), InformationActivity.class));
            }
        } else if (position == 3) // 咨询历史
        {
            if (!isUserLogin()) {
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 2000);
            } else {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ConsultHistoryActivity.class);
                startActivity(intent);
            }
        } else if (position == 4) // 药品推荐
        {
            if (!isUserLogin()) {
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 5000);
            } else {
                Intent intent = new Intent();
                intent.setClass(getActivity(), RecommendActivity.class);
                startActivity(intent);
            }
        } else if (position == 5) // 我的订单
        {
            if (!isUserLogin()) {
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 8000);
            } else {
                startActivity(new Intent(getActivity(), OrderActivity.class));
            }
        } else if (position == 6) // 地址管理
        {
            if (!isUserLogin()) {
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 4000);
            } else {
                startActivity(new Intent(getActivity(), AddressManageActivity.class));
            }
        } else if (position == 8)//关于贵医云
        {
            // The about and invite screens open without a login check.
            Intent intent = new Intent();
            intent.setClass(getActivity(), AboutActivity.class);
            startActivity(intent);
        } else if (position == 9)//邀请好友
        {
            Intent intent = new Intent();
            intent.setClass(getActivity(), InviteFriendsActivity.class);
            startActivity(intent);
        } else if (position == 10)//有奖推广
        {
            if (!isUserLogin()) {
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 7000);
            } else {
                startActivity(new Intent(getActivity(), UsersPromotionActivity.class));
            }
        }
    }
}
