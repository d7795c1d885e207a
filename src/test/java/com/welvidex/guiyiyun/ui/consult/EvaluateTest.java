/*
 * Tests EvaluateActivity, the screen that rates a finished consult, and its share action.
 * openEvaluation logs a seeded user in, creates IndexActivity, sets consult id 5001 on the shared
 * AddOrderData instance, and builds the screen with a consult time and the pharmacist's card.
 * evaluatesConsult submits a rating and a comment, then reads them back from the server through
 * the app client. shareSaysClientIsNotInstalled follows the share menu item into ShareActivity.
 */
package com.welvidex.guiyiyun.ui.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.welvidex.appclient.app.DoctorComment;
import com.welvidex.guiyiyun.AppTest;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.IndexActivity;
import com.welvidex.guiyiyun.ui.order.AddOrderData;
import com.welvidex.share.ShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Evaluating a finished consult, and sharing from the evaluation screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EvaluateTest extends AppTest {

    /**
     * Logs in, then sets the consult id on the shared AddOrderData instance before the screen is
     * built, then passes 125000 ms of consult time and pharmacist ph001's card, fetched through
     * the app client.
     */
    private EvaluateActivity openEvaluation() throws Exception {
        login("13800000001", "123456");
        Robolectric.buildActivity(IndexActivity.class).create();
        AddOrderData.getInstance().setConsId("5001");
        Intent intent = new Intent(app(), EvaluateActivity.class)
                .putExtra(EvaluateActivity.KEY_TIMELONG, 125000L)
                .putExtra(EvaluateActivity.KEY_PHARMACISTCARD, app().getAppClient().getDoctorCard("ph001"));
        return Robolectric.buildActivity(EvaluateActivity.class, intent).setup().get();
    }

    @Test
    public void evaluatesConsult() throws Exception {
        final EvaluateActivity screen = openEvaluation();
        assertEquals("王建国", ((android.widget.TextView) screen.findViewById(R.id.txtPharmName)).getText().toString());
        // 125000 ms is 125 s, which is 2 minutes and 5 seconds, shown as 02分05秒.
        assertEquals("服务时长：02分05秒", ((android.widget.TextView) screen.findViewById(R.id.txtTimeLong)).getText().toString());
        shown(screen.findViewById(R.id.txtPharmName));
        shown(screen.findViewById(R.id.txtTimeLong));
        shown(screen.findViewById(R.id.ratingBarForCons));
        shown(screen.findViewById(R.id.editComment));
        ((RatingBar) screen.findViewById(R.id.ratingBarForCons)).setRating(4);
        ((EditText) screen.findViewById(R.id.editComment)).setText("药师讲得很清楚");
        show("evaluate", screen);
        shown(screen.findViewById(R.id.btnUpdateComment)).performClick();
        // Submitting runs after the click returns, so the test waits for the success toast.
        waitUntil(() -> "评价提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful submit the button is hidden and the comment box is locked, so the
        // consult cannot be rated twice from this screen.
        assertEquals(View.GONE, screen.findViewById(R.id.btnUpdateComment).getVisibility());
        assertFalse(screen.findViewById(R.id.editComment).isEnabled());

        // Reads the first page of 5 comments for ph001; the new comment comes first.
        List<DoctorComment> comments = app().getAppClient().searchDoctorComment("ph001", 0, 5);
        assertEquals("药师讲得很清楚", comments.get(0).getContent());
        assertEquals(4, (int) comments.get(0).getGrade());
    }

    @Test
    public void shareSaysClientIsNotInstalled() throws Exception {
        EvaluateActivity screen = openEvaluation();
        // The share item is passed straight to onOptionsItemSelected, with no menu inflated.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        show("share", share);
        shown(share.findViewById(com.welvidex.share.R.id.shareToWeixinFriends));
        // The sandbox lacks the target app, so clicking shareToWeixinFriends closes the share
        // screen and shows a toast after the click returns.
        share.findViewById(com.welvidex.share.R.id.shareToWeixinFriends).performClick();
        assertTrue(share.isFinishing());
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast says the client app is not installed or is not an official build.
        assertEquals("未安装该客户端应用或该客户端是非官方版本。", ShadowToast.getTextOfLatestToast());
    }
}
