/*
 * Exercises the consult search screens and DoctorDetailActivity2 against the stub servers. The
 * search test types two names, checks the history list, newest first, and follows the second
 * search through SearchResultActivity to a detail intent; it also checks that a pharmacist search
 * returns pharmacists only, and that clearing the history empties it. The detail tests log the
 * seed user in, page through comments, follow and unfollow a doctor, and start a video consult.
 * For the consult, the test builds ConsultService by hand and registers its binder, so
 * Consult2Activity binds to that same instance. The last test opens an unknown account and expects
 * only a toast.
 */
package com.welvidex.guiyiyun.ui.consult;

import static com.welvidex.guiyiyun.ui.mycenter.Screens.start;
import static com.welvidex.guiyiyun.ui.mycenter.Screens.text;
import static com.welvidex.guiyiyun.ui.mycenter.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidex.guiyiyun.AppTest;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.service.ConsultService;
import com.welvidex.guiyiyun.ui.IndexActivity;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Doctor and pharmacist search by name, and doctor detail 2: comments, follows, a video consult. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoctorSearchTest extends AppTest {

    @Test
    public void searchesByNameWithHistoryAndOpensAResult() throws Exception {
        // IndexActivity is only created before the search screens are built, as the other consult
        // tests do.
        Robolectric.buildActivity(IndexActivity.class).create();
        // Type 1 makes this a doctor search; the pharmacist search further down uses type 2.
        ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class,
                new Intent(app(), SearchActivity.class).putExtra("type", 1)).setup();
        SearchActivity search = screen.get();
        // With no history yet, the no-data text shows.
        show("consult_search_empty", search);
        shown(search.findViewById(R.id.txtNoData));
        EditText edit = (EditText) search.findViewById(R.id.editSearch);
        edit.setText("孙");
        search.findViewById(R.id.iconSearch).performClick();
        // The first search's result intent is taken off here, so that the intent read after the
        // second search belongs to it.
        shadowOf(search).getNextStartedActivity();
        edit.setText("赵");
        // The keyboard's search action runs the same search as the icon click.
        search.onEditorAction(edit, EditorInfo.IME_ACTION_SEARCH, null);
        ListView history = (ListView) search.findViewById(R.id.listView);
        // Both names are kept in the history with the newest first: 赵 at row 0 and 孙 at row 1.
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("赵", history.getAdapter().getItem(0));
        assertEquals(View.GONE, search.findViewById(R.id.txtNoData).getVisibility());
        show("consult_search", search);
        assertEquals("孙", ((TextView) shown(history.getChildAt(1))).getText().toString());

        Intent found = shadowOf(search).getNextStartedActivity();
        assertEquals("赵", found.getStringExtra("searchContent"));
        // The result screen runs the name search given in the searchContent extra.
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, found).setup().get();
        final ListView list = (ListView) results.findViewById(R.id.listView);
        // Only one seeded doctor matches 赵, and that doctor is shown as 赵明.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        show("consult_search_result", results);
        assertEquals("赵明", ((TextView) shown(list.getChildAt(0).findViewById(R.id.pharName))).getText().toString());
        // A result row opens DoctorDetailActivity2 and passes the account and a doctorType of 1
        // for doctors.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(results).getNextStartedActivity();
        assertEquals(DoctorDetailActivity2.class.getName(), detail.getComponent().getClassName());
        assertEquals("dr001", detail.getStringExtra("account"));
        assertEquals(1, detail.getIntExtra("doctorType", 0));

        // a pharmacist search finds pharmacists only
        Intent pharmacists = new Intent(app(), SearchResultActivity.class).putExtra("type", 2).putExtra("searchContent", "王");
        SearchResultActivity phar = Robolectric.buildActivity(SearchResultActivity.class, pharmacists).setup().get();
        final ListView pharList = (ListView) phar.findViewById(R.id.listView);
        waitUntil(() -> pharList.getAdapter().getCount() == 1);
        // Rows hold DoctorAbstract items, so the account is read from the adapter item instead of
        // the view.
        assertEquals("ph001", ((com.welvidex.appclient.app.DoctorAbstract) pharList.getAdapter().getItem(0)).getAccount());

        search.findViewById(R.id.iconClear).performClick();
        // Clearing empties the history and brings back the no-data text.
        assertEquals(0, history.getAdapter().getCount());
        shown(search.findViewById(R.id.txtNoData));
        screen.pause().stop().destroy(); // leaving after a clear unregisters the screen's receiver once
    }

    @Test
    public void doctorDetail2ShowsCommentsPagedAndFollowsAndUnfollows() throws Exception {
        // Following needs a logged-in user, and the server records the follow under SEED_ACCOUNT.
        loginSeedUser();
        Intent intent = new Intent(app(), DoctorDetailActivity2.class).putExtra("account", "ph001").putExtra("doctorType", 0);
        final DoctorDetailActivity2 detail = start(DoctorDetailActivity2.class, intent);
        // The name and the first page of 5 comments both load after setup, so the test waits for
        // both.
        waitUntil(() -> "王建国".equals(text(detail, R.id.txtDoctorName)) && detail.adapter.getCount() == 5);
        ListView list = (ListView) detail.findViewById(R.id.detailList);
        // Selecting the last row and idling the main looper lays the list out at its end before
        // the idle scroll state is sent.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The listener is read from the ListView's private field and called directly, so this
        // simulates a user stopping at the bottom.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page brings the count to all 8 comments, and the footer then says there are
        // no more comments.
        waitUntil(() -> detail.adapter.getCount() == 8);
        assertEquals("没有更多评论了", detail.footLoadText.getText().toString());

        final TextView focus = (TextView) detail.findViewById(R.id.btnFocus);
        // Before the click the button reads 关注我; once the server has the follow it reads 已关注 and
        // the follow count is 1.
        assertEquals("关注我", focus.getText().toString());
        focus.performClick();
        waitUntil(() -> "已关注".equals(focus.getText().toString()));
        assertTrue(server().followsDoctor(SEED_ACCOUNT, "ph001"));
        assertEquals("1", detail.focusCountText.getText().toString());
        // The list is scrolled back to the top so that the screenshot holds the name and follow
        // views.
        list.setSelection(0);
        show("doctor_detail2", detail);
        shown(detail.findViewById(R.id.txtDoctorName));
        shown(focus);
        shown(detail.focusCountText);

        // A second click unfollows: the label goes back, the server drops the follow, and the
        // count returns to 0.
        focus.performClick();
        waitUntil(() -> "关注我".equals(focus.getText().toString()));
        assertFalse(server().followsDoctor(SEED_ACCOUNT, "ph001"));
        assertEquals("0", detail.focusCountText.getText().toString());
    }

    /** The class's NATIVE graphics: the talk stack's JNI libraries bind to the sandbox that VideoConsultTest shares. */
    @Test
    public void startsAVideoConsultFromDoctorDetail2() throws Exception {
        // A connected Wi-Fi link lets the consult go ahead, unlike the GPRS case in
        // ConsultListTest.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        loginSeedUser();
        Intent intent = new Intent(app(), DoctorDetailActivity2.class).putExtra("account", "dr001").putExtra("doctorType", 1);
        final DoctorDetailActivity2 detail = start(DoctorDetailActivity2.class, intent);
        waitUntil(() -> "赵明".equals(text(detail, R.id.txtDoctorName)));
        // For a doctor the button reads 视频咨询, a video consult.
        TextView consult = shown((TextView) detail.findViewById(R.id.btnFastConsult));
        assertEquals("视频咨询", consult.getText().toString());
        consult.performClick();

        Intent serviceIntent = nextStartedService();
        assertEquals(2, serviceIntent.getIntExtra(BaseActivity.KEY_CONSULT_TYPE, 0)); // the consult service's doctor consult
        assertEquals("dr001", serviceIntent.getStringExtra(BaseActivity.KEY_ACCOUNT));
        // The service is built by hand from the started intent and given one start command, with
        // flags 0 and start id 1.
        final ConsultService service = Robolectric.buildService(ConsultService.class, serviceIntent).create()
                .startCommand(0, 1).get();
        // Registering the service's binder for ConsultService intents makes Consult2Activity bind
        // to this same instance when it is set up.
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(app(), ConsultService.class),
                new ComponentName(app(), ConsultService.class), service.onBind(serviceIntent));
        Intent screenIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(Consult2Activity.class.getName(), screenIntent.getComponent().getClassName());
        final Consult2Activity screen = Robolectric.buildActivity(Consult2Activity.class, screenIntent).setup().get();
        // Status 1 together with a visible mute button means the call has been accepted and the
        // call controls are shown.
        waitUntil(() -> service.getStatus() == 1 && screen.findViewById(R.id.btnMute).getVisibility() == View.VISIBLE);
        // The dispatch server's first consult is with the chosen doctor, dr001.
        assertEquals("dr001", servers().dispatch.getConsults().get(0).getStaffAccount());
        waitUntil(() -> "赵明".equals(text(screen, R.id.txtName)));
        // The service was not built through a controller that destroys it, so onDestroy is called
        // here to end it.
        service.onDestroy();
    }

    @Test
    public void focusOnADoctorThatFailedToLoadOnlyTellsTheUser() throws Exception {
        loginSeedUser();
        Intent intent = new Intent(app(), DoctorDetailActivity2.class).putExtra("account", "nobody").putExtra("doctorType", 1);
        final DoctorDetailActivity2 detail = start(DoctorDetailActivity2.class, intent);
        // loadDoctorTask goes back to null when loading ends, here with a failure because the
        // account nobody does not exist.
        waitUntil(() -> detail.loadDoctorTask == null);
        detail.findViewById(R.id.btnFocus).performClick();
        // The toast says the doctor's details could not be fetched, and the click does nothing
        // else.
        assertEquals("获取医生信息失败", toast());
    }
}
