/*
 * Drives the health screens under Robolectric after logging in a seed user, and checks what each
 * screen shows against the server's seeded data. A month chosen in the history dialog loads
 * records, and their chart bars are tapped by position to open a day. Scanned QR cards,
 * family-number edits and threshold pickers go through screens started for a result; `follow` runs
 * each such screen and delivers its result back to the caller. The last test registers fake
 * measuring apps and signatures, checks that the measure button starts only the app signed like
 * this one, then feeds a measurement in and follows it to the result screen and its upload.
 */
package com.welvidex.guiyiyun.ui.health;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.welvidex.guiyiyun.AppTest;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.IndexActivity;
import com.welvidex.guiyiyun.ui.consult.ConsultDoctorActivity;
import com.welvidex.guiyiyun.ui.mydoctor.DoctorListActivity;
import com.welvidex.qrcode.activity.QRCodeCaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static com.welvidex.guiyiyun.ui.mycenter.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Health monitoring: history, a stored measurement, people I care for, family numbers. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HealthMonitorTest extends AppTest {

    /** Chooses the month in the history screen's month dialog. */
    private static void chooseMonth(HealthHistoryDataActivity history, int year, int month) {
        // The dialog opens on this click, so the latest dialog read next is the one it made.
        history.findViewById(R.id.txtDate).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.dataPicker)).updateDate(year, month, 1);
        // Confirming applies the picker's date. DatePicker months count from zero, so a month of
        // 10 in the tests selects the eleventh month.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the bar of the given index in the history's month chart. */
    private static void tapBar(HealthHistoryDataActivity history, int index) {
        // The chart goes through `shown`, which hands the view back; its laid-out size then gives
        // the tap position.
        View chart = shown(history.barChartView.getmChartView());
        // Bars are taken as equal slices of the width, one per record, and the tap lands
        // mid-slice. With 3 records and a 300-pixel chart, index 1 gives x = 300 * 1.5 / 3 = 150;
        // y is half the height.
        float x = chart.getWidth() * (index + 0.5f) / history.records.size(), y = chart.getHeight() / 2f;
        // Down and up share one start time and one point, with the up 50 ms later, so the chart
        // receives a short tap.
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Clicks the container on the right of the title bar, which these screens use for save or for
     * a menu.
     */
    private static void clickTitleRight(Activity activity) {
        activity.findViewById(R.id.header_layout_rightview_container).performClick();
    }

    /** Starts the screen the activity started for a result, lets act run on it, and hands its result back. */
    private static <T extends Activity> T follow(Activity from, Class<T> screen, java.util.function.Consumer<T> act)
            throws Exception {
        // Takes the caller's pending for-result start; the test fails here if it targets another
        // class.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // The new screen is built from that same intent, so it sees the extras its caller put in.
        T next = start(screen, started.intent);
        act.accept(next);
        // `act` has to lead the screen to finish, because its result is read only after
        // `isFinishing` turns true.
        waitUntil(next::isFinishing);
        // Delivering the result with the original intent lets the caller match it to its request.
        shadowOf(from).receiveResult(started.intent, shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
        return next;
    }

    /**
     * Builds a fresh row view from the adapter, so a row's text can be read even when the row is
     * not laid out, then reads the TextView with the given id.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void browsesHistoryByMonthAndOpensADay() throws Exception {
        loginSeedUser();
        HealthHistoryDataActivity history = start(HealthHistoryDataActivity.class);
        // Month 10 is zero-based and loads the eleventh month. The wait holds until the label
        // shows that month and its three records are in.
        chooseMonth(history, 2026, 10);
        waitUntil(() -> "2026-11".equals(text(history, R.id.txtDate)) && history.records != null
                && history.records.size() == 3);
        // Index 1 is the middle of the three bars; tapping it opens that day's measurement with
        // its time, indicators and place.
        tapBar(history, 1);
        // The full date-time label shows that the tapped day has loaded.
        waitUntil(() -> "2026-11-12 21:05:00".equals(text(history, R.id.txtTime)));
        ListView indicators = (ListView) history.findViewById(R.id.listView);
        // Row 2 of the indicator list holds the heart-rate label in text1 and its value in text2.
        assertEquals("HR", row(indicators, 2, android.R.id.text1));
        assertEquals("80", row(indicators, 2, android.R.id.text2));
        assertEquals("贵阳市云岩区中华北路1号", text(history, R.id.txtAddr));
        show("health_history", history);
        shown(history.findViewById(R.id.txtTime));
        shown(history.findViewById(R.id.txtAddr));
        // The indicator list sits below the fold, so the scroll view is moved to its top before
        // its visibility is checked.
        history.findViewById(R.id.scroll).scrollTo(0, indicators.getTop());
        shown(indicators);
    }

    @Test
    public void opensAStoredMeasurementWithTheDoctorsSuggestion() throws Exception {
        loginSeedUser();
        // Keeps the id of the last seeded measurement, in server order, that has a suggestion; it
        // stays 0 if none has one.
        long id = 0;
        for (JSONObject m : server().getMeasures(SEED_ACCOUNT)) {
            if (m.has("suggestion")) id = m.getLong("id");
        }
        // The measure id travels in the extra named health_measure.
        MeasureDetailActivity detail = start(MeasureDetailActivity.class,
                new Intent(app(), MeasureDetailActivity.class).putExtra("health_measure", id));
        waitUntil(() -> text(detail, R.id.txtSuggestion).length() > 0);
        assertEquals("血压偏高，请减少盐的摄入，一周后复测。", text(detail, R.id.txtSuggestion));
        assertEquals("142/92", text(detail, R.id.txtBP));
        assertEquals("80", text(detail, R.id.txtHR));
        // The doctor's name is compared with what the app client returns for that doctor's card,
        // not with a fixed string.
        assertEquals(app().getAppClient().getDoctorCard("dr001").getName(), text(detail, R.id.txtDoctorName));
        show("health_measure_detail", detail);
        for (int view : new int[]{R.id.txtBP, R.id.txtHR, R.id.gy1LL, R.id.txtDoctorName, R.id.txtSuggestion}) {
            shown(detail.findViewById(view));
        }
        assertEquals(View.GONE, detail.findViewById(R.id.zcLL).getVisibility());

        // The consult button uses a plain start, not a start for a result.
        detail.findViewById(R.id.btnConsult).performClick();
        assertEquals(ConsultDoctorActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds the result the QR scanner would return: the account's bytes in URL-safe Base64 with
     * no line breaks or trailing padding, placed after the gophar parameter of a card link.
     */
    private static Intent scanned(String account) {
        String code = new String(Base64.encode(account.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
        return new Intent().putExtra("result", "http://app.clinic.example/card?gophar=" + code);
    }

    @Test
    public void addsByQrCardListsSeesHistoryAndDeletesPeopleICareFor() throws Exception {
        loginSeedUser();
        FriendsListActivity friends = start(FriendsListActivity.class);
        ListView list = (ListView) friends.findViewById(R.id.friend_listView);
        // With no one cared for yet, the empty layout shows, and its guide layout starts the
        // scanner.
        waitUntil(() -> friends.emptyLayout.getVisibility() == View.VISIBLE);
        shown(friends.findViewById(R.id.guide_layout)).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(friends).getNextStartedActivityForResult();
        assertEquals(QRCodeCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Returning a scan of another account's card makes the list open the add screen for that
        // account.
        shadowOf(friends).receiveResult(scan.intent, Activity.RESULT_OK, scanned("13800000002"));

        follow(friends, AddFriendActivity.class, card -> {
            // Checked exceptions are wrapped in AssertionError because `Consumer.accept` cannot
            // throw them.
            try {
                waitUntil(() -> "梅子".equals(text(card, R.id.txt_nick)));
                show("health_add_friend", card);
                shown(card.findViewById(R.id.txt_nick));
                clickText(card, "添加为关心的人");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The add is checked on the server first, then in the list once it reloads.
        assertTrue(server().caresFor(SEED_ACCOUNT, "13800000002"));
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("梅子", row(list, 0, R.id.txt_nick));
        show("health_friends", friends);

        // Tapping the first row starts the history screen for that person, which is then built
        // from the same intent.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowActivity.IntentForResult open = shadowOf(friends).getNextStartedActivityForResult();
        HealthHistoryDataActivity history = start(HealthHistoryDataActivity.class, open.intent);
        assertEquals("梅子", shown((TextView) history.findViewById(R.id.txt_name)).getText().toString());
        // This is the same month as the first test, but the cared-for person has two records in
        // it.
        chooseMonth(history, 2026, 10);
        waitUntil(() -> history.records != null && history.records.size() == 2);
        tapBar(history, 0);
        waitUntil(() -> "2026-11-08 19:30:00".equals(text(history, R.id.txtTime)));
        show("health_friend_history", history);

        // A long press asks for confirmation before deleting, so `confirmDialog` must come right
        // after it.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        confirmDialog();
        waitUntil(() -> list.getAdapter().getCount() == 0);
        assertFalse(server().caresFor(SEED_ACCOUNT, "13800000002"));
    }

    @Test
    public void refusesCardsThatAreNoneOrOwn() throws Exception {
        loginSeedUser();
        FriendsListActivity friends = start(FriendsListActivity.class);
        // The guide layout is clicked at once to start the scanner, without waiting for the empty
        // layout.
        friends.findViewById(R.id.guide_layout).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(friends).getNextStartedActivityForResult();
        // A link with another host and parameter is not a card, so the screen refuses it with a
        // toast.
        shadowOf(friends).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("result", "http://www.appserver.example/?guiyicloud=MTM4MDAwMDAwMDI"));
        assertEquals("无效的二维码名片", toast());
        // The same scanner intent takes a second result: a card of the logged-in account itself is
        // refused as well.
        shadowOf(friends).receiveResult(scan.intent, Activity.RESULT_OK, scanned(SEED_ACCOUNT));
        assertEquals("不能将自己添加为好友", toast());
        // Neither refused result started the add screen.
        assertNull(shadowOf(friends).getNextStartedActivityForResult());
    }

    @Test
    public void keepsUpToFiveFamilyNumbersWithAlertThresholds() throws Exception {
        loginSeedUser();
        FamilyNumManagerActivity manager = start(FamilyNumManagerActivity.class);
        ListView list = (ListView) manager.findViewById(R.id.listView);
        // `kinship` is set once the saved family numbers have loaded.
        waitUntil(() -> manager.kinship != null);
        assertEquals(5, list.getCount()); // four numbers and the add row
        assertEquals("140", text(manager, R.id.txt_high));

        // Position 4, the add row, starts the add screen.
        list.performItemClick(list.getChildAt(4), 4, 0);
        follow(manager, AddFamilyNumActivtity.class, add -> {
            setText(add, R.id.edit_name, "弟弟");
            // A seven-digit phone number is refused. The field gets an error and the screen stays
            // open, so `follow`'s wait for finishing is not yet met.
            setText(add, R.id.edit_phone, "1390000");
            clickTitleRight(add);
            assertNotNull(((EditText) add.findViewById(R.id.edit_phone)).getError());
            assertFalse(add.isFinishing());
            // An eleven-digit number is accepted, and the second save finishes the screen.
            setText(add, R.id.edit_phone, "13900000005");
            try {
                show("health_add_family_num", add);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            shown(add.findViewById(R.id.edit_phone));
            clickTitleRight(add);
        });
        // The list now has five numbers and the add row. The new number takes position 4 and
        // pushes the add row to 5, where a tap only toasts that the limit is reached.
        assertEquals(6, list.getCount());
        assertEquals("13900000005", row(list, 4, R.id.txt_phone));
        list.performItemClick(list.getChildAt(5), 5, 0);
        assertEquals("最多只能添加5个亲情号码", toast());

        // The high threshold is set with three digit pickers: 1, 5 and 0 read as 150.
        manager.findViewById(R.id.high_layout).performClick();
        follow(manager, NumberPickerActivity.class, picker -> {
            ((NumberPicker) picker.findViewById(R.id.numberPicker1)).setValue(1);
            ((NumberPicker) picker.findViewById(R.id.numberPicker2)).setValue(5);
            ((NumberPicker) picker.findViewById(R.id.numberPicker3)).setValue(0);
            picker.findViewById(R.id.btnOk).performClick();
        });
        // The low threshold hides the hundreds picker, so 8 and 5 give 85.
        manager.findViewById(R.id.low_layout).performClick();
        follow(manager, NumberPickerActivity.class, picker -> {
            assertEquals(View.GONE, picker.findViewById(R.id.numberPicker1).getVisibility());
            ((NumberPicker) picker.findViewById(R.id.numberPicker2)).setValue(8);
            ((NumberPicker) picker.findViewById(R.id.numberPicker3)).setValue(5);
            picker.findViewById(R.id.btnOk).performClick();
        });
        // Clicking the check box toggles the alert switch, which the saved record below shows as
        // enabled.
        manager.findViewById(R.id.check_box).performClick();
        assertEquals("150", text(manager, R.id.txt_high));
        assertEquals("85", text(manager, R.id.txt_low));
        show("health_family_numbers", manager);
        shown(manager.findViewById(R.id.txt_high));
        shown(manager.findViewById(R.id.txt_low));

        // The title's right action saves and closes the screen. The server record then holds the
        // fifth name and phone and both thresholds.
        clickTitleRight(manager);
        waitUntil(manager::isFinishing);
        JSONObject saved = server().getKinship(SEED_ACCOUNT);
        assertEquals("弟弟", saved.getString("name5"));
        assertEquals("13900000005", saved.getString("phone5"));
        assertEquals(150, saved.getInt("highValue"));
        assertEquals(85, saved.getInt("lowValue"));
        assertTrue(saved.getBoolean("enabled"));
    }

    @Test
    public void seesTheLatestMeasurementAndTheBloodPressureAndPulseCharts() throws Exception {
        loginSeedUser();
        HealthMeasureActivity measure = start(HealthMeasureActivity.class);
        // Waits for the latest reading to show and for `resultTask` to be cleared, so loading has
        // ended before the other fields are read.
        waitUntil(() -> "128/82".equals(text(measure, R.id.txtBP)) && measure.resultTask == null);
        assertEquals("75", text(measure, R.id.txtHR));
        assertEquals("最近一次:2026-12-02 08:10:00", text(measure, R.id.txtRecentDate));
        show("health_measure", measure);
        for (int view : new int[]{R.id.txtBP, R.id.txtHR, R.id.gzLL, R.id.txtRecentDate}) {
            shown(measure.findViewById(view));
        }
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) measure.findViewById(R.id.viewpager);
        // The pager's parent is the card that holds the charts; the card's grandparent is the view
        // that scrolls.
        View card = (View) pager.getParent();
        ((View) card.getParent().getParent()).scrollTo(0, card.getTop()); // scrolled down to the charts
        shown(measure.findViewById(R.id.layoutBP));
        shown(measure.findViewById(R.id.imgRight));
        show("health_measure_bp", measure);
        // Page 1 of the pager is the pulse chart; moving without animation makes it current at
        // once.
        pager.setCurrentItem(1, false);
        shown(measure.findViewById(R.id.layoutPR));
        shown(measure.findViewById(R.id.imgLeft));
        show("health_measure_pulse", measure);

        // The title's right action opens a popup, and its first item starts the history screen.
        clickTitleRight(measure);
        measure.popupWindow.getContentView().findViewById(R.id.item1).performClick();
        assertEquals(HealthHistoryDataActivity.class.getName(),
                shadowOf(measure).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void receivesAMeasurementShowsItAndUploadsIt() throws Exception {
        login("13800000003", "333333"); // no private doctor yet: a free sign is offered
        // Sets what the location client reports, so the uploaded measurement carries this address.
        LocationClient.setDevicePosition(app(), 26.58, 106.71, "贵州省", "贵阳市", "云岩区", "贵阳市云岩区中华北路10号");
        // Measuring apps are looked up by this action; the same instance is used to register the
        // fake resolvers.
        Intent wme = new Intent("com.welvidex.guiyiyun.wme.measure");
        Robolectric.buildActivity(IndexActivity.class).create();
        ActivityController<HealthMeasureActivity> controller = Robolectric.buildActivity(HealthMeasureActivity.class).setup();
        HealthMeasureActivity measure = controller.get();
        for (String app : new String[]{"com.example.other", "com.welvidex.wme2"}) { // another app's first: not signed like this one
            // Each pass registers one more app for the action and clicks measure again.
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".MeasureActivity";
            shadowOf(app().getPackageManager()).addResolveInfoForIntent(wme, info);
            measure.findViewById(R.id.btnToMeasure).performClick();
        }
        assertNull(shadowOf(measure).getNextStartedActivity()); // the token goes to neither: the download is offered
        // Installs the second app with a signature and gives this app the same signatures, so the
        // two now match.
        PackageInfo signed = new PackageInfo();
        signed.packageName = "com.welvidex.wme2";
        signed.signatures = new Signature[]{new Signature("0a0b0c")};
        // `getInternalMutablePackageInfo` edits this app's own package record in place.
        shadowOf(app().getPackageManager()).installPackage(signed);
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures = signed.signatures;

        // With a matching app present, the click starts it directly and passes the login token and
        // upload URL as extras.
        measure.findViewById(R.id.btnToMeasure).performClick();
        Intent toWme = shadowOf(measure).getNextStartedActivity();
        assertEquals("com.welvidex.guiyiyun.wme.measure", toWme.getAction());
        assertEquals("com.welvidex.wme2", toWme.getPackage());
        assertEquals(app().getAppClient().getToken(), toWme.getStringExtra("tokenid"));
        assertEquals(app().getAppClient().getUploadDataUrl(), toWme.getStringExtra("updataUrl"));

        // A measurement arrives as a new intent to the running measure screen.
        controller.newIntent(new Intent().putExtra("hr", 76).putExtra("ansAge", 39).putExtra("time", "2026-12-18 09:00:00")
                .putExtra("ansBalance", 1.2f).putExtra("vlf", 800.5f).putExtra("lf", 400.25f).putExtra("hf", 320f)
                .putExtra("tp", 1600.5f).putExtra("sdnn", 45f).putExtra("bpHigh", 260).putExtra("bpLow", 166)
                .putExtra("rawData", "512,520,600,760,450,512,530,512"));
        // The measure screen answers by starting the result screen for a result, which is built
        // from that intent.
        ShadowActivity.IntentForResult toResult = shadowOf(measure).getNextStartedActivityForResult();
        MeasureResultActivity result = start(MeasureResultActivity.class, toResult.intent);
        // The result screen is ready once the sign button shows the free-sign offer meant for
        // users without a private doctor.
        waitUntil(() -> "免费签约医生".equals(((TextView) result.findViewById(R.id.btn_sign)).getText().toString()));
        // The raw extras were 260 and 166 and the screen shows 130/83, half of each. The upload
        // stores the same 130 as hdp.
        assertEquals("130/83", text(result, R.id.txtBP));
        assertEquals("76", text(result, R.id.txtHR));
        assertEquals("46", text(result, R.id.txtAge)); // the user's age, for the autonomic-age gauge
        assertEquals("贵阳市云岩区中华北路10号", text(result, R.id.txtAddr));
        // The first of this user's measures on the server is taken to be this upload.
        JSONObject uploaded = server().getMeasures("13800000003").get(0);
        assertEquals("2026-12-18 09:00:00", uploaded.getString("time"));
        assertEquals(130, uploaded.getInt("hdp"));
        assertEquals("贵阳市云岩区中华北路10号", uploaded.getString("address"));
        show("health_measure_result", result);
        for (int view : new int[]{R.id.txtBP, R.id.txtHR, R.id.txtAge, R.id.gzLL, R.id.sign_a_doctor_layout, R.id.btn_sign}) {
            shown(result.findViewById(view));
        }
        result.findViewById(R.id.scroll).scrollTo(0, 100000); // to the bottom: where it was taken
        shown(result.findViewById(R.id.txtAddr));

        // Signing starts the doctor list for a result and passes the uploaded record's rootId
        // under ROOTI_ID.
        result.findViewById(R.id.btn_sign).performClick();
        Intent sign = shadowOf(result).getNextStartedActivityForResult().intent;
        assertEquals(DoctorListActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals(uploaded.getString("rootId"), sign.getStringExtra("ROOTI_ID"));
    }
}
