package com.welvidex.guiyiyun.ui.health;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvidex.appclient.app.UserInfo;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.CommonDialog;
import com.welvidex.guiyiyun.ui.common.CommonDialogBuilder;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.widget.LoadView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

//好友列表页
public class FriendsListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, LoadView.OnBtnClickListener {
    private TitleView titleBar;
    private ListView listView;
    View guideLayout;
    View emptyLayout;
    LoadView loadView;
    FriendListAdapter adapter;
    AsyncTask loadTask;
    AsyncTask deleteTask;
    private final String gopharKey = "gophar";
    private final String flegIdKey = "flegId";
    private final String host = "app.clinic.example";

    //从包含签名的字符串解析出flegId号
    private String parseFlegId(String s)
    {
        String flegId = null;
        // Any malformed input yields null rather than an exception, so callers only need to test
        // for null.
        try{
            Uri uri = Uri.parse(s);
            // A missing flegId query parameter also gives null; unlike parseAccount, no host check
            // is applied here.
            flegId = uri.getQueryParameter(flegIdKey);
        }catch (Exception e){

        }

        return flegId;
    }

    final void loadFriends(){
        // Only one load runs at a time; a second request while one is running is dropped, not
        // queued.
        if(loadTask == null){
            loadTask = startLoadTask();
        }
    }
    //从二维码链接解析出手机号账号
    private String parseAccount(String s) {
        String account = null;
        if (s != null) {
            try {
                Uri uri = Uri.parse(s);
                String host = uri.getHost();
                String gophar = uri.getQueryParameter(gopharKey);
                // The gophar parameter is accepted only when the link's host matches the fixed
                // host, so other links resolve to no account.
                if (host != null && host.equals(this.host) && gophar != null) {
                    // The decode flags must match how the link encodes the account: URL-safe
                    // alphabet, no line breaks, no trailing padding.
                    byte[] buffer = Base64.decode(gophar.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                    String s1 = new String(buffer).trim();
                    // The decoded text counts as an account only if the whole string is an
                    // 11-digit mobile number.
                    if (isPhoneNumber(s1)) {
                        account = s1;
                    }
                }
            } catch (Exception e) {

            }
        }
        return account;
    }



    private AsyncTask startLoadTask(){
        return new LoadFriendsTask(this).execute();
    }

    //判断字符串是否为手机号
    private boolean isPhoneNumber(String s) {
        // Eleven digits starting with 1 and then 3 to 9, e.g. 13812345678; matches() requires the
        // whole string to fit.
        String regString = "(1[3-9])\\d{9}";
        Pattern pattern = Pattern.compile(regString);
        Matcher matcher = pattern.matcher(s);
        return matcher.matches();
    }

    //弹删除提示对话框
    private void showDeleteDialog(String account) {
        CommonDialogBuilder commonDialogBuilder = new CommonDialogBuilder(this);
        commonDialogBuilder.setMessage("确认删除该好友?");
        commonDialogBuilder.setMessageGravity(Gravity.CENTER);
        commonDialogBuilder.setPositiveButton("确定", new ConfirmDeleteListener2(this, account));
        commonDialogBuilder.setNegativeButton("取消", new CancelDeleteListener2(this));
        CommonDialog commonDialog = commonDialogBuilder.create();
        commonDialog.setCancelable(true);
        commonDialog.show();
    }

    final void deleteFriend(String account){
        // Only one delete runs at a time; further delete confirmations are ignored until
        // deleteTask is cleared.
        if(deleteTask == null){
            deleteTask = startDeleteTask(account);
        }
    }

    private AsyncTask startDeleteTask(String account){
        return new DeleteFriendTask(this, account).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100001) {
            if (resultCode == RESULT_OK) {
                //从扫描结果中解析出账号和flegId号
                String s = data.getStringExtra("result");
                String account = parseAccount(s);
                String flegId = parseFlegId(s);
                // A code is valid if either the account or the flegId can be parsed; both are
                // passed on, and either may be null.
                if (account == null && flegId == null) {
                    toastShortInfo("无效的二维码名片");
                } else if (((account != null) && account.equals(getLoginInfo().getAccount())) || getLoginInfo().getUserInfo().getFlegId().equals(flegId)) {
                    toastShortInfo("不能将自己添加为好友");
                } else {
                    // The add screen returns with request code 100002, and a RESULT_OK there
                    // reloads the list.
                    startActivityForResult(new Intent(this, AddFriendActivity.class)
                                    .putExtra("fleg_id", flegId)
                                    .putExtra("account", account),
                            100002);
                }
            }
        } else if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                // The detail screen may have changed this friend's data, so the list is reloaded
                // when it reports RESULT_OK.
                loadFriends();
            }
        } else if (requestCode == 100002) {
            if (resultCode == RESULT_OK) {
                loadFriends();
            }
        }
    }

    @Override
    public void onBtnClick() {
        loadFriends();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_friends_list_activity);
        titleBar = (TitleView) findViewById(R.id.title_bar);
        listView = (ListView) findViewById(R.id.friend_listView);
        loadView = (LoadView) findViewById(R.id.loadView);
        guideLayout = findViewById(R.id.guide_layout);
        emptyLayout = findViewById(R.id.empty_layout);

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        adapter = new FriendListAdapter(this);
        listView.setAdapter(adapter);
        loadView.addOnBtnClickListener(this);
        titleBar.showDoubleImageTitle("关心的人", R.drawable.icon_guanxin_add, new TitleSecondClickListener(this), new TitleAddClickListener(this));
        guideLayout.setOnClickListener(new GuideClickListener(this));
        // The first load starts here; the retry button and the result handlers reuse the same
        // single-task guard.
        loadFriends();


    }

    @Override
    protected void onDestroy() {
        // Cancelling and clearing both tasks keeps their callbacks from touching this destroyed
        // activity.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (deleteTask != null) {
            deleteTask.cancel(true);
            deleteTask = null;
        }

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UserInfo userInfo = (UserInfo) parent.getAdapter().getItem(position);

        Intent healthHistoryDataIntent = new Intent(this, HealthHistoryDataActivity.class);
        healthHistoryDataIntent.putExtra("USER_INFO", userInfo);
        startActivityForResult(healthHistoryDataIntent, 11);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        UserInfo userInfo = (UserInfo) parent.getAdapter().getItem(position);
        // A long press offers only deletion, keyed by account; returning true keeps the tap
        // handler from firing as well.
        showDeleteDialog(userInfo.getAccount());
        return true;
    }

}
