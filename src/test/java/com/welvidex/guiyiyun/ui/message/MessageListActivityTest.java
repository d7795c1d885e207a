/*
 * Logs in the seed user and starts home until an unread count shows. It then opens the message
 * list for group 1 and checks that it loads two messages, puts the count in its title, reports
 * RESULT_OK and leaves nothing unread. A long click on the first row opens a confirm dialog. Its
 * positive button removes that message from the list and from the client's group store, and the
 * title drops to one.
 */
package com.welvidex.guiyiyun.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.welvidex.appclient.message.AppMessege;
import com.welvidex.guiyiyun.AppTest;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageListActivityTest extends AppTest {

    @Test
    public void showsAGroupsMessagesDeletesOneAndClearsTheUnreadCount() throws Exception {
        loginSeedUser();
        // MainActivity hands the message client the msgPush address and shows the unread count.
        MainActivity main = startApp(MainActivity.class).get();
        final View badge = main.findViewById(R.id.txt_msgCount);
        // The badge turning visible shows that unread messages exist before the list opens. The
        // later zero count therefore shows that opening the group marked them read.
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);

        Intent intent = new Intent(main, MessageListActivity.class)
                .putExtra(MessageListActivity.KEY_GROUP_ID, 1L).putExtra(MessageListActivity.KEY_STRING_TITLE, "活动消息");
        final MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.msgList_listview);
        // The row count and the RESULT_OK result code are awaited together, since the assertions
        // below need both.
        waitUntil(() -> list.getAdapter().getCount() == 2 && shadowOf(activity).getResultCode() == Activity.RESULT_OK);
        assertEquals("活动消息 (2条)", activity.getActionBar().getTitle());
        assertEquals(0, app().getMessageClient().getUnreadMessagesCount());
        show("messages", activity);
        shown(list.getChildAt(0).findViewById(R.id.txt_title));

        // The first message is kept so the test can check afterwards that the remaining row is a
        // different one.
        AppMessege first = (AppMessege) list.getAdapter().getItem(0);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, list.getAdapter().getItemId(0));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("活动消息 (1条)", activity.getActionBar().getTitle());
        assertEquals(1, app().getMessageClient().getGroupMessage(1L).size());
        // This compares a message id with the row's item id, so the adapter uses message ids as
        // item ids.
        assertNotEquals(first.getMsgId(), list.getAdapter().getItemId(0));
    }
}
