/*
 * Shows the signed-in user's friend list and manages it: loadFriends fetches the list in the
 * background into FriendListAdapter, and a long press asks for confirmation, deletes that friend
 * and reloads. The title add button and the guide layout both open a QR scanner. A scanned link is
 * parsed for a phone-number account and a flegId, and if either is found and is not the user's
 * own, AddFriendActivity is opened. The loadTask and deleteTask fields mark a task in flight: they
 * are set when a task starts, cleared by that task's onPostExecute and cancelled in onDestroy, so
 * at most one load and one delete run at a time.
 */
package com.welvidex.guiyiyun.ui.health;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import com.welvidex.appclient.app.UserInfo;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.CommonDialog;
import com.welvidex.guiyiyun.ui.common.CommonDialogBuilder;
import com.welvidex.guiyiyun.ui.common.DismissClickListener;
import com.welvidex.guiyiyun.ui.common.FinishClickListener;
import com.welvidex.guiyiyun.ui.common.LoadViewTask;
import com.welvidex.guiyiyun.ui.common.OnRightClickListener;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.qrcode.activity.QRCodeCaptureActivity;
import com.welvidex.widget.LoadView;

import java.util.ArrayList;
import java.util.List;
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
    /**
     * Non-null only while a friend-list load is running; loadFriends checks it to drop repeat
     * requests.
     */
    AsyncTask loadTask;
    /**
     * Non-null only while a delete is running; deleteFriend checks it the same way.
     */
    AsyncTask deleteTask;
    /**
     * Query parameter that carries the Base64-encoded account inside a scanned card link.
     */
    private final String gopharKey = "gophar";
    private final String flegIdKey = "flegId";
    /**
     * parseAccount accepts a link only when its host equals this value.
     */
    private final String host = "app.clinic.example";

    //从包含签名的字符串解析出flegId号
    private String parseFlegId(String s)
    {
        // Any parse failure is swallowed and yields null, which onActivityResult treats as "no
        // flegId".
        String flegId = null;
        try{
            Uri uri = Uri.parse(s);
            flegId = uri.getQueryParameter(flegIdKey);
        }catch (Exception e){

        }

        return flegId;
    }

    /**
     * Starts a load only if none is running; a call made during a load is ignored, not queued.
     */
    final void loadFriends(){
        if(loadTask == null){
            loadTask = startLoadTask();
        }
    }
    //从二维码链接解析出手机号账号
    private String parseAccount(String s) {
        // Stays null unless every check passes: non-null text, matching host, a gophar parameter,
        // a successful decode and an eleven-digit phone number.
        String account = null;
        if (s != null) {
            try {
                Uri uri = Uri.parse(s);
                String host = uri.getHost();
                String gophar = uri.getQueryParameter(gopharKey);
                if (host != null && host.equals(this.host) && gophar != null) {
                    // The parameter is URL-safe Base64 without padding or line breaks; the decoded
                    // bytes become a string in the platform default charset and are trimmed before
                    // the phone check.
                    byte[] buffer = Base64.decode(gophar.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                    String s1 = new String(buffer).trim();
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
        // Must match the whole string: 1, then a digit from 3 to 9, then nine more digits, eleven
        // in all. For example 13000000000 passes, while 12000000000 (second digit 2) and any
        // ten-digit string fail.
        String regString = "(1[3-9])\\d{9}";
        Pattern pattern = Pattern.compile(regString);
        Matcher matcher = pattern.matcher(s);
        return matcher.matches();
    }

    //弹删除提示对话框
    private void showDeleteDialog(String account) {
        // Confirm dismisses the dialog and passes the account to deleteFriend; the dialog is
        // cancelable, so the back key closes it without deleting.
        CommonDialogBuilder commonDialogBuilder = new CommonDialogBuilder(this);
        commonDialogBuilder.setMessage("确认删除该好友?");
        commonDialogBuilder.setMessageGravity(Gravity.CENTER);
        commonDialogBuilder.setPositiveButton("确定", new ConfirmDeleteListener2(this, account));
        commonDialogBuilder.setNegativeButton("取消", new CancelDeleteListener2(this));
        CommonDialog commonDialog = commonDialogBuilder.create();
        commonDialog.setCancelable(true);
        commonDialog.show();
    }

    /**
     * Like loadFriends, ignores the call while a delete is still running, so a second confirm
     * during a delete is dropped.
     */
    final void deleteFriend(String account){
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

        // Request codes: 100001 is the QR scanner from scanCard, 11 is the friend's health history
        // from onItemClick, and 100002 is AddFriendActivity started below.
        if (requestCode == 100001) {
            if (resultCode == RESULT_OK) {
                //从扫描结果中解析出账号和flegId号
                String s = data.getStringExtra("result");
                String account = parseAccount(s);
                String flegId = parseFlegId(s);
                // A card is rejected when neither value parses. It is treated as the user's own
                // card when the account equals the login account, or when the login user's flegId
                // equals the parsed one. Otherwise both values, either of which may be null, go to
                // AddFriendActivity.
                if (account == null && flegId == null) {
                    toastShortInfo("无效的二维码名片");
                } else if (((account != null) && account.equals(getLoginInfo().getAccount())) || getLoginInfo().getUserInfo().getFlegId().equals(flegId)) {
                    toastShortInfo("不能将自己添加为好友");
                } else {
                    startActivityForResult(new Intent(this, AddFriendActivity.class)
                                    .putExtra("fleg_id", flegId)
                                    .putExtra("account", account),
                            100002);
                }
            }
        } else if (requestCode == 11) {
            // A RESULT_OK from the history screen or from the add screen refreshes the list; the
            // load guard keeps this from stacking on a load already running.
            if (resultCode == RESULT_OK) {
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
        // Called through loadView's button listener; runs the same guarded load.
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
        // First load; the list stays empty until LoadFriendsTask delivers a result.
        loadFriends();


    }

    @Override
    protected void onDestroy() {
        // A cancelled AsyncTask does not get onPostExecute, so the fields are cleared here instead
        // of by the tasks.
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
        // Items are UserInfo objects from FriendListAdapter; the history screen uses request 11,
        // so a RESULT_OK from it reloads the list.
        UserInfo userInfo = (UserInfo) parent.getAdapter().getItem(position);

        Intent healthHistoryDataIntent = new Intent(this, HealthHistoryDataActivity.class);
        healthHistoryDataIntent.putExtra("USER_INFO", userInfo);
        startActivityForResult(healthHistoryDataIntent, 11);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        UserInfo userInfo = (UserInfo) parent.getAdapter().getItem(position);
        showDeleteDialog(userInfo.getAccount());
        // Returning true consumes the long press, so the normal item click does not also fire.
        return true;
    }


    /**
     * 扫描二维码名片，结果回到onActivityResult(100001)
     */
    final void scanCard() {
        // The current network type is passed to the scanner; the scan result returns to
        // onActivityResult with request 100001.
        startActivityForResult(new Intent(this, QRCodeCaptureActivity.class)
                .putExtra("netState", getNetStatus().getNetType()), 100001);
    }

    /**
     * 关心的人：头像和昵称（或备注）
     */
    static class FriendListAdapter extends BaseAdapter {
        private final FriendsListActivity activity;
        /**
         * The adapter's own list: setFriends clears it and copies the new items in, so later
         * changes to the passed list do not reach the adapter.
         */
        private final List<UserInfo> friends = new ArrayList<UserInfo>();

        FriendListAdapter(FriendsListActivity activity) {
            this.activity = activity;
        }

        void setFriends(List<UserInfo> list) {
            friends.clear();
            friends.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given and inflates a new one only otherwise.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.health_friend_item, parent, false);
            }
            UserInfo friend = friends.get(position);
            ((TextView) convertView.findViewById(R.id.txt_nick)).setText(friend.getNickname());
            ImageView avatar = (ImageView) convertView.findViewById(R.id.img);
            // The app client makes the head URL absolute. The default head icon is used both while
            // loading and on error, which also replaces an avatar left over in a recycled row.
            activity.getImageLoader().get(activity.getAppClient().getHttpAbsoluteUrl(friend.getHeadUrl()),
                    ImageLoader.getImageListener(avatar, R.drawable.icon_head_default, R.drawable.icon_head_default));
            return convertView;
        }
    }

    /**
     * 加载关心的人；没有时显示扫码添加的引导
     */
    static class LoadFriendsTask extends LoadViewTask<List<UserInfo>> {
        private final FriendsListActivity activity;

        LoadFriendsTask(FriendsListActivity activity) {
            super(activity.loadView);
            this.activity = activity;
        }

        @Override
        protected List<UserInfo> load() throws Exception {
            // Runs on the background thread; any exception thrown here propagates to LoadViewTask.
            return activity.getAppClient().getFriends();
        }

        @Override
        protected void onPostExecute(List<UserInfo> list) {
            // Clears the in-flight marker before handing off, so loadFriends can start again once
            // this result arrives.
            activity.loadTask = null;
            super.onPostExecute(list);
        }

        @Override
        protected void show(List<UserInfo> list) {
            activity.adapter.setFriends(list);
            // An empty list shows the empty layout; a single friend or more hides it.
            activity.emptyLayout.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Deletes one friend in the background and returns null on success or an error text on
     * failure.
     */
    static class DeleteFriendTask extends AsyncTask<Void, Void, String> {
        private final FriendsListActivity activity;
        private final String account;

        DeleteFriendTask(FriendsListActivity activity, String account) {
            this.activity = activity;
            this.account = account;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                activity.getAppClient().delFriend(account);
                return null;
            } catch (Exception e) {
                // Falls back to toString when the exception has no message, so the toast never
                // gets null text.
                return e.getMessage() != null ? e.getMessage() : e.toString();
            }
        }

        @Override
        protected void onPostExecute(String error) {
            activity.deleteTask = null;
            // Toasts the error or a success note, then reloads the list in both cases so it
            // matches the server.
            activity.toastShortInfo(error != null ? error : "已删除");
            activity.loadFriends();
        }
    }

    static class ConfirmDeleteListener2 implements DialogInterface.OnClickListener {
        private final FriendsListActivity activity;
        private final String account;

        ConfirmDeleteListener2(FriendsListActivity activity, String account) {
            this.activity = activity;
            this.account = account;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Dismisses first so the dialog is gone before the delete starts.
            activity.deleteFriend(account);
        }
    }

    static class CancelDeleteListener2 extends DismissClickListener {
        CancelDeleteListener2(FriendsListActivity activity) {
        }
    }

    static class TitleSecondClickListener extends FinishClickListener {
        TitleSecondClickListener(FriendsListActivity activity) {
            super(activity);
        }
    }

    /**
     * The title's right image and the guide layout (GuideClickListener) both start the QR scan.
     */
    static class TitleAddClickListener implements OnRightClickListener {
        private final FriendsListActivity activity;

        TitleAddClickListener(FriendsListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRightClick(View view) {
            activity.scanCard();
        }
    }

    static class GuideClickListener implements View.OnClickListener {
        private final FriendsListActivity activity;

        GuideClickListener(FriendsListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.scanCard();
        }
    }
}
