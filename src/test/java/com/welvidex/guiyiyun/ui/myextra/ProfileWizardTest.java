/*
 * Drives the four profile steps in order, starting each one from the intent the previous step
 * launched for a result, and checks what the app client reads back as saved after each step. A
 * second test follows the skip path through the title bar's right button and its two-button
 * dialog, then checks that a step receiving a finished result from a later step closes itself.
 * Both tests run with the seed user logged in before each test. They use the base test helpers to
 * start, draw and wait on screens.
 */
package com.welvidex.guiyiyun.ui.myextra;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.TextView;

import com.welvidex.appclient.app.UserInfo;
import com.welvidex.guiyiyun.AppTest;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.TitleView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static com.welvidex.guiyiyun.ui.mycenter.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile wizard: sex, birthday, height and weight saved step by step, or skipped. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileWizardTest extends AppTest {

    @Before
    public void logIn() throws Exception {
        // Runs before every test, so each test starts with the seed user's session, which the
        // steps read from and write to through the app client.
        loginSeedUser();
    }

    /** The next step that the screen opened, waited for (the step saves first). */
    private static ShadowActivity.IntentForResult nextStep(Activity screen, int requestCode) throws Exception {
        // A step saves before it opens the next one, so the started intent can show up only after
        // the save finishes. Polling until an intent is queued keeps the following get from
        // returning null.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        // The request code identifies which step opened it: 111 from sex, 222 from birth and 333
        // from height in the test below.
        assertEquals(requestCode, next.requestCode);
        return next;
    }

    /** Drags the view by (dx, dy) pixels from its centre. */
    private static void drag(View view, float dx, float dy) {
        // All three events share t as their down time and their event times are 50 ms apart, so
        // the view sees one gesture: down at the centre, one move by (dx, dy), then up at the
        // moved point.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private static View skip(Activity screen) {
        // The skip control is the right-side container of the title bar, reached through TitleView
        // instead of an id lookup on the activity.
        return ((TitleView) screen.findViewById(R.id.title_bar)).findHeaderChild(R.id.header_layout_rightview_container);
    }

    @Test
    public void savesSexBirthdayHeightAndWeight() throws Exception {
        SexActivity sex = start(SexActivity.class);
        // Next stays disabled until a sex is chosen.
        assertFalse(sex.findViewById(R.id.btnNext).isEnabled());
        shown(sex.findViewById(R.id.btnWoman)).performClick();
        show("myextra_sex", sex);
        shown(sex.findViewById(R.id.btnNext)).performClick();
        BirthActivity birth = start(BirthActivity.class, nextStep(sex, 111).intent);
        // After the woman button the client reads getSex() as false, while the skip test reads
        // true when nothing was saved.
        assertFalse(app().getAppClient().readUserInfo().getSex());

        CalendarView calendar = ((DatePicker) birth.findViewById(R.id.dataPicker)).getCalendarView();
        shown(calendar);
        // GregorianCalendar months count from zero, so month 4 is May, which is why the saved
        // birthday reads 1988-05-20.
        calendar.setDate(new java.util.GregorianCalendar(1988, 4, 20).getTimeInMillis());
        show("myextra_birth", birth);
        assertTrue(shown(birth.findViewById(R.id.btnNext)).isEnabled());
        birth.findViewById(R.id.btnNext).performClick();
        HeightActivity height = start(HeightActivity.class, nextStep(birth, 222).intent);
        assertEquals("1988-05-20", app().getAppClient().readUserInfo().getBirthday());

        TextView cm = shown((TextView) height.findViewById(R.id.textView1));
        assertEquals("175", cm.getText().toString());
        View ruler = shown(height.findViewById(R.id.custom_view));
        // An upward drag of 50 dp moves the reading from 175 to 180, that is -5 × 10 × density
        // pixels for five centimetres, which is 10 dp per centimetre.
        drag(ruler, 0, -5 * 10 * ruler.getResources().getDisplayMetrics().density);
        assertEquals("180", cm.getText().toString());
        show("myextra_height", height);
        height.findViewById(R.id.btnNext).performClick();
        WeightActivity weight = start(WeightActivity.class, nextStep(height, 333).intent);

        TextView kg = shown((TextView) weight.findViewById(R.id.textView3));
        View horizontalRuler = shown(weight.findViewById(R.id.custom_hor_view));
        // The horizontal ruler is dragged left by 400 dp, 40 steps of 10 dp, and must then read
        // 60. The density is taken from the height screen's ruler.
        drag(horizontalRuler, -40 * 10 * ruler.getResources().getDisplayMetrics().density, 0);
        assertEquals("60", kg.getText().toString());
        show("myextra_weight", weight);
        shown(weight.findViewById(R.id.textView4));
        weight.findViewById(R.id.btnNext).performClick();
        // The last step finishes with RESULT_OK instead of opening another step.
        waitUntil(weight::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(weight).getResultCode());

        UserInfo saved = app().getAppClient().readUserInfo();
        assertEquals(180, saved.getHeight());
        assertEquals(60, saved.getWeight());
        // The weight is also checked on the login info's user, so the logged-in session carries
        // the new value as well as the stored profile.
        assertEquals(60, app().getLoginInfo().getUserInfo().getWeight());
    }

    @Test
    public void canBeSkipped() throws Exception {
        SexActivity sex = start(SexActivity.class);
        // The positive button keeps the user filling in: the dialog closes and the step stays
        // open.
        shown(skip(sex)).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positiveButton).performClick(); // 继续填写
        assertFalse(dialog.isShowing());
        assertFalse(sex.isFinishing());

        skip(sex).performClick();
        dialog = ShadowDialog.getLatestDialog();
        show("myextra_skip", dialog);
        dialog.findViewById(R.id.negativeButton).performClick(); // 不再提醒
        // The negative button ends the wizard at once with RESULT_OK, before any step has saved.
        assertTrue(sex.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sex).getResultCode());
        assertTrue(app().getAppClient().readUserInfo().getSex()); // nothing saved

        // ending at a later step closes the steps before it
        HeightActivity height = start(HeightActivity.class);
        skip(height).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        // The birth step is handed the height step's result code as if its own request 222 had
        // come back. Receiving that code makes birth finish as well, which is how the chain of
        // steps unwinds.
        BirthActivity birth = start(BirthActivity.class);
        Intent toHeight = new Intent(app(), HeightActivity.class);
        birth.startActivityForResult(toHeight, 222);
        shadowOf(birth).receiveResult(toHeight, shadowOf(height).getResultCode(), null);
        assertTrue(birth.isFinishing());
    }
}
