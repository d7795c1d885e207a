package com.welvidex.guiyiyun.ui.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.welvidex.guiyiyun.ui.order.OrderDetail_0_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    @Test
    public void anOpenedNotificationShowsTheOrderItNamesOrItsGroupsMessages() {
        Application app = RuntimeEnvironment.getApplication();
        PushReceiver receiver = new PushReceiver();

        // The payload travels as a JSON string in JPush's EXTRA_EXTRA.
        receiver.onReceive(app, new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"action\":\"action://order_info/1007\"}"));
        // Started activities are read from the application, because that is the context the
        // receiver was given.
        Intent order = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderDetail_0_Activity.class.getName(), order.getComponent().getClassName());
        assertEquals(1007L, order.getLongExtra("order_id", 0));

        receiver.onReceive(app, new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"groupId\":2,\"title\":\"订单消息\"}"));
        Intent messages = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), messages.getComponent().getClassName());
        assertEquals(2L, messages.getLongExtra(MessageListActivity.KEY_GROUP_ID, 0));
        assertEquals("订单消息", messages.getStringExtra(MessageListActivity.KEY_STRING_TITLE));
    }
}
