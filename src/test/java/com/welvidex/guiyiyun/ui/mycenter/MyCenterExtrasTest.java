/*
 * Covers four my-center screens with the seed user logged in: commenting on a consult, the
 * feedback list with a new entry added, entering an invite code, and the followed doctors,
 * hospitals and stores. Each test drives the screen and then checks the effect on the server or
 * client. That means the stored comment, the inviter recorded for the account, or the rows loaded
 * in each follow tab's fragment. rowText reads a text view inside a laid-out child row, so every
 * list is awaited to its child count before its rows are read.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidex.guiyiyun.AppTest;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.TitleView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static com.welvidex.guiyiyun.ui.mycenter.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The later version's my-center screens: consult comment, my feedback, invite code, my follows. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCenterExtrasTest extends AppTest {

    @Before
    public void logIn() throws Exception {
        loginSeedUser();
    }

    private static String rowText(ListView list, int row, int id) {
        return shown((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void commentsOnAConsult() throws Exception {
        EvaluateActivity screen = start(EvaluateActivity.class,
                new Intent(app(), EvaluateActivity.class).putExtra("consult_id", 5001L));
        // The submit control sits in the title bar's right header container, and is found through
        // TitleView rather than the activity.
        View submit = ((TitleView) screen.findViewById(R.id.title_bar)).findHeaderChild(R.id.header_layout_rightview_container);
        EditText comment = (EditText) screen.findViewById(R.id.edit_evaluate);
        shown(submit).performClick();
        // Submitting an empty comment sets an error on the field instead of sending it.
        assertEquals("请输入您的评价后再提交", comment.getError().toString());

        comment.setText("药师很耐心");
        // The counter shows the characters typed against the 200 limit, so the five-character
        // comment gives 5/200.
        assertEquals("5/200", shown((TextView) screen.findViewById(R.id.txtCount)).getText().toString());
        show("mycenter_evaluate", screen);
        shown(comment);
        submit.performClick();
        waitUntil(screen::isFinishing);
        assertEquals("评论成功", toast());
        // The comment is read back through the client's comment search for ph001, first of five,
        // which ties consult 5001 to ph001.
        assertEquals("药师很耐心", app().getAppClient().searchDoctorComment("ph001", 0, 5).get(0).getContent());
    }

    @Test
    public void listsMyFeedbackAndAddsOne() throws Exception {
        FeedBackListActivity list = start(FeedBackListActivity.class);
        View empty = list.findViewById(R.id.emptyView);
        // With no feedback yet, the empty view is shown.
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        shown(empty);

        clickText(list, "我要反馈");
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        FeedbackActivity feedback = start(FeedbackActivity.class, edit.intent);
        setText(feedback, R.id.editAdvice, "希望增加夜间药师咨询");
        shadowOf(feedback).clickMenuItem(R.id.menu_option);
        waitUntil(feedback::isFinishing);
        // The editor's result code is passed back to the list by hand, after which the list shows
        // the new entry.
        shadowOf(list).receiveResult(edit.intent, shadowOf(feedback).getResultCode(), null);

        ListView rows = (ListView) list.findViewById(R.id.listView);
        // Both the adapter count and the laid-out child count are awaited, because rowText reads
        // laid-out children.
        waitUntil(() -> rows.getAdapter().getCount() == 1 && rows.getChildCount() == 1);
        show("mycenter_feedback_list", list);
        assertEquals("希望增加夜间药师咨询", rowText(rows, 0, R.id.txtAdvice));
        assertTrue(rowText(rows, 0, R.id.txtDate).length() > 0);
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void entersAnInviteCodeAWrongOneRefused() throws Exception {
        InviteCodeActivity screen = start(InviteCodeActivity.class);
        show("mycenter_invite_code", screen);
        setText(screen, R.id.editCode, "GY9999");
        shown(screen.findViewById(R.id.btnOk)).performClick();
        // The wait ends when the screen's submitTask field is null again.
        waitUntil(() -> screen.submitTask == null);
        assertEquals("记录不存在", toast());
        assertFalse(screen.isFinishing());
        // A rejected code leaves no inviter recorded for the seed account.
        assertNull(server().getInviter(SEED_ACCOUNT));

        // The code typed in lowercase is accepted, and its owner, account 13800000002, is recorded
        // as the seed account's inviter.
        setText(screen, R.id.editCode, "gy1002");
        screen.findViewById(R.id.btnOk).performClick();
        waitUntil(screen::isFinishing);
        assertEquals("邀请码已提交", toast());
        assertEquals("13800000002", server().getInviter(SEED_ACCOUNT));
    }

    @Test
    public void listsWhatIFollow() throws Exception {
        // Following dr001 first gives the doctor tab exactly one row.
        app().getAppClient().focusDoctor("dr001", 1);
        MyFocusActivity screen = start(MyFocusActivity.class);
        // The doctor list lives in the DoctorFocusFragment's view, not in the activity's own
        // layout.
        ListView doctors = (ListView) fragment(screen, DoctorFocusFragment.class).getView().findViewById(R.id.listView);
        waitUntil(() -> doctors.getChildCount() == 1);
        show("mycenter_my_focus", screen);
        assertEquals("赵明", rowText(doctors, 0, R.id.txtName));
        assertEquals("内科  主任医师", rowText(doctors, 0, R.id.txtDetail));

        shown(screen.findViewById(R.id.focusHospitalLL)).performClick();
        // Idling the main looper lets the tab switch take effect before the hospital fragment is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView hospitals = (ListView) fragment(screen, HospitalFocusFragment.class).getView().findViewById(R.id.listView);
        waitUntil(() -> hospitals.getChildCount() == 1);
        assertEquals("贵州医科大学附属医院", rowText(hospitals, 0, R.id.txtName));
        assertFalse(doctors.isShown());

        shown(screen.findViewById(R.id.focusStoreLL)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView stores = (ListView) fragment(screen, StoreFocusFragment.class).getView().findViewById(R.id.listView);
        // The seed user follows two stores, and they are listed in the order checked below.
        waitUntil(() -> stores.getChildCount() == 2);
        assertEquals("同济堂大药房(花果园店)", rowText(stores, 0, R.id.txtName));
        assertEquals("康民大药房(中华北路店)", rowText(stores, 1, R.id.txtName));
        // The selected store tab's label is enabled, while the doctor tab's label is disabled.
        assertTrue(screen.findViewById(R.id.txtStore).isEnabled());
        assertFalse(screen.findViewById(R.id.txtDoc).isEnabled());
    }
}
