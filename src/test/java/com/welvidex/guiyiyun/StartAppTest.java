/*
 * Drives the app under Robolectric from its first screen to the main screen. With the seed user
 * logged in, IndexActivity's guide pager jumps to the last of its three pages and its start button
 * is clicked. MainActivity is then built from the intent IndexActivity started, and the test waits
 * until its ad pager and nickname have loaded. Each tab is clicked in turn, and the test checks
 * that only the matching fragment is visible. Finally it backs out and checks which activity the
 * application starts. findShown picks the start button out of the pager's attached pages.
 */
package com.welvidex.guiyiyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvidex.guiyiyun.ui.IndexActivity;
import com.welvidex.guiyiyun.ui.main.HomeFragment;
import com.welvidex.guiyiyun.ui.main.MainActivity;
import com.welvidex.guiyiyun.ui.main.MyCenterFragment;
import com.welvidex.guiyiyun.ui.main.OrderFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (also the README's start command): the seed user is logged in from an earlier
 * run; the first start shows the guide, its last page opens MainActivity, whose three tabs switch.
 * Prints each screen's visible texts and writes a PNG of it to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTest {

    @Test
    public void startsFromGuideToMainWithThreeTabs() throws Exception {
        // The seed user is logged in before any activity is built, so MainActivity later has a
        // nickname to load and show.
        loginSeedUser();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ViewPager pager = (ViewPager) index.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        show("index", index);
        // Passing false makes the jump immediate. Idling the main looper then runs the queued
        // main-thread tasks before the start button is looked up.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // A ViewPager keeps several pages as children, and each may hold a view with this id, so
        // the visible one is taken.
        View start = findShown(pager, R.id.start);
        start.performClick();
        assertTrue(index.isFinishing());

        // Robolectric records the next activity instead of launching it, so MainActivity is built
        // by hand from that intent.
        Intent next = shadowOf(index).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final ViewPager ads = (ViewPager) main.findViewById(R.id.viewpager);
        final TextView nickname = (TextView) main.findViewById(R.id.txt_nick_name);
        // Both views fill asynchronously. More than one ad page plus the seed user's nickname
        // means the main screen's loads have completed.
        waitUntil(() -> ads.getAdapter().getCount() > 1 && "小张".contentEquals(nickname.getText()));
        int[] tabs = {R.id.btn_main_1, R.id.btn_main_2, R.id.btn_main_3};
        Fragment[] fragments = {fragment(main, HomeFragment.class), fragment(main, OrderFragment.class),
                fragment(main, MyCenterFragment.class)};
        // For tab i, fragment j must be hidden exactly when j differs from i. For example, after
        // the second tab (i = 1) only OrderFragment is not hidden.
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (int j = 0; j < fragments.length; j++) {
                assertEquals(i != j, fragments[j].isHidden());
            }
            show("main_tab" + (i + 1), main);
        }
        shown(nickname); // my center, the last tab shown
        main.onBackPressed();
        // Backing out starts PushActivity through the application context, so the intent is read
        // from the application's shadow, not the activity's.
        Intent exit = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.welvidex.guiyiyun.ui.common.PushActivity", exit.getComponent().getClassName());
    }

    /**
     * Returns the first child's view with the id that is VISIBLE. When there is none it throws an
     * AssertionError naming the id.
     */
    private static View findShown(ViewGroup group, int id) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i).findViewById(id);
            if (v != null && v.getVisibility() == View.VISIBLE) {
                return v;
            }
        }
        throw new AssertionError("no visible view " + id);
    }
}
