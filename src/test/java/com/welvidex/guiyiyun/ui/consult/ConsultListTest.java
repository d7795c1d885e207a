/*
 * Drives the pharmacist and doctor list screens and DoctorDetailActivity against the stub server's
 * seeded data. Each list is awaited until its adapter has rows, since rows arrive after setup
 * returns, and then its total and idle counts are checked. Opening a row is checked through the
 * intent it starts. The detail screen's comment tab is checked through its header row and pages of
 * five comments, with a scroll to the end simulated by calling the list's own scroll listener. The
 * last test fakes a GPRS connection and expects the quick consult to be refused.
 */
package com.welvidex.guiyiyun.ui.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.welvidex.guiyiyun.AppTest;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.IndexActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Lists of pharmacists and doctors, and a doctor's page with its comments. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsultListTest extends AppTest {

    @Test
    public void listsPharmacistsAndDoctorsWithOnlineCounts() throws Exception {
        // startApp is the AppTest helper that goes through the app's start-up to reach this
        // screen.
        final SimpleConsultActivity phar = startApp(SimpleConsultActivity.class).get();
        final ListView pharList = (ListView) phar.findViewById(R.id.pharlist);
        // Rows load after setup, so the counts are read only once the adapter has at least one.
        waitUntil(() -> pharList.getAdapter().getCount() > 0);
        // The labels read total 3 and idle 2, which come from the server's seeded pharmacists.
        assertEquals("总数:3", text(phar, R.id.txtTotal));
        assertEquals("空闲:2", text(phar, R.id.txtOnline));
        show("pharmacists", phar);
        shown(phar.findViewById(R.id.txtTotal));
        shown(phar.findViewById(R.id.txtOnline));

        // The doctor list is built directly, without startApp, because the app start-up has
        // already run.
        final ConsultDoctorActivity doc = Robolectric.buildActivity(ConsultDoctorActivity.class).setup().get();
        final ListView docList = (ListView) doc.findViewById(R.id.doctorlist);
        waitUntil(() -> docList.getAdapter().getCount() > 0);
        assertEquals("总数:4", text(doc, R.id.txtTotal));
        assertEquals("空闲:1", text(doc, R.id.txtOnline));
        show("doctors", doc);
        shown(doc.findViewById(R.id.txtTotal));
        shown(doc.findViewById(R.id.txtOnline));

        // a row opens the doctor's page
        docList.performItemClick(null, 0, 0);
        // The click does not start anything itself; the started intent is taken from the
        // activity's shadow.
        Intent next = shadowOf(doc).getNextStartedActivity();
        assertEquals(DoctorDetailActivity.class.getName(), next.getComponent().getClassName());
        // A doctor row sends type 1; the next test opens pharmacist ph001 with type 0.
        assertEquals(1, next.getIntExtra("type", 0));
    }

    @Test
    public void opensDoctorWithProfileAndCommentsPaged() throws Exception {
        // IndexActivity is only created, not started or resumed, before any detail screen is
        // built, as each detail test in this class does.
        Robolectric.buildActivity(IndexActivity.class).create();
        Intent intent = new Intent(app(), DoctorDetailActivity.class).putExtra("account", "ph001").putExtra("type", 0);
        final DoctorDetailActivity detail = Robolectric.buildActivity(DoctorDetailActivity.class, intent).setup().get();
        // The doctor's name appearing is the sign that the profile has loaded; the summary list
        // then holds 2 rows.
        waitUntil(() -> "王建国".equals(text(detail, R.id.txtDoctorName)));
        ListView summary = (ListView) detail.findViewById(R.id.summaryList);
        assertEquals(2, summary.getAdapter().getCount());
        show("doctor_detail", detail);
        shown(detail.findViewById(R.id.txtDoctorName));

        ((TabHost) detail.findViewById(R.id.tabhost)).setCurrentTab(1);
        final ListView comments = (ListView) detail.findViewById(R.id.evaluationList);
        // the header row holds the counts; 5 comments a page
        waitUntil(() -> comments.getAdapter().getCount() == 1 + 5);
        // The header row shows all 8 comments, although only the first 5 are loaded.
        assertEquals("8", text(detail, R.id.txtCommentCount));
        show("doctor_comments", detail);
        shown(detail.findViewById(R.id.txtCommentCount));

        // scrolled to the last row and stopped: the next page comes
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(comments, "mOnScrollListener");
        // First visible row 1 plus 5 visible rows equals the 6 total rows, so the last row is in
        // view; the idle state then asks for the next page.
        scroll.onScroll(comments, 1, 5, 6);
        scroll.onScrollStateChanged(comments, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page adds the last 3 comments, which gives 1 header plus 8 rows.
        waitUntil(() -> comments.getAdapter().getCount() == 1 + 8);
        // With every comment loaded the screen sets loadfinish, and the activity stays open.
        assertTrue(ReflectionHelpers.<Boolean>getField(detail, "loadfinish"));
        assertFalse(detail.isFinishing());
    }

    @Test
    public void quickConsultWithChosenDoctorRefusedOnGprs() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is reported as a connected mobile GPRS link, which the detail screen
        // checks before a consult.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GPRS, true, NetworkInfo.State.CONNECTED));
        Robolectric.buildActivity(IndexActivity.class).create();
        Intent intent = new Intent(app(), DoctorDetailActivity.class).putExtra("account", "dr001").putExtra("type", 1);
        DoctorDetailActivity detail = Robolectric.buildActivity(DoctorDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.btnFastConsult).performClick();
        // The toast says the consult cannot be used on GPRS.
        assertEquals("当前使用gprs网络无法使用咨询", ShadowToast.getTextOfLatestToast());
        // No consult service is started once the consult is refused.
        assertNull(nextStartedService());
    }

    /**
     * Reads a TextView's text as a String; the view must exist and be a TextView.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
