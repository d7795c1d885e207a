/*
 * Tests the update check that MainActivity starts silently. A fake server publishes a client
 * version, and UpdateService, built from the started intent, either offers the update through
 * UpdateDialogActivity or stops by itself. In the first test the dialog's right button answers by
 * sending an intent back to the same service controller. Its second start command downloads the
 * update and posts one notification. The second test shows that a version such as "2.3" ends the
 * check with no dialog started.
 */
package com.welvidex.guiyiyun.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.welvidex.guiyiyun.AppTest;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.UpdateDialogActivity;
import com.welvidex.guiyiyun.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics let show draw the dialog as on a device.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateServiceTest extends AppTest {

    @Test
    public void updateCheckFindsANewerVersionOffersItAndDownloadsIt() throws Exception {
        // the server publishes 2.3.0.0701 for the app (type 0); 2.2.9.0603 is still compatible
        server().setClientVersion(0, "2.3.0.0701", "2.0.0.0101");

        // MainActivity starts the check silently
        MainActivity main = startApp(MainActivity.class).get();
        Intent check = nextStartedService();
        assertEquals(UpdateService.class.getName(), check.getComponent().getClassName());
        // Start id 1 is the first command. The user's answer later goes in as id 2 on this same
        // controller, so one service instance handles both.
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, check).create().startCommand(0, 1);
        // The check finishes asynchronously. Peeking leaves the dialog intent in place for the
        // next line to take.
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent offer = shadowOf(app()).getNextStartedActivity();
        assertEquals(UpdateDialogActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals(2, offer.getIntExtra(UpdateDialogActivity.KEY_RET, 0)); // optional update

        UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, offer).setup().get();
        assertEquals("最新版本:v2.3.0.0701", ((TextView) dialog.findViewById(R.id.txt_version)).getText().toString());
        assertEquals("取  消", ((TextView) dialog.findViewById(R.id.btn_left)).getText().toString());
        show("update_offer", dialog);
        shown(dialog.findViewById(R.id.txt_version));
        shown(dialog.findViewById(R.id.btn_left));
        // The right button answers by starting the service again with a button id extra, not by
        // calling it.
        shown(dialog.findViewById(R.id.btn_right)).performClick();
        Intent answer = shadowOf(dialog).getNextStartedService();
        assertEquals(UpdateService.CODE_RIGHT_BUTTON_ID, answer.getIntExtra(UpdateService.KEY_BUTTON_ID, 0));

        service.withIntent(answer).startCommand(0, 2);
        final NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Done when exactly one notification is posted and its content text is the
        // download-complete message.
        waitUntil(() -> shadowOf(manager).getAllNotifications().size() == 1
                && "下载完成,点击安装".equals(shadowOf(manager.getActiveNotifications()[0].getNotification()).getContentText()));
    }

    @Test
    public void aSilentCheckThatGetsAMalformedVersionStopsWithoutAnOffer() throws Exception {
        server().setClientVersion(0, "2.3", "2.0.0.0101");
        startApp(MainActivity.class).get();
        UpdateService service = Robolectric.buildService(UpdateService.class, nextStartedService()).create().startCommand(0, 1).get();
        // Waiting for stopSelf ensures the check has ended before asserting that no dialog was
        // started.
        waitUntil(() -> shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }
}
