/*
 * Handles JPush broadcasts: an opened notification starts the activity named by its JSON extras,
 * and a custom message's text goes to the registered listener if one is set. It keeps the
 * application context from each broadcast so that clearNotification can cancel the app's
 * notifications, and it holds static flags for other screens.
 */
package com.welvidex.guiyiyun.ui.message;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.welvidex.guiyiyun.ui.order.OrderDetail_0_Activity;

import org.json.JSONObject;

/**
 * 极光推送的自定义接收器：通知被点开时，打开附加信息指定的订单，或者打开消息分组的消息列表；
 * 自定义消息交给聊天界面
 */
public class PushReceiver extends BroadcastReceiver {

    private static final String TAG = "PushReceiver";

    /**
     * Prefix of the order action; the rest of the string is the order ID.
     */
    private static final String ORDER_ACTION = "action://order_info/";

    /** 极光推送别名是否设置成功 */
    public static boolean isSetAliasSuccess = false;

    /** 有新的健康评估、新的医生推荐：私人医生首页的格子上标出，打开后清除 */
    public static boolean newHealthAssess = false;
    public static boolean newDoctorRecommend = false;

    /**
     * Set on every broadcast; stays null until the first one arrives.
     */
    private static Context appContext;

    /** 聊天界面打开过（文字咨询） */
    public static boolean inChat = false;

    /** 自定义消息（文字咨询的消息）的接收者，聊天界面在前台时为该界面 */
    private static OnMessageReceivedListener messageListener;

    public static void setMessageListener(OnMessageReceivedListener listener) {
        // Only one listener is held; a new one replaces the old, and null stops delivery.
        messageListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        appContext = context.getApplicationContext();
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        Log.e(TAG, "onReceive: " + action);
        // Other actions are ignored, and so are custom messages when no listener is set.
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            // 附加字段为JSON
            openNotification(context, bundle == null ? null : bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action) && messageListener != null) {
            // 自定义消息的内容为JSON
            messageListener.onMessageReceived(bundle == null ? null : bundle.getString(JPushInterface.EXTRA_MESSAGE));
        }
    }

    /**
     * 附加信息：{"action":"action://order_info/<订单ID>"} 打开订单，
     * {"groupId":<分组ID>,"title":<标题>} 打开该分组的消息列表
     */
    private void openNotification(Context context, String extra) {
        Intent intent;
        try {
            // An empty or missing extra is read as an empty object, which opens the message list
            // for group 0 titled "消息".
            JSONObject json = TextUtils.isEmpty(extra) ? new JSONObject() : new JSONObject(extra);
            String action = json.optString("action", "");
            if (action.startsWith(ORDER_ACTION)) {
                long orderId = Long.parseLong(action.substring(ORDER_ACTION.length()));
                intent = new Intent(context, OrderDetail_0_Activity.class).putExtra("order_id", orderId);
            } else {
                intent = new Intent(context, MessageListActivity.class)
                        .putExtra(MessageListActivity.KEY_GROUP_ID, json.optLong("groupId", 0L))
                        .putExtra(MessageListActivity.KEY_STRING_TITLE, json.optString("title", "消息"));
            }
        } catch (Exception e) {
            // Any JSON or number error logs the extra and opens nothing.
            Log.e(TAG, "bad extra: " + extra);
            return;
        }
        // Needed because the receiver's context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 清除通知栏里的推送通知
     */
    public static void clearNotification() {
        if (appContext != null) {
            NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();
        }
    }
}
