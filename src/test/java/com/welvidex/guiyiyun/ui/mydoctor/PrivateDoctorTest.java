/*
 * Robolectric tests of the private-doctor screens, each logging in the seed user with
 * loginSeedUser and opening a screen through Screens.start. Navigation is followed by hand: open
 * takes the latest intent a screen recorded, checks its target and builds that screen, while
 * payPage polls until the pay page's for-result intent appears. status reads a contract row
 * straight from server() by sign id, so the tests can confirm what signing, paying, deleting or
 * changing a doctor did there. Sign ids 1 to 3 are seeded contracts, and 4 is the one the signing
 * test creates.
 */
package com.welvidex.guiyiyun.ui.mydoctor;

import static com.welvidex.guiyiyun.ui.mycenter.Screens.confirmDialog;
import static com.welvidex.guiyiyun.ui.mycenter.Screens.findByText;
import static com.welvidex.guiyiyun.ui.mycenter.Screens.start;
import static com.welvidex.guiyiyun.ui.mycenter.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvidex.guiyiyun.AppTest;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.CordovaActivity;
import com.welvidex.guiyiyun.ui.consult.DoctorDetailActivity2;
import com.welvidex.guiyiyun.ui.healthreport.HealthReportDetailActivity;
import com.welvidex.guiyiyun.ui.health.HealthMeasureActivity;
import com.welvidex.guiyiyun.ui.health.UserArchivesActivity;
import com.welvidex.guiyiyun.ui.order.PayActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The private-doctor screens against the stand-in app server: the home with the signed doctors, doctors to
 * sign, signing and paying (the pay stand-ins answer unpaid), my contracts with their services, deleting and changing
 * a contract, health assessments, doctor recommendations and the health archive.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivateDoctorTest extends AppTest {

    /**
     * Both overloads pass the TextView through shown before reading its text as a String. The View
     * overload reads rows of lists, pager pages and grid cells.
     */
    private static String text(Activity screen, int id) {
        return shown((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return shown((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first column of the server's contract row for signId, or null when there is no
     * such row. assertNull(status(n)) therefore means no contract with that id exists.
     */
    private String status(long signId) {
        String[] contract = server().getPrivateDoctorContract(signId);
        return contract == null ? null : contract[0];
    }

    /**
     * getNextStartedActivity consumes the recorded intent. Building the target from that intent
     * keeps the extras the previous screen set, such as the account or the signId.
     */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** The pay page that the screen opens for a result, once its order is submitted. */
    private static Intent payPage(Activity screen) throws Exception {
        // A one-element array lets the lambda store the intent it finds. Each poll takes the next
        // for-result intent and keeps it only if it targets PayActivity; others are consumed and
        // skipped. The wait ends as soon as a match is held.
        Intent[] pay = new Intent[1];
        waitUntil(() -> {
            ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
            if (next != null && PayActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                pay[0] = next.intent;
            }
            return pay[0] != null;
        });
        return pay[0];
    }

    @Test
    public void homeShowsTheSignedDoctorsAndItsFeatures() throws Exception {
        loginSeedUser();
        PrivateDoctorActivity home = start(PrivateDoctorActivity.class);
        // The pager's adapter is set only once the signed doctors have loaded, so the test waits
        // before counting pages.
        waitUntil(() -> home.viewPager.getAdapter() != null);
        show("mydoctor_home", home);

        assertEquals(1, home.viewPager.getAdapter().getCount()); // the contract in force; the expired one is not here
        View page = home.viewPager.getChildAt(0);
        assertEquals("赵明", text(page, R.id.txtDoctorName));
        assertEquals("贵州医科大学附属医院", text(page, R.id.txt_hospital));
        assertEquals("包年服务 剩余320天", text(page, R.id.txtPlanName));
        assertEquals(View.GONE, home.findViewById(R.id.selectBtnLL).getVisibility()); // one page: no arrows
        GridView grid = (GridView) home.findViewById(R.id.gridView);
        // Grid cells are read by index: cell 3 is the health-assessment feature, cell 2 opens a
        // web page, and cell 1 opens the health archive.
        assertEquals("健康评估", text(grid.getChildAt(3), R.id.txtTitle));

        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(CordovaActivity.class.getName(), web.getComponent().getClassName());
        // The web screen's URL is the server's base URL joined with the page path, so the check
        // holds on whatever port the server listens.
        assertEquals(server().getBaseUrl() + "/page/private_doctor_health.html", web.getStringExtra("web_url"));
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(HealthLocusActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listsDoctorsToSignAndOpensOne() throws Exception {
        loginSeedUser();
        MyPrivateDoctorListActivity mine = start(MyPrivateDoctorListActivity.class);
        // Passing null as the clicked view is enough for the handler, which only starts
        // DoctorListActivity.
        mine.onSignDocClick(null);
        DoctorListActivity doctors = open(mine, DoctorListActivity.class);
        ListView list = (ListView) doctors.findViewById(R.id.doctor_list_view);
        // The doctor list fills asynchronously, so the test waits for at least one row before
        // counting.
        waitUntil(() -> list.getAdapter().getCount() > 0);
        show("mydoctor_doctor_list", doctors);
        assertEquals(2, list.getAdapter().getCount()); // the doctors with packages, pharmacists not
        assertEquals("孙丽", text(list.getChildAt(1), R.id.pharName));

        // Tapping row 1 opens doctor detail 2 for a result. The intent carries the doctor's
        // account and detail_sourse 1, which marks the detail as opened for signing.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent detail = shadowOf(doctors).getNextStartedActivityForResult().intent;
        assertEquals(DoctorDetailActivity2.class.getName(), detail.getComponent().getClassName());
        assertEquals("dr002", detail.getStringExtra("account"));
        assertEquals(1, detail.getIntExtra("detail_sourse", 0)); // opened to sign

        // opened for a free signing (after a measurement), only the doctor with a free package is listed
        DoctorListActivity free = start(DoctorListActivity.class, new Intent(app(), DoctorListActivity.class)
                .putExtra("FREE", true).putExtra("type", 1).putExtra("ROOTI_ID", "7"));
        // The FREE, type and ROOTI_ID extras narrow the same screen to a single row, the doctor
        // who was row 1 of the full list.
        ListView freeList = (ListView) free.findViewById(R.id.doctor_list_view);
        waitUntil(() -> freeList.getAdapter().getCount() > 0);
        assertEquals(1, freeList.getAdapter().getCount());
        assertEquals("孙丽", text(freeList.getChildAt(0), R.id.pharName));
    }

    @Test
    public void signsADoctorWhoseOrderStaysUnpaid() throws Exception {
        loginSeedUser();
        // as doctor detail 2 opens it when the user confirms signing dr002 (his contract with dr002 has expired)
        PrivateDoctorOrderActivity order = start(PrivateDoctorOrderActivity.class,
                new Intent(app(), PrivateDoctorOrderActivity.class).putExtra("account", "dr002"));
        // dropDownPopup is created once the packages have loaded, so the wait guards both the text
        // checks and the click below.
        waitUntil(() -> order.dropDownPopup != null);
        // Before a paid package is chosen, the first package is shown and btn_pay is gone.
        assertEquals("免费体验", text(order, R.id.goods_name));
        assertEquals(View.GONE, order.findViewById(R.id.btn_pay).getVisibility());

        order.findViewById(R.id.goods_name).performClick(); // the packages on sale: the one off sale is not offered
        ListView packages = (ListView) order.dropDownPopup.getContentView().findViewById(R.id.listView);
        assertEquals(2, packages.getAdapter().getCount());
        // A null view with position 1 selects the second package offered. The screen then shows
        // that package's name, price and duration.
        packages.performItemClick(null, 1, 1);
        assertEquals("包月服务", text(order, R.id.goods_name));
        assertEquals("￥99.0", text(order, R.id.txt_accont_new));
        assertEquals("30天", text(order, R.id.txt_time));
        order.findViewById(R.id.btn_agree_rules).performClick();
        show("mydoctor_sign_and_pay", order);
        assertTrue(((CheckBox) order.findViewById(R.id.zfb_sign)).isChecked()); // Alipay unless WeChat is chosen
        order.findViewById(R.id.btn_pay).performClick();

        // The returned intent carries order number 4, the new contract's sign id. orderPay is the
        // chosen price 99.0, compared with a 0.001 tolerance because it is a double.
        Intent pay = payPage(order);
        assertEquals("4", pay.getStringExtra("orderNum")); // the new contract's order
        assertEquals(99.0, pay.getDoubleExtra("orderPay", 0), 0.001);
        assertEquals("99", status(4)); // signed, not paid
        start(PayActivity.class, pay); // the pay page answers unpaid

        // The canceled result is delivered by hand. The order screen answers by starting
        // PrivateDoctorActivity, and the contract status stays unchanged.
        shadowOf(order).receiveResult(pay, Activity.RESULT_CANCELED, null);
        assertEquals(PrivateDoctorActivity.class.getName(),
                shadowOf(order).getNextStartedActivity().getComponent().getClassName());
        order.sendBroadcast(new Intent("com.welvidex.guiyiyun.WX_PAY_RESULT")); // as a WeChat pay ending tells
        // The broadcast is handled asynchronously, so the test waits for the toast instead of
        // reading it at once.
        waitUntil(() -> "订单未支付".equals(toast()));
        assertEquals("99", status(4));

        // the unpaid contract is paid from its detail: its own order, the package fixed
        MyDoctorDetailActivity detail = start(MyDoctorDetailActivity.class, new Intent(app(),
                MyDoctorDetailActivity.class).putExtra("account", "dr002").putExtra("signId", 4L));
        waitUntil(() -> detail.signDetail != null);
        // For an unpaid contract the right button offers payment. For the contract in force, the
        // contracts test shows a consultation there instead.
        assertEquals("立即支付", text(detail, R.id.btnRight));
        // The empty loop consumes every intent recorded so far. Without it, open would read an
        // older intent instead of the one the pay button starts.
        while (shadowOf(detail).getNextStartedActivity() != null) { // the screens started before
        }
        detail.findViewById(R.id.btnRight).performClick();
        // peek waits without consuming the intent, so open can still take it.
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        PrivateDoctorOrderActivity again = open(detail, PrivateDoctorOrderActivity.class);
        assertEquals("包月服务", text(again, R.id.goods_name));
        // The hidden drop-down arrow means the package of an existing order cannot be changed.
        assertEquals(View.INVISIBLE, again.findViewById(R.id.img_drop_down).getVisibility());
        again.onGoToPayClick(null);
        assertEquals("4", payPage(again).getStringExtra("orderNum"));
        assertEquals("99", status(4));
        assertNull(status(5)); // no second contract
    }

    @Test
    public void signingRefusesADoctorAlreadySignedAndWeChatWithoutItsApp() throws Exception {
        loginSeedUser();
        // dr001 already has a contract in force with the seed user, so signing again is refused
        // once the request reaches the server.
        PrivateDoctorOrderActivity order = start(PrivateDoctorOrderActivity.class,
                new Intent(app(), PrivateDoctorOrderActivity.class).putExtra("account", "dr001"));
        waitUntil(() -> order.dropDownPopup != null);
        order.onAgreeRulesClick(null);
        order.findViewById(R.id.wx_layout).performClick();
        // With the wx option chosen, paying stops at the client check and shows a toast.
        order.onGoToPayClick(null);
        assertEquals("您没有安装微信客户端，请下载后再试", toast()); // the WeChat stand-in: not installed

        // Switching to the zfb option passes that check. The server then refuses the duplicate,
        // and the screen shows confirmDialog with that message and finishes once it is confirmed.
        order.findViewById(R.id.zfb_layout).performClick();
        order.onGoToPayClick(null);
        waitUntil(() -> order.confirmDialog != null && order.confirmDialog.isShowing());
        show("mydoctor_duplicate_sign", order.confirmDialog);
        assertTrue(((TextView) order.confirmDialog.findViewById(R.id.message)).getText().toString()
                .startsWith("无法重复签约私人医生"));
        confirmDialog();
        assertTrue(order.isFinishing());
        assertNull(status(4)); // no new contract
    }

    @Test
    public void listsMyContractsAndOpensOneWithItsServicesPaged() throws Exception {
        loginSeedUser();
        MyPrivateDoctorListActivity mine = start(MyPrivateDoctorListActivity.class);
        ListView list = (ListView) mine.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        show("mydoctor_my_doctors", mine);
        // Only the seed user's two contracts are listed. Row 0 is the expired contract, and row 1
        // is the one in force.
        assertEquals(2, list.getAdapter().getCount()); // the other user's contract is not listed
        assertEquals("孙丽", text(list.getChildAt(0), R.id.txtDoctorName));
        assertEquals("已过期", text(list.getChildAt(0), R.id.txtDay));
        assertEquals("剩余320天", text(list.getChildAt(1), R.id.txtDay));

        // The click passes the adapter's own item id for row 1, as a real tap would.
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        MyDoctorDetailActivity detail = open(mine, MyDoctorDetailActivity.class);
        // The wait ends when the first page of services is in and no page load is still running.
        waitUntil(() -> detail.adapter.getCount() > 0 && !detail.loadingMore);
        show("mydoctor_contract", detail);
        assertEquals("赵明", text(detail, R.id.txtDoctorName));
        assertEquals("剩余天数 320", text(detail, R.id.txtDay));
        assertEquals("签约日期：2015-05-01", text(detail, R.id.txtSignTime));
        assertEquals("包年服务", text(detail, R.id.txtPlanName));
        assertEquals("剩余上门次数 3", text(detail, R.id.txtServiceCount));
        assertEquals("图文咨询", text(detail, R.id.btnCons));
        assertEquals("视频咨询", text(detail, R.id.btnRight));
        assertEquals(5, detail.adapter.getCount()); // the first page of the seven services, newest first
        assertEquals("健康评估：血压控制良好", ((com.welvidex.appclient.app.DoctorComment) detail.adapter.getItem(0))
                .getContent());

        // Selecting the last row scrolls the list to its end, which makes the screen fetch the
        // next page. The wait holds until all seven records are in, after which the footer reports
        // the end and loadFinished is set.
        detail.detailList.setSelection(detail.detailList.getCount() - 1); // to the end: the next page
        waitUntil(() -> detail.adapter.getCount() == 7 && !detail.loadingMore);
        assertEquals("没有更多服务记录了", detail.footText.getText().toString());
        assertTrue(detail.loadFinished);
    }

    @Test
    public void deletesAContractNoLongerInForce() throws Exception {
        loginSeedUser();
        MyDoctorDetailActivity detail = start(MyDoctorDetailActivity.class, new Intent(app(),
                MyDoctorDetailActivity.class).putExtra("account", "dr002").putExtra("signId", 2L));
        waitUntil(() -> detail.signDetail != null);
        assertEquals("已过期", text(detail, R.id.txtDay));
        // For an expired contract the right button is gone and the left one deletes.
        assertEquals(View.GONE, detail.findViewById(R.id.btnRight).getVisibility());
        assertEquals("删除", text(detail, R.id.btnLeft));
        detail.findViewById(R.id.btnLeft).performClick();
        show("mydoctor_delete_confirm", ShadowDialog.getLatestDialog());
        confirmDialog();

        waitUntil(detail::isFinishing);
        assertEquals("删除成功", toast());
        assertNull(status(2));
        Intent list = shadowOf(detail).getNextStartedActivity(); // the list comes back and loads again
        assertEquals(MyPrivateDoctorListActivity.class.getName(), list.getComponent().getClassName());
        // The flag is tested with a bit mask, because the intent may carry other flags as well.
        assertTrue((list.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        try { // a contract in force is not deleted, nor another user's
            app().getAppClient().updatePrivateDoctorSign("delete", 1, 0);
            throw new AssertionError("deleted a contract in force");
        } catch (Exception e) {
            assertEquals("当前状态不允许该操作", e.getMessage());
        }
        try {
            app().getAppClient().updatePrivateDoctorSign("delete", 3, 0);
            throw new AssertionError("deleted another user's contract");
        } catch (Exception e) {
            assertEquals("记录不存在", e.getMessage());
        }
        // Both refused contracts still hold the status they were seeded with.
        assertEquals("1", status(1));
        assertEquals("1", status(3));
    }

    @Test
    public void changesTheDoctorWithReasons() throws Exception {
        loginSeedUser();
        // as doctor detail 2 opens it for the change: the contract in force with dr001, and the new doctor dr002
        Intent intent = new Intent(app(), ChangeDoctorActivity.class)
                .putExtra("PRIVATE_DOCTOR_DETAIL", app().getAppClient().getPrivateDoctorSignDetail(1))
                .putExtra("DOCTOR_DETAIL", app().getAppClient().getDoctorDetail("dr002"));
        // Both extras are fetched through the app client beforehand, so the screen starts from
        // objects the server returned.
        ChangeDoctorActivity change = start(ChangeDoctorActivity.class, intent);
        assertEquals("赵明(贵州医科大学附属医院,内科)", text(change, R.id.describ_old));
        assertEquals("孙丽(贵阳市妇幼保健院,儿科)", text(change, R.id.describ_new));
        ((CheckBox) change.findViewById(R.id.check1)).setChecked(true);
        ((CheckBox) change.findViewById(R.id.check5)).setChecked(true);
        ((EditText) shown(change.findViewById(R.id.edit_reason))).setText("需要儿科医生");
        show("mydoctor_change_doctor", change);
        // The confirm button is found by its label rather than by an id.
        findByText(change.getWindow().getDecorView(), "确定更换").performClick();

        waitUntil(change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        String[] contract = server().getPrivateDoctorContract(1);
        assertEquals("dr002", contract[1]);
        // contract[1] is the new doctor's account. contract[2] is the reason text: check1's label,
        // a comma, then check5's label followed by the edit_reason text.
        assertEquals("医生回复不及时,其他原因:需要儿科医生", contract[2]);

        // a doctor one already has a contract with cannot be taken again
        ChangeDoctorActivity again = start(ChangeDoctorActivity.class, new Intent(app(), ChangeDoctorActivity.class)
                .putExtra("PRIVATE_DOCTOR_DETAIL", app().getAppClient().getPrivateDoctorSignDetail(1))
                .putExtra("DOCTOR_DETAIL", app().getAppClient().getDoctorDetail("dr002")));
        // The contract now belongs to dr002, so asking to change to dr002 again shows an alert
        // dialog and leaves the screen open.
        again.onChangeCLick(null);
        waitUntil(() -> again.alertDialog != null && again.alertDialog.isShowing());
        assertFalse(again.isFinishing());
    }

    @Test
    public void listsHealthAssessmentsAndOpensOne() throws Exception {
        loginSeedUser();
        HealthAssessActivity assessments = start(HealthAssessActivity.class);
        // The adapter is set once the assessments have loaded.
        waitUntil(() -> assessments.adapter != null);
        show("mydoctor_assessments", assessments);
        assertEquals(2, assessments.adapter.getCount()); // the other user's is not listed
        View first = assessments.listView.getChildAt(0);
        assertEquals("第二季度健康评估", text(first, R.id.txtTitle));
        assertEquals("2015-06-12", text(first, R.id.txtDate));
        assertEquals("赵明 贵州医科大学附属医院", text(first, R.id.txt_hospital)); // the doctor and his unit

        assessments.listView.performItemClick(first, 0, assessments.adapter.getItemId(0));
        HealthAssessDetailActivity report = open(assessments, HealthAssessDetailActivity.class);
        // The detail loads asynchronously, and a non-empty summary shows that it has been filled.
        waitUntil(() -> ((TextView) report.findViewById(R.id.txt_summry)).length() > 0);
        show("mydoctor_assessment", report);
        assertEquals("No.PG2015060001", text(report, R.id.txt_num));
        assertEquals("张三", text(report, R.id.txt_username));
        assertEquals("男", text(report, R.id.txt_gender));
        assertEquals("30", text(report, R.id.txt_age)); // at the time of the assessment
        assertEquals("评估结果：良好", text(report, R.id.resultTitle));
        assertEquals("血压控制良好，继续低盐低脂饮食，每周运动三次以上。", text(report, R.id.txt_summry));
        View sign = report.findViewById(R.id.txt_doc_sign);
        ((ScrollView) sign.getParent().getParent()).scrollTo(0, sign.getBottom()); // the doctor signs at the end
        assertEquals("赵明", text(report, R.id.txt_doc_sign));
        shown(report.findViewById(R.id.circle_pro)); // grade 1: the score ring shows
    }

    @Test
    public void listsDoctorRecommendations() throws Exception {
        loginSeedUser();
        DoctorRecommendActivity recommendations = start(DoctorRecommendActivity.class);
        ListView list = (ListView) recommendations.findViewById(R.id.list);
        // The recommendations list fills asynchronously, so the test waits for at least one entry.
        waitUntil(() -> recommendations.doctors.size() > 0);
        show("mydoctor_recommendations", recommendations);
        assertEquals(2, recommendations.doctors.size());
        assertEquals("高血压患者的饮食建议", text(list.getChildAt(0), R.id.txtTitle));
        assertEquals("推荐医生：赵明", text(list.getChildAt(0), R.id.txt_hospital));

        // The id passed here, 21, matches the number in the expected page path.
        list.performItemClick(list.getChildAt(0), 0, 21);
        Intent web = shadowOf(recommendations).getNextStartedActivity();
        assertEquals(CordovaActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server().getBaseUrl() + "/page/recommend_21.html", web.getStringExtra("web_url"));
    }

    @Test
    public void showsTheHealthArchive() throws Exception {
        loginSeedUser();
        HealthLocusActivity locus = start(HealthLocusActivity.class);
        LinearLayout reports = (LinearLayout) locus.findViewById(R.id.reportLL);
        // Report rows are added to reportLL after loading, so the test waits for the first one.
        waitUntil(() -> reports.getChildCount() > 0);
        show("mydoctor_health_archive", locus);
        assertEquals("健康档案", ((TextView) findByText(locus.getWindow().getDecorView(), "健康档案")).getText());
        assertEquals("张三", text(locus, R.id.txt_name));
        assertEquals("172厘米", text(locus, R.id.txt_height));
        // Only the label is checked, because the reading that follows it depends on the latest
        // measurement.
        assertTrue(text(locus, R.id.txtBP).contains("血压 ")); // the latest measurement
        assertEquals(2, reports.getChildCount());
        assertEquals("2015年度健康体检", text(reports.getChildAt(0), R.id.txtTitle));

        // Tapping the second report starts HealthReportDetailActivity with key_id 2. The
        // personal-file text and the blood-pressure row each open their own screens.
        reports.getChildAt(1).performClick();
        Intent report = shadowOf(locus).getNextStartedActivity();
        assertEquals(HealthReportDetailActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(2L, report.getLongExtra("key_id", 0));
        locus.findViewById(R.id.txt_personal_file).performClick();
        assertEquals(UserArchivesActivity.class.getName(),
                shadowOf(locus).getNextStartedActivity().getComponent().getClassName());
        locus.findViewById(R.id.txtBP).performClick();
        assertEquals(HealthMeasureActivity.class.getName(),
                shadowOf(locus).getNextStartedActivity().getComponent().getClassName());
    }
}
