/*
 * Runs the chat screen for one text consultation, identified by a business id taken from the
 * launching intent. On create it loads the consult, then its status, then the newest page of
 * messages. Each step is an AsyncTask whose onPostExecute writes into this activity's fields and
 * starts the next step. Outgoing texts and pictures are added to the shared messages list at once
 * and sent on two single-thread executors, so each kind goes out in the order it was queued.
 * ChatAdapter draws that same list, push messages for this consult are appended through
 * onMessageReceived, and scrolling to the top pages older history in above the rows already shown.
 */
package com.welvidex.guiyiyun.ui.textchat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.toolbox.ImageLoader;

import com.welvidex.model.consult.ConsultInfo;
import com.welvidex.model.consult.ConsultMessage;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.image.ChatImageHelper;
import com.welvidex.guiyiyun.ui.album.AlbumConfig;
import com.welvidex.guiyiyun.ui.album.PhotoAlbumActivity;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.ClickListener;
import com.welvidex.guiyiyun.ui.common.CommonDialog;
import com.welvidex.guiyiyun.ui.common.CommonDialogBuilder;
import com.welvidex.guiyiyun.ui.common.DismissClickListener;
import com.welvidex.guiyiyun.ui.common.OnRightClickListener;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.guiyiyun.ui.message.OnMessageReceivedListener;
import com.welvidex.guiyiyun.ui.message.PushReceiver;
import com.welvidex.widget.ProgressDialog.MyProgress;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ConsultByTextActivity extends BaseActivity implements
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        ClickListener, OnRightClickListener, OnMessageReceivedListener {
    /**
     * Message type codes compared with ConsultMessage.getType(). ChatAdapter gives the values 1
     * through 6 their own view type and folds any other value into typeUnknown (7).
     */
    private final int typeNone = 0;
    private final int typeText = 1; //文本
    private final int typeSelfText = 2;
    private final int typeImage = 3; //图片
    private final int typeDoctorText = 4;
    private final int typeSystem = 5;
    private final int typeEnd = 6;
    private final int typeUnknown = 7;
    /**
     * SimpleDateFormat is not synchronized. It is used only from onSendClick and onActivityResult,
     * both UI-thread callbacks, to stamp locally created messages with the device time.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private EditText inputEdit;
    private ImageView picImage;
    private Button sendButton;
    /**
     * Set by onScroll while the header row is the first visible item and more pages may exist.
     * onScrollStateChanged acts on it once the list comes to rest.
     */
    private boolean loadHistoryPending;
    private View headView;
    /**
     * Id of the oldest loaded message, captured in onScroll and used as the cursor for the next
     * history page. It is 0 when the list is empty, which asks for the newest page.
     */
    private int firstMessageId;
    /**
     * 咨询ID
     */
    long businessId;
    Button evaluateButton;
    View footerView;
    ListView listView;
    TitleView titleView;
    ChatAdapter adapter;
    /**
     * consultTask, statusTask and historyTask also guard against overlap: loadConsult, loadStatus
     * and loadHistory start a task only while the field is null. The status and history tasks null
     * their own field in onPostExecute. Nothing resets consultTask, so loadConsult starts at most
     * one task per instance.
     */
    AsyncTask consultTask;
    AsyncTask statusTask;
    AsyncTask historyTask;
    /**
     * sendTask and uploadTask hold the most recently queued task. The lists hold every outstanding
     * one so onDestroy can cancel them, and each task removes itself in onPostExecute.
     */
    AsyncTask sendTask;
    AsyncTask uploadTask;
    List<ConsultMessage> messages = new ArrayList<ConsultMessage>();
    List<AsyncTask> sendTasks = new ArrayList<AsyncTask>();
    List<AsyncTask> uploadTasks = new ArrayList<AsyncTask>();
    /**
     * Turned off when a history page comes back shorter than requested. It is turned back on when
     * the evaluation screen returns OK and the history reloads from the newest page.
     */
    boolean canLoadMore = true;
    /**
     * These executors are static and single-threaded, so they are shared by every instance of the
     * screen. Texts run strictly one after another, uploads likewise, and a text never waits
     * behind an upload.
     */
    private static final Executor textExecutor = Executors.newSingleThreadExecutor();
    private static final Executor uploadExecutor = Executors.newSingleThreadExecutor();
    MyProgress progressDialog;
    /**
     * Set to a message in UploadImageTask.onPreExecute, which runs on the UI thread at the moment
     * the task is queued. It is nulled in that task's onPostExecute.
     */
    ConsultMessage uploadRecord;
    /**
     * Filled from ConsultInfo by LoadConsultTask, so it is still null when onCreate sets the first
     * title. It is passed on to EvaluateActivity.
     */
    String account;
    RelativeLayout operateArea;
    /**
     * Counts the history pages applied by LoadHistoryTask.
     */
    int pageCount;
    private CommonDialog dialog;

    private void loadConsult() {
        if (consultTask == null) {
            consultTask = startConsultTask();
        }
    }

    /**
     * Called after the consult loads and again after the consult is ended. A call made while a
     * status load is still running is dropped.
     */
    final void loadStatus() {
        if (statusTask == null) {
            statusTask = startStatusTask();
        }
    }

    // helper methods

    private AsyncTask startConsultTask() {
        LoadConsultTask loader = new LoadConsultTask(this);
        return loader.execute();
    }

    private AsyncTask startStatusTask() {
        LoadStatusTask loader = new LoadStatusTask(this);
        return loader.execute();
    }

    /**
     * Shown from Back or the title's left button while an image is still uploading. It stores the
     * dialog in the shared dialog field, as showEndConsultDialog does.
     */
    private void showExitDialog() {
        CommonDialogBuilder builder = new CommonDialogBuilder(this);
        builder.setMessage("图片上传中，是否终止？");
        builder.setMessageGravity(Gravity.CENTER);
        builder.setPositiveButton("是", new ConfirmExitListener(ConsultByTextActivity.this));
        builder.setNegativeButton("否", new CancelExitListener(ConsultByTextActivity.this));
        dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * One image message that is not cancelled, not at progress 100 and not failed (status -1) is
     * enough to make leaving ask first. Text messages are never counted.
     */
    private boolean hasUploadingImage() {
        for(ConsultMessage one : messages) {
            if (one.getType() == typeImage && !one.isCanceled() && one.getProgress() != 100 && one.getStatus() != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * id is the cursor message id (0 for the newest page) and pageSize is the page length;
     * loadHistory always passes 10.
     */
    private AsyncTask startHistoryTask(long id, int pageSize) {
        LoadHistoryTask loader = new LoadHistoryTask(this, id, pageSize);
        return loader.execute();
    }

    /**
     * Joins the parts with commas and leaves out an empty title. For example, name N, title T and
     * profession P give "N,T,P", while an empty title gives "N,P". A null part is concatenated as
     * the text "null".
     */
    private String buildUserLabel(ConsultInfo info) {
        String name = info.getName();
        String title = info.getTitle();
        String profession = info.getProfession();
        if(!TextUtils.isEmpty(title)) {
            return name + "," + title + "," + profession;
        } else {
            return name + "," + profession;
        }
    }

    /**
     * Slides the header row down from one own height above its place (-1.0 to 0 of its height)
     * over 500 ms. It stays visible while the consult or a history page loads.
     */
    private void showHeader() {
        Animation anim = createShowAnimation();
        headView.setAnimation(anim);
        headView.setVisibility(View.VISIBLE);
    }

    /**
     * The page size is fixed at 10. A second call made while a page is still loading does nothing.
     */
    private void loadHistory(int id) {
        if(historyTask == null) {
            historyTask = startHistoryTask(id, 10);
        }
    }

    /**
     * Opened from a failed message's status text. Pressing 发送 requeues that same message object,
     * so its existing row changes state and no new row is added.
     */
    private void showSendDialog(final String prompt, final ConsultMessage msg) {
        CommonDialogBuilder builder = new CommonDialogBuilder(this);
        builder.setMessage(prompt);
        builder.setMessageGravity(Gravity.CENTER);
        builder.setPositiveButton("发送", new ResendClickListener(ConsultByTextActivity.this, msg));
        builder.setNegativeButton("取消", new CancelSendListener(ConsultByTextActivity.this));
        CommonDialog sendDialog = builder.create();
        sendDialog.setCancelable(true);
        sendDialog.show();
    }

    /**
     * The reverse of showHeader: slides the row up by its own height over 500 ms and marks it
     * GONE.
     */
    final void hideHeader() {
        Animation anim = createHideAnimation();
        headView.setAnimation(anim);
        headView.setVisibility(View.GONE);
    }

    /**
     * Starts the upload immediately on the serial upload executor and records it for cancellation
     * in onDestroy. For images, prompt is the local file path.
     */
    final void queueUpload(String prompt, ConsultMessage msg) {
        uploadTask = uploadImage(prompt, msg);
        uploadTasks.add(uploadTask);
    }

    final Animation createShowAnimation() {
        Animation a = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        a.setDuration(500);
        return a;
    }

    /**
     * Starts the send immediately on the serial text executor and records it for cancellation in
     * onDestroy.
     */
    final void queueSend(String prompt, ConsultMessage msg) {
        sendTask = sendText(prompt, msg);
        sendTasks.add(sendTask);
    }

    private AsyncTask uploadImage(String name, ConsultMessage message) {
        UploadImageTask sender = new UploadImageTask(this, name, message);
        return sender.executeOnExecutor(uploadExecutor);
    }

    private Animation createHideAnimation() {
        Animation a = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        a.setDuration(500);
        return a;
    }

    private AsyncTask sendText(String text, ConsultMessage message) {
        SendMessageTask sender = new SendMessageTask(this, text, message);
        return sender.executeOnExecutor(textExecutor, new Void[0]);
    }

    /**
     * Records which screen instance currently holds the PushReceiver listener. A newer instance
     * registers in its onResume; when an older instance is destroyed afterwards, the check in
     * unregisterPushReceiver leaves the newer registration in place.
     */
    private static ConsultByTextActivity registeredListener;

    /**
     * Called from every onResume, so the screen that comes to the front takes over incoming
     * messages. It is released only in onDestroy.
     */
    private void registerPushReceiver() {
        PushReceiver.setMessageListener(this);
        registeredListener = this;
    }

    private void unregisterPushReceiver() {
        if (registeredListener == this) {
            PushReceiver.setMessageListener((OnMessageReceivedListener) null);
            registeredListener = null;
        }
    }

    /**
     * Opened from the title's right button, which appears only while the consult is ongoing.
     * Pressing 结束 runs EndConsultTask.
     */
    private void showEndConsultDialog() {
        CommonDialogBuilder builder = new CommonDialogBuilder(this);
        builder.setMessage("结束咨询?");
        builder.setMessageGravity(Gravity.CENTER);
        builder.setPositiveButton("结束", new ConfirmEndListener(ConsultByTextActivity.this));
        builder.setNegativeButton("取消", new CancelEndListener(ConsultByTextActivity.this));
        dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Creates a new MyProgress on each call and replaces the field. LoadConsultTask and
     * EndConsultTask both use it and both dismiss it in their onPostExecute.
     */
    final void showProgress() {
        progressDialog = new MyProgress(this, new CancelConsultLoadingListener(this));
        progressDialog.showDialog("请稍候");
    }

    /**
     * Activity 生命周期
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consult_by_text_activity);
        Intent intent = getIntent();
        // The business id defaults to 0 if the extra is missing. The key must match the spelling
        // BUSSINESS_ID used by whoever starts this screen and by onNewIntent.
        businessId = intent.getLongExtra("BUSSINESS_ID", 0);
        inputEdit = (EditText) findViewById(R.id.edit_txt);
        operateArea = (RelativeLayout) findViewById(R.id.operate_area);
        picImage = (ImageView) findViewById(R.id.imgPic);
        sendButton = (Button) findViewById(R.id.btn_send);
        listView = (ListView) findViewById(R.id.listView);
        titleView = (TitleView) findViewById(R.id.title_bar);
        evaluateButton = (Button) findViewById(R.id.btnEvaluate);
        headView = getLayoutInflater().inflate(R.layout.consult_by_text_list_head_view, null);
        footerView = getLayoutInflater().inflate(R.layout.consult_by_text_list_footer_view, null);
        // The header is added before setAdapter, which ListView requires on older platforms. It is
        // marked not selectable, so taps on it never reach onItemClick. It takes list position 0,
        // one ahead of adapter position 0.
        listView.addHeaderView(headView, null, false);
        adapter = new ChatAdapter(this);
        listView.setAdapter(adapter);
        // ALWAYS_SCROLL jumps to the bottom on every data change. For older pages, LoadHistoryTask
        // sets the selection after notifying the adapter.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setOnItemClickListener(this);
        // account is still null at this point. LoadConsultTask replaces the title once the consult
        // arrives.
        titleView.showLeftImageTitle(account, this);
        evaluateButton.setOnClickListener(new EvaluateClickListener(this));
        // The header stays visible as a loading indicator. It is hidden when the consult fails to
        // load or when the first history page returns.
        showHeader();
        loadConsult();
        listView.setOnScrollListener(this);
        PushReceiver.inChat = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Puts the album limit back to 9 in case onSendPicClick lowered it to 4 and no OK result
        // came back to restore it.
        AlbumConfig.selectLimit = 9;
        unregisterPushReceiver();
        // cancel(true) interrupts the background call. A cancelled task's onPostExecute does not
        // run. UploadImageTask marks its message cancelled in onCancelled; SendMessageTask has no
        // such hook.
        for (AsyncTask task : sendTasks) {
            task.cancel(true);
        }
        for (AsyncTask task : uploadTasks) {
            task.cancel(true);
        }
        ChatImageHelper.clearCache();
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        // Tapping any message row hides the keyboard.
        hideSoftInput();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back with an unfinished upload asks first and consumes the key, because result
                // stays true. Without an unfinished upload it behaves as normal.
                if(hasUploadingImage()) {
                    showExitDialog();
                } else {
                    result = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Restarts the screen with only the new id and finishes this instance instead of reloading
        // in place. Other extras of the incoming intent are not carried over.
        long id = intent.getLongExtra("BUSSINESS_ID", 0);
        Intent intent1 = new Intent(this, ConsultByTextActivity.class);
        intent1.putExtra("BUSSINESS_ID", id);
        startActivity(intent1);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // JPush takes start hour, start minute, end hour and end minute. A 0:00 to 0:00 window is
        // set while this screen is paused; onResume sets 0:00 to 23:59, silencing notifications
        // almost all day while the chat itself shows new messages.
        JPushInterface.setSilenceTime(getApplicationContext(), 0, 0, 0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.setSilenceTime(getApplicationContext(), 0, 0, 23, 59);
        registerPushReceiver();
    }

    @Override
    public void onRightClick(View button) {
        showEndConsultDialog();
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i2, int i3) {
        // i is the first visible position, and position 0 is the header row. Every scroll callback
        // recomputes the flag, so the last callback before the list rests decides whether a page
        // loads.
        if ( i == 0 && canLoadMore ) {
            loadHistoryPending = true;
            if (messages.size() > 0) {
                firstMessageId = messages.get(0).getMessageId();
            } else {
                firstMessageId = 0;
            }
        } else {
            loadHistoryPending = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // A page loads only when the list comes to rest with the header in view. Any other state
        // change, such as the start of a fling, hides the header without animation.
        if ( i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && loadHistoryPending) {
            //加载更多...
            showHeader();
            loadHistory(firstMessageId);
        } else {
            headView.setVisibility(View .GONE );
        }
    }

    public void onSendClick(View view) {
        String speakTxt = inputEdit.getText().toString().trim();
        // Input that is empty or only whitespace is cleared from the box and rejected with a
        // toast.
        if (speakTxt.length() < 1) {
            inputEdit.setText("");
            toastShortInfo("请输入您要发送的信息");
        } else {
            // The row is added before the send finishes. SendMessageTask later marks this same
            // object as sent or as failed.
            ConsultMessage message = new ConsultMessage();
            message.setContent(speakTxt);
            message.setTime(dateFormat.format(new Date()));
            message.setType(typeText);
            messages.add(message);
            queueSend(speakTxt, message);
            adapter.notifyDataSetChanged();
            inputEdit.setText("");
        }
    }

    public void onSendPicClick(View view) {
        // Allows four pictures for this pick only. The limit goes back to 9 on an OK result or in
        // onDestroy.
        AlbumConfig.selectLimit = 4;
        Intent intent = new Intent(this, PhotoAlbumActivity.class);
        startActivityForResult(intent, 11111);
    }

    // OnMessageReceivedListener

    @Override
    public void onMessageReceived(String message) {
        try {
            // The payload is JSON. Messages belonging to any other consult are dropped.
            if (message != null) {
                JSONObject json = new JSONObject(message);
                ConsultMessage msg = new ConsultMessage();
                msg.deserialize(json);
                if (msg.getBusinessId() == businessId) {
                    messages.add(msg);
                    // An end message switches to the ended layout without reloading the status.
                    // The input area hides, the evaluate button shows and the title keeps only its
                    // left button, labelled with the account ("" before the consult has loaded).
                    if (msg.isEndMessage()) {
                        titleView.showLeftImageTitle(account == null ? "" : account, this);
                        operateArea.setVisibility(View.GONE);
                        evaluateButton.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The album returns its chosen paths in the "data" string array extra.
            case 11111:
                if(resultCode == RESULT_OK) {
                    AlbumConfig.selectLimit = 9;
                    String[] pathArray = data.getStringArrayExtra("data");
                    List<String> paths = Arrays.asList(pathArray);
                    for(String path : paths) {
                        ConsultMessage msg = new ConsultMessage();
                        msg.setTime(dateFormat.format(new Date()));
                        msg.setType(typeImage);
                        msg.setLocal(true);
                        // The prepared path replaces the picked one. Since the message is marked
                        // local, ChatAdapter decodes this file from disk rather than fetching it
                        // over the network.
                        path = ChatImageHelper.prepareImage(this, path);
                        msg.setContent(path);
                        messages.add(msg);
                        // Each picked image is queued on its own, so four picks produce four tasks
                        // that run in order on the upload executor.
                        queueUpload(msg.getContent(), msg);
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            // EvaluateActivity reports OK whenever it is left by Back or its title button. The
            // list is then emptied and the newest page reloads, which turns paging back on. If an
            // older page is still loading, loadHistory(0) does nothing and that page lands in the
            // emptied list.
            case 22222:
                if(resultCode == RESULT_OK) {
                    messages.clear();
                    canLoadMore = true;
                    adapter.notifyDataSetChanged();
                    evaluateButton.setVisibility(View.GONE);
                    loadHistory(0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick() {
        // This is the title's left button, and it follows the same rule as Back.
        if(hasUploadingImage()) {
            showExitDialog();
        } else {
            finish();
        }
    }

    // ---- helpers: nested, as they reach the screen's private members ----

    /** The consult as the server has it (doctor and patient); set by LoadConsultTask. */
    ConsultInfo consultInfo;

    /** The patient's texts and pictures on the right, the doctor's texts on the left, notices centred. */
    static class ChatAdapter extends BaseAdapter {
        private final ConsultByTextActivity a;

        ChatAdapter(ConsultByTextActivity a) {
            this.a = a;
        }

        @Override
        public int getCount() {
            return a.messages.size();
        }

        @Override
        public Object getItem(int position) {
            return a.messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Declares eight view types so that every value getItemViewType can return (1 to 7) is
            // a valid index.
            return a.typeUnknown + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int type = a.messages.get(position).getType();
            // A type outside 1 to 6 is mapped to 7; for example, both 0 and 9 give 7.
            return type >= a.typeText && type <= a.typeEnd ? type : a.typeUnknown;
        }

        /**
         * These types are the patient's own side and are the only rows that get a send-status
         * label.
         */
        private boolean isOwn(int type) {
            return type == a.typeText || type == a.typeSelfText || type == a.typeImage;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ConsultMessage msg = a.messages.get(position);
            int type = getItemViewType(position);
            View view = convertView;
            if (view == null) {
                // Images use the image layout, the patient's texts the self layout and doctor
                // texts the doctor layout. System, end and unknown rows all use the notice layout.
                // ListView only passes a convertView of the same view type, so a reused view
                // always has the matching layout.
                int layout = type == a.typeImage ? R.layout.consult_by_text_item_image
                        : isOwn(type) ? R.layout.consult_by_text_item_self
                        : type == a.typeDoctorText ? R.layout.consult_by_text_item_doctor
                        : R.layout.consult_by_text_item_notice;
                view = a.getLayoutInflater().inflate(layout, parent, false);
            }
            if (type == a.typeImage) {
                ImageView image = (ImageView) view.findViewById(R.id.img_content);
                if (msg.isLocal()) {
                    // A local image is decoded from its file path on each bind.
                    image.setImageBitmap(ChatImageHelper.decodeImage(msg.getContent()));
                } else {
                    // A remote image's content is turned into an absolute URL. default_pic shows
                    // while it loads and if the load fails.
                    a.getImageLoader().get(a.getAppClient().getHttpAbsoluteUrl(msg.getContent()),
                            ImageLoader.getImageListener(image, R.drawable.default_pic, R.drawable.default_pic));
                }
            } else {
                ((TextView) view.findViewById(R.id.txt_content)).setText(
                        type == a.typeUnknown ? "[暂不支持的消息]" : msg.getContent());
            }
            if (isOwn(type)) {
                TextView status = (TextView) view.findViewById(R.id.txt_send_status);
                // A reused view may still carry the retry listener of another row, so it is
                // cleared before the status is set.
                status.setOnClickListener(null);
                // Status -1 means failed and can be tapped to retry. Status 0 means the message is
                // still in progress. Any other value leaves the label blank.
                if (msg.getStatus() == -1) {
                    status.setText("发送失败");
                    status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            a.showSendDialog("重新发送该消息？", msg);
                        }
                    });
                } else if (msg.getStatus() == 0) {
                    status.setText(type == a.typeImage ? "上传中" : "发送中");
                } else {
                    status.setText("");
                }
            }
            return view;
        }
    }

    /** Loads who the consult is with, for the title, then its status. */
    static class LoadConsultTask extends AsyncTask<Void, Void, ConsultInfo> {
        private final ConsultByTextActivity a;
        /**
         * Filled on the background thread and read in onPostExecute. AsyncTask makes the
         * background thread's writes visible to the UI thread by then.
         */
        private Exception e;

        LoadConsultTask(ConsultByTextActivity a) {
            this.a = a;
        }

        @Override
        protected void onPreExecute() {
            a.showProgress();
        }

        @Override
        protected ConsultInfo doInBackground(Void... params) {
            try {
                return a.getAppClient().getTextConsult(a.businessId);
            } catch (Exception ex) {
                e = ex;
                return null;
            }
        }

        @Override
        protected void onPostExecute(ConsultInfo info) {
            // On failure only the header is hidden, since no history load follows. consultTask is
            // left set, so this screen never retries the load.
            a.progressDialog.dismiss();
            if (e != null) {
                a.hideHeader();
                a.toastShortInfo("加载咨询失败，" + e.getMessage());
                return;
            }
            a.consultInfo = info;
            a.account = info.getAccount();
            a.titleView.showLeftImageTitle(a.buildUserLabel(info), a);
            // Status loading starts only after consultInfo is set, because LoadStatusTask builds
            // its title from that field.
            a.loadStatus();
        }
    }

    /**
     * Loads whether the consult goes on (the title gets the end button, the input shows), has ended (the
     * evaluate button shows) or is evaluated; the newest messages load when none are shown yet.
     */
    static class LoadStatusTask extends AsyncTask<Void, Void, Integer> {
        private final ConsultByTextActivity a;
        private Exception e;

        LoadStatusTask(ConsultByTextActivity a) {
            this.a = a;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                return a.getAppClient().getTextConsultStatus(a.businessId);
            } catch (Exception ex) {
                e = ex;
                return null;
            }
        }

        @Override
        protected void onPostExecute(Integer status) {
            // The field is cleared before the error check, so a failed load does not block later
            // loadStatus calls.
            a.statusTask = null;
            if (e != null) {
                a.toastShortInfo("加载咨询状态失败，" + e.getMessage());
                return;
            }
            String label = a.buildUserLabel(a.consultInfo);
            // Status 0 means ongoing, and 1 means ended and waiting for an evaluation. Any other
            // value, such as 2, shows the ended layout without the evaluate button. status is null
            // only after an exception, which has already returned.
            if (status == 0) {
                a.titleView.showDoubleImageTitle(label, R.drawable.icon_end_consult, a, a);
                a.operateArea.setVisibility(View.VISIBLE);
                a.evaluateButton.setVisibility(View.GONE);
            } else {
                a.titleView.showLeftImageTitle(label, a);
                a.operateArea.setVisibility(View.GONE);
                a.evaluateButton.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
            }
            // The page loads only when nothing is shown yet. After EndConsultTask the existing
            // list is kept and no reload happens.
            if (a.messages.isEmpty()) {
                a.loadHistory(0);
            }
        }
    }

    /** Loads the page of messages before a message id (0: the newest) and puts it above those shown. */
    static class LoadHistoryTask extends AsyncTask<Void, Void, List<ConsultMessage>> {
        private final ConsultByTextActivity a;
        private final long id;
        private final int size;
        private Exception e;

        LoadHistoryTask(ConsultByTextActivity a, long id, int size) {
            this.a = a;
            this.id = id;
            this.size = size;
        }

        @Override
        protected List<ConsultMessage> doInBackground(Void... params) {
            try {
                // The cursor is narrowed back to int for the client call.
                return a.getAppClient().getTextConsultMessages(a.businessId, (int) id, size);
            } catch (Exception ex) {
                e = ex;
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<ConsultMessage> list) {
            // The field is cleared and the header hidden before the error check, so a failed page
            // can be requested again by the next scroll to the top.
            a.historyTask = null;
            a.hideHeader();
            if (e != null) {
                a.toastShortInfo("加载消息失败，" + e.getMessage());
                return;
            }
            // The page is inserted in front of the rows already shown, so older messages stay
            // above newer ones.
            a.messages.addAll(0, list);
            a.pageCount++;
            // A short page ends paging; for example, asking for 10 and getting 7 stops further
            // loads. Exactly 10 keeps paging on, and a later empty page then stops it.
            if (list.size() < size) {
                a.canLoadMore = false;
            }
            a.adapter.notifyDataSetChanged();
            if (id != 0) {
                // Because the header holds position 0, selecting list.size() puts the last row of
                // the new page at the top, with the previously oldest message just below it. For
                // id 0 the transcript mode leaves the list at the bottom.
                a.listView.setSelection(list.size());
            }
        }
    }

    /** Sends a text; the message shows as sent, or as failed (tap to send again). */
    static class SendMessageTask extends AsyncTask<Void, Void, ConsultMessage> {
        private final ConsultByTextActivity a;
        private final String text;
        private final ConsultMessage msg;
        private Exception e;

        SendMessageTask(ConsultByTextActivity a, String text, ConsultMessage msg) {
            this.a = a;
            this.text = text;
            this.msg = msg;
        }

        @Override
        protected ConsultMessage doInBackground(Void... params) {
            try {
                return a.getAppClient().sendTextConsultMessage(a.businessId, text);
            } catch (Exception ex) {
                e = ex;
                return null;
            }
        }

        @Override
        protected void onPostExecute(ConsultMessage sent) {
            // The task removes itself so onDestroy only cancels tasks that are still outstanding.
            a.sendTasks.remove(this);
            if (e != null) {
                // Status -1 makes the row show 发送失败 and enables the resend dialog for this same
                // object.
                msg.setStatus(-1);
            } else {
                // The server's reply goes to the same message object the row already draws.
                msg.setSent(sent);
            }
            a.adapter.notifyDataSetChanged();
        }
    }

    /** Uploads a picture; the message shows as sent, or as failed (tap to send again). */
    static class UploadImageTask extends AsyncTask<Void, Void, ConsultMessage> {
        private final ConsultByTextActivity a;
        private final String path;
        private final ConsultMessage msg;
        private Exception e;

        UploadImageTask(ConsultByTextActivity a, String path, ConsultMessage msg) {
            this.a = a;
            this.path = path;
            this.msg = msg;
        }

        @Override
        protected void onPreExecute() {
            // Progress 0 makes hasUploadingImage count this image as uploading.
            msg.setProgress(0);
            a.uploadRecord = msg;
        }

        @Override
        protected ConsultMessage doInBackground(Void... params) {
            try {
                return a.getAppClient().uploadTextConsultPic(a.businessId, path);
            } catch (Exception ex) {
                e = ex;
                return null;
            }
        }

        @Override
        protected void onPostExecute(ConsultMessage sent) {
            // Removes itself from the outstanding uploads so onDestroy only cancels tasks still in
            // flight.
            a.uploadTasks.remove(this);
            a.uploadRecord = null;
            if (e != null) {
                msg.setStatus(-1);
            } else {
                msg.setSent(sent);
            }
            a.adapter.notifyDataSetChanged();
        }

        @Override
        protected void onCancelled() {
            // Runs on the UI thread instead of onPostExecute after cancel. The flag stops
            // hasUploadingImage from counting this image.
            msg.setCanceled(true);
        }
    }

    /** Ends the consult; its end notice shows and the status loads again. */
    static class EndConsultTask extends AsyncTask<Void, Void, ConsultMessage> {
        private final ConsultByTextActivity a;
        private Exception e;

        EndConsultTask(ConsultByTextActivity a) {
            this.a = a;
        }

        @Override
        protected void onPreExecute() {
            // The consult is already loaded by now, so cancelling this progress dialog only closes
            // it.
            a.showProgress();
        }

        @Override
        protected ConsultMessage doInBackground(Void... params) {
            try {
                return a.getAppClient().endTextConsult(a.businessId);
            } catch (Exception ex) {
                e = ex;
                return null;
            }
        }

        @Override
        protected void onPostExecute(ConsultMessage end) {
            a.progressDialog.dismiss();
            if (e != null) {
                a.toastShortInfo("结束咨询失败，" + e.getMessage());
                return;
            }
            // The server's end notice is appended like any other message.
            a.messages.add(end);
            a.adapter.notifyDataSetChanged();
            // The keyboard is hidden because the following status load hides the input area.
            a.hideSoftInput();
            a.loadStatus();
        }
    }

    /** "图片上传中，是否终止？" yes: leaves (the uploads are cancelled as the screen goes). */
    static class ConfirmExitListener implements DialogInterface.OnClickListener {
        private final ConsultByTextActivity a;

        ConfirmExitListener(ConsultByTextActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            a.finish();
        }
    }

    static class CancelExitListener extends DismissClickListener {
        CancelExitListener(ConsultByTextActivity a) {
        }
    }

    static class ConfirmEndListener implements DialogInterface.OnClickListener {
        private final ConsultByTextActivity a;

        ConfirmEndListener(ConsultByTextActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // The dialog is dismissed first, and the task's own progress dialog then takes over
            // the screen.
            new EndConsultTask(a).execute();
        }
    }

    static class CancelEndListener extends DismissClickListener {
        CancelEndListener(ConsultByTextActivity a) {
        }
    }

    /** Sends a failed message again: a picture to the upload queue, a text to the send queue. */
    static class ResendClickListener implements DialogInterface.OnClickListener {
        private final ConsultByTextActivity a;
        private final ConsultMessage msg;

        ResendClickListener(ConsultByTextActivity a, ConsultMessage msg) {
            this.a = a;
            this.msg = msg;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Setting status 0 makes the row show 上传中 or 发送中 until the new task reports back. The
            // message keeps its place in the list.
            msg.setStatus(0);
            if (msg.getType() == a.typeImage) {
                a.queueUpload(msg.getContent(), msg);
            } else {
                a.queueSend(msg.getContent(), msg);
            }
            a.adapter.notifyDataSetChanged();
        }
    }

    static class CancelSendListener extends DismissClickListener {
        CancelSendListener(ConsultByTextActivity a) {
        }
    }

    /** Backing out while the consult loads leaves the screen. */
    static class CancelConsultLoadingListener implements DialogInterface.OnCancelListener {
        private final ConsultByTextActivity a;

        CancelConsultLoadingListener(ConsultByTextActivity a) {
            this.a = a;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // This acts only while the consult has not loaded; afterwards, cancelling the dialog
            // only closes it. consultTask is set at this point because this dialog is first shown
            // from that task's onPreExecute.
            if (a.consultInfo == null) {
                a.consultTask.cancel(true);
                a.finish();
            }
        }
    }

    /** Opens the evaluation of this consult (request 22222). */
    static class EvaluateClickListener implements View.OnClickListener {
        private final ConsultByTextActivity a;

        EvaluateClickListener(ConsultByTextActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            // EvaluateActivity reads the key_id and account extras, and its result returns with
            // request code 22222.
            a.startActivityForResult(new Intent(a, EvaluateActivity.class)
                    .putExtra("key_id", a.businessId).putExtra("account", a.account), 22222);
        }
    }
}
